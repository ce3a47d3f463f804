// Stand-in for FirebaseUI Auth's last continuation in signOut() (c.b.a.a.d_2): signs out of Firebase Auth.
package c.b.a.a;

import com.google.firebase.auth.FirebaseAuth;

import app.resources.color.e_2;
import c.c.b.b.m.g_2;

public class d_2 implements c.c.b.b.m.a_2<Void, Void> {

  public d_2(e_2 authUi) {
  }

  /** Once the providers are signed out, signs the user out; a failure before fails the chain. */
  @Override
  public Void a(g_2<Void> task) throws Exception {
    if (!task.p()) {
      throw task.l();
    }
    FirebaseAuth.getInstance().signOut();
    return null;
  }
}
