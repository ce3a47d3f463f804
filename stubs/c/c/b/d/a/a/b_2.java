// Stand-in for Play Core's AppUpdateManager (c.c.b.d.a.a.b_2): no update is ever available, so none is downloaded or installed.
package c.c.b.d.a.a;

import android.app.Activity;
import android.content.IntentSender;

import c.c.b.d.a.i.m;
import c.c.b.d.a.i.p;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class b_2 {

  private final Set<c.c.b.d.a.d.b_2> listeners = new CopyOnWriteArraySet<>();

  /** Checks for an update: none is available. */
  public p<a_2> b() {
    m<a_2> check = new m<>();
    check.setResult(new u(1, 0));
    return check.a;
  }

  public void c(c.c.b.d.a.d.b_2 listener) {
    listeners.add(listener);
  }

  /** Starts the update flow; with no update available it does not start. */
  public boolean d(a_2 info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
    return false;
  }

  public void e(c.c.b.d.a.d.b_2 listener) {
    listeners.remove(listener);
  }

  /** Installs a downloaded update: none is ever downloaded, so there is nothing to install. */
  public void completeUpdate() {
  }
}
