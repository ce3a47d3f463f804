// Stand-in for Cloud Firestore's Query snapshot-listener wrapper (c.c.e.v.t): turns the core view into a QuerySnapshot.
package c.c.e.v;

import c.c.e.v.f0.ViewSnapshot;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.QuerySnapshot;

public class t implements EventListener<ViewSnapshot> {

  private final u query;
  private final EventListener<QuerySnapshot> listener;

  public t(u query, EventListener<QuerySnapshot> listener) {
    this.query = query;
    this.listener = listener;
  }

  @Override
  public void onEvent(ViewSnapshot view) {
    listener.onEvent(new QuerySnapshot(view, query.b));
  }
}
