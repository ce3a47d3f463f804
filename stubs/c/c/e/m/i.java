// Stand-in for Firebase Auth's FirebaseUser (c.c.e.m.i), under its minified member names.
package c.c.e.m;

public abstract class i {

  /** isAnonymous(). */
  public abstract boolean L();

  /** isEmailVerified(). */
  public abstract boolean g();

  /** The app the user belongs to. */
  public abstract com.google.firebase.FirebaseApp X();

  /** updateProfile(request). */
  public abstract c.c.b.b.m.g_2<Void> S(y request);
}
