// Stand-in for Cloud Functions' FirebaseFunctionsException under its minified name (c.c.e.w.n); every callable error is one of these.
package c.c.e.w;

import com.google.firebase.functions.FirebaseFunctionsException;

public class n extends FirebaseFunctionsException {

  public n(String message, Code code, Object details) {
    super(message, code, details);
  }
}
