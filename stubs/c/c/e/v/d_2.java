// Stand-in for Cloud Firestore's DocumentReference.get() listener (c.c.e.v.d_2): hands the first snapshot to the task, then stops listening.
package c.c.e.v;

import c.c.b.b.m.h_2;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;

public class d_2 implements EventListener<DocumentSnapshot> {

  private final h_2<DocumentSnapshot> result;
  private final h_2<q> registration;

  public d_2(h_2<DocumentSnapshot> result, h_2<q> registration, a0 source) {
    this.result = result;
    this.registration = registration;
  }

  @Override
  public void onEvent(DocumentSnapshot snapshot) {
    registration.a.m().remove();
    result.b(snapshot);
  }
}
