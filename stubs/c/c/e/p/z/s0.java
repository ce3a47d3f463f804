// Stand-in for Firebase Realtime Database's ValueEventRegistration (c.c.e.p.z.s0).
package c.c.e.p.z;

import c.c.e.p.c_2;
import c.c.e.p.p;
import c.c.e.p.v;

import com.google.firebase.database.FirebaseDatabase;

public class s0 extends EventRegistration {

  private final v listener;

  public s0(FirebaseDatabase repo, v listener, p spec) {
    super(listener, spec);
    this.listener = listener;
  }

  @Override
  public void deliver(c_2 previous, c_2 current) {
    // Never raises onCancelled, which the library can.
    listener.b(current);
  }
}
