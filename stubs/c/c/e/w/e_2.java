// Stand-in for Cloud Functions' context step (c.c.e.w.e_2): the call's context; there is no auth token or instance id to send.
package c.c.e.w;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.a_2;

public class e_2 implements a_2<Void, c.c.b.b.m.g_2<Object>> {

  public e_2(g_2 functions) {
  }

  @Override
  public c.c.b.b.m.g_2<Object> a(c.c.b.b.m.g_2<Void> providerInstalled) {
    return ij.H0(null);
  }
}
