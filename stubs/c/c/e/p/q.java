// Stand-in for Firebase Realtime Database's ServerValue under its minified name (c.c.e.p.q).
package c.c.e.p;

import java.util.Collections;
import java.util.Map;

public class q {

  /** TIMESTAMP: the database writes its own time in its place. */
  public static final Map<String, String> a = Collections.singletonMap(".sv", "timestamp");
}
