// Stand-in for Firebase Realtime Database's ServerValue under its real name (a c.c.e.p.q).
package com.google.firebase.database;

import java.util.Map;

public class ServerValue extends c.c.e.p.q {

  public static final Map<String, String> TIMESTAMP = a;
}
