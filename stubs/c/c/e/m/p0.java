// Stand-in for Firebase Auth's runnable that tells one auth-state listener (c.c.e.m.p0).
package c.c.e.m;

import com.google.firebase.auth.FirebaseAuth;

public class p0 implements Runnable {

  private final FirebaseAuth auth;
  private final FirebaseAuth.AuthStateListener listener;

  public p0(FirebaseAuth auth, FirebaseAuth.AuthStateListener listener) {
    this.auth = auth;
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.onAuthStateChanged(auth);
  }
}
