// Stand-in for Firebase core's FirebaseOptions (unnamed in the code; field c_2.c_4): the API key from the app's resources.
package c.c.e;

import android.content.Context;

public class FirebaseOptions {

  /** The API key (resource string google_api_key), or null when the app has none. */
  public final String a;

  FirebaseOptions(Context context) {
    int id = context.getResources().getIdentifier("google_api_key", "string", context.getPackageName());
    a = id == 0 ? null : context.getString(id);
  }
}
