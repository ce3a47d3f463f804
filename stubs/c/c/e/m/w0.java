// Stand-in for Firebase Auth's sendEmailVerification continuation (c.c.e.m.w0): records the address as verified.
package c.c.e.m;

import c.c.b.b.m.d0;
import c.c.b.b.m.g_2;
import c.c.e.m.a0.t0;

public class w0 implements c.c.b.b.m.a_2<String, g_2<Void>> {

  private final i user;

  public w0(i user) {
    this.user = user;
  }

  /** After the token task: there is no mailbox to click through, so sending the verification verifies the address. */
  @Override
  public g_2<Void> a(g_2<String> tokenTask) {
    d0<Void> task = new d0<>();
    t0 target = (t0) user;
    if (!tokenTask.p()) {
      task.setException(tokenTask.l());
    } else if (target.e.i == null) {
      task.setException(new IllegalStateException("The user has no e-mail address."));
    } else {
      target.emailVerified = true;
      task.t(null);
    }
    return task;
  }
}
