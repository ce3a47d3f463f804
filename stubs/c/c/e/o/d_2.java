// Stand-in for Firebase Crashlytics (c.c.e.o.d_2): logs to logcat, keeps custom keys and the reports it may not send.
package c.c.e.o;

import android.util.Log;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.g_2;
import c.c.e.o.e.k.CrashlyticsCore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class d_2 extends FirebaseCrashlytics {

  private static final String TAG = "Crashlytics";
  private static d_2 instance;

  public final CrashlyticsCore a = new CrashlyticsCore();
  private final List<Throwable> unsent = new ArrayList<>();
  private boolean collectionEnabled = true;

  private d_2() {
    // Once the user decides (true: send, false: delete), the held reports leave this device's queue.
    a.g.w_2.a.g(Runnable::run, send -> {
      synchronized (unsent) {
        Log.i(TAG, (send ? "Sending " : "Deleting ") + unsent.size() + " unsent reports");
        unsent.clear();
      }
      a.g.x.b(null);
    });
  }

  /** getInstance(). */
  public static synchronized d_2 b() {
    if (instance == null) {
      instance = new d_2();
    }
    return instance;
  }

  /** log(message). */
  public void c(String message) {
    Log.d(TAG, message);
  }

  /** recordException(throwable): held as unsent while collection is off. */
  public void d(Throwable throwable) {
    Log.w(TAG, "Recorded exception", throwable);
    synchronized (unsent) {
      if (!collectionEnabled) {
        unsent.add(throwable);
      }
    }
  }

  /** setCrashlyticsCollectionEnabled(enabled). */
  public void e(boolean enabled) {
    synchronized (unsent) {
      collectionEnabled = enabled;
    }
  }

  /** checkForUnsentReports(): whether reports are held. */
  public g_2<Boolean> a() {
    synchronized (unsent) {
      return ij.H0(!unsent.isEmpty());
    }
  }

  public void log(String message) {
    c(message);
  }

  public void recordException(Throwable throwable) {
    d(throwable);
  }
}
