// Stand-in for FirebaseUI Auth's continuation after disabling auto sign-in in signOut() (c.b.a.a.c_2).
package c.b.a.a;

import app.resources.color.e_2;
import c.c.b.b.m.g_2;

public class c_2 implements c.c.b.b.m.a_2<Void, Void> {

  public c_2(e_2 authUi) {
  }

  /** Passes the outcome on: a failure fails the sign-out chain. */
  @Override
  public Void a(g_2<Void> task) throws Exception {
    if (!task.p()) {
      throw task.l();
    }
    return null;
  }
}
