// Stand-in for Firebase Realtime Database's ServerValue.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

  /** The database writes its own time in its place. */
  public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
