// Stand-in for a Play services class that holds many merged statics (c.c.b.b.h.i.ij): Tasks helpers, checks, country code.
package c.c.b.b.h.i;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import c.c.b.b.m.d0;
import c.c.b.b.m.g_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class ij {

  /** The Play Core app-update component, built once per process under this class's lock. */
  public static c.c.b.d.a.a.w b_4;

  /** Tasks.whenAll(first, second): completes when both have; fails with the first one's failure. */
  public static d0<Void> r2(g_2<?> first, g_2<?> second) {
    d0<Void> all = new d0<>();
    AtomicInteger left = new AtomicInteger(2);
    Runnable oneDone = () -> {
      if (left.decrementAndGet() == 0) {
        Exception failure = first.l() != null ? first.l() : second.l();
        if (failure == null) {
          all.t(null);
        } else {
          all.setException(failure);
        }
      }
    };
    whenDone(first, oneDone);
    whenDone(second, oneDone);
    return all;
  }

  private static <T> void whenDone(g_2<T> task, Runnable action) {
    task.c(Runnable::run, done -> action.run());
  }

  /** Tasks.forResult(value). */
  public static <T> d0<T> H0(T value) {
    d0<T> task = new d0<>();
    task.t(value);
    return task;
  }

  /** Tasks.call(executor, callable). */
  public static <T> d0<T> q(Executor executor, Callable<T> callable) {
    d0<T> task = new d0<>();
    executor.execute(() -> {
      try {
        task.t(callable.call());
      } catch (Exception e) {
        task.setException(e);
      }
    });
    return task;
  }

  /** checkNotNull(value, message). */
  public static <T> T J(T value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }

  /** checkBuilderRequirement(value, type). */
  public static <T> T c1(T value, Class<?> type) {
    if (value == null) {
      throw new IllegalStateException(type.getCanonicalName() + " must be set");
    }
    return value;
  }

  /** The device's country code from the SIM, or null without telephony. */
  public static String S0(Context context) {
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephony == null ? null : telephony.getSimCountryIso();
  }

  /** Binds a listener registration to an activity's life; without an activity it stays until removed. */
  public static <T> T n(Activity activity, T registration) {
    return registration;
  }
}
