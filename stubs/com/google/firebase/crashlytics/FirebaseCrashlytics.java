// Stand-in for Firebase Crashlytics' FirebaseCrashlytics under its real name; its one implementation is c.c.e.o.d_2.
package com.google.firebase.crashlytics;

import c.c.e.o.d_2;

public abstract class FirebaseCrashlytics {

  public static d_2 getInstance() {
    return d_2.b();
  }
}
