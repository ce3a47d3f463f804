// Stand-in for Firebase Remote Config's setDefaultsAsync step (c.c.e.f0.f_2): the defaults are stored, nothing more.
package c.c.e.f0;

import c.c.b.b.h.i.ij;

import com.google.android.gms.tasks.SuccessContinuation;

public final class f_2 {

  public static final SuccessContinuation<c.c.e.f0.n.f_2, Void> a = stored -> ij.H0(null);
}
