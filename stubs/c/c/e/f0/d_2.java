// Stand-in for Firebase Remote Config's fetch step (c.c.e.f0.d_2): the fetch's answer is not passed on.
package c.c.e.f0;

import c.c.b.b.h.i.ij;

import com.google.android.gms.tasks.SuccessContinuation;

public final class d_2 {

  public static final SuccessContinuation<c.c.e.f0.n.f_2, Void> a = fetched -> ij.H0(null);
}
