// Stand-in for Firebase Auth's internal FirebaseUser implementation (c.c.e.m.a0.t0): one user of the local store.
package c.c.e.m.a0;

import c.c.b.b.m.d0;
import c.c.e.m.y;

import com.google.firebase.FirebaseApp;

public class t0 extends c.c.e.m.i {

  /** The uid, display name and e-mail address. */
  public final UserInfo e;

  public final boolean anonymous;
  public boolean emailVerified;
  public boolean deleted;

  public t0(String uid, String email, boolean anonymous) {
    this.e = new UserInfo(uid, email);
    this.anonymous = anonymous;
  }

  @Override
  public boolean L() {
    return anonymous;
  }

  @Override
  public boolean g() {
    return emailVerified;
  }

  @Override
  public FirebaseApp X() {
    return FirebaseApp.getInstance();
  }

  /** Sets or removes the display name; a deleted user can't be changed. The photo is not kept. */
  @Override
  public d0<Void> S(y request) {
    d0<Void> task = new d0<>();
    if (deleted) {
      task.setException(new IllegalStateException("The user has been deleted."));
      return task;
    }
    if (request.removeDisplayName) {
      e.f = null;
    } else if (request.displayName != null) {
      e.f = request.displayName;
    }
    task.t(null);
    return task;
  }
}
