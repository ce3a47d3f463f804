// Stand-in for Cloud Firestore's FirestoreClient listen task (c.c.e.v.f0.y), which also holds two statics about the signed-in user.
package c.c.e.v.f0;

import c.c.e.m.a0.t0;

import com.google.firebase.auth.FirebaseAuth;

public class y implements Runnable {

  private final a0 client;
  private final n0 queryListener;

  public y(a0 client, n0 queryListener) {
    this.client = client;
    this.queryListener = queryListener;
  }

  @Override
  public void run() {
    client.listen(queryListener);
  }

  /** Whether a user is signed in, the user whose credentials the store's requests carry. */
  public static boolean z() {
    return FirebaseAuth.getInstance().f != null;
  }

  /** The signed-in user's display name, where the app keeps the nickname; "" when there is none. */
  public static String u() {
    t0 user = (t0) FirebaseAuth.getInstance().f;
    return user == null || user.e.f == null ? "" : user.e.f;
  }
}
