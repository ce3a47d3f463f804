// Stand-in for Cloud Firestore's Query.get() listener (c.c.e.v.s): hands the first snapshot to the task, then stops listening.
package c.c.e.v;

import c.c.b.b.m.h_2;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.QuerySnapshot;

public class s implements EventListener<QuerySnapshot> {

  private final h_2<QuerySnapshot> result;
  private final h_2<q> registration;

  public s(h_2<QuerySnapshot> result, h_2<q> registration, a0 source) {
    this.result = result;
    this.registration = registration;
  }

  @Override
  public void onEvent(QuerySnapshot snapshot) {
    registration.a.m().remove();
    result.b(snapshot);
  }
}
