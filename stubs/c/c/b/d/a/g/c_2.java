// Stand-in for Play Core's ReviewManager (c.c.b.d.a.g.c_2).
package c.c.b.d.a.g;

import android.os.Handler;
import android.os.Looper;

public class c_2 {

  public final g_2 a;
  /** The handler the review flow's answer comes back on. */
  public final Handler b = new Handler(Looper.getMainLooper());

  public c_2(g_2 service) {
    a = service;
  }
}
