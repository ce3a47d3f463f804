// Stand-in for Firebase Analytics' FirebaseAnalytics: hands events to the measurement client, which records them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import c.c.b.b.h.l.i0;

public class FirebaseAnalytics {

  private static FirebaseAnalytics instance;

  /** The measurement client. */
  public final i0 a = new i0();
  private final Context context;

  private FirebaseAnalytics(Context context) {
    this.context = context;
  }

  /** The one instance for the running application. */
  public static synchronized FirebaseAnalytics getInstance(Context context) {
    Context application = context.getApplicationContext();
    if (instance == null || instance.context != application) {
      instance = new FirebaseAnalytics(application);
    }
    return instance;
  }

  /** logEvent(name, params). */
  public void a(String name, Bundle params) {
    a.logEvent(name, params);
  }
}
