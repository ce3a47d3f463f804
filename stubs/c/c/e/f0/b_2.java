// Stand-in for Firebase Remote Config's activate step (c.c.e.f0.b_2): fetched values newer than the active ones become active.
package c.c.e.f0;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.g_2;

import com.google.android.gms.tasks.SuccessContinuation;

public class b_2 implements SuccessContinuation<Void, Boolean> {

  private final c.c.e.f0.g_2 config;

  public b_2(c.c.e.f0.g_2 config) {
    this.config = config;
  }

  @Override
  public g_2<Boolean> then(Void unused) {
    c.c.e.f0.n.f_2 fetched = config.f.f.b().m();
    c.c.e.f0.n.f_2 active = config.g.c_4.b().m();
    if (fetched == null || (active != null && !fetched.fetchTime.after(active.fetchTime))) {
      return ij.H0(false);
    }
    config.g.c_4.e(fetched);
    return ij.H0(true);
  }
}
