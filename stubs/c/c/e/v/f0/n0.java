// Stand-in for Cloud Firestore's core QueryListener (c.c.e.v.f0.n0): raises the first result and each changed one.
package c.c.e.v.f0;

import com.google.firebase.firestore.EventListener;

public class n0 {

  public final m0 query;
  private final EventListener<ViewSnapshot> listener;
  private ViewSnapshot last;

  public n0(m0 query, c.c.e.v.f0.r.a_2 options, EventListener<ViewSnapshot> listener) {
    this.query = query;
    this.listener = listener;
  }

  public void onViewSnapshot(ViewSnapshot view) {
    if (last == null || !last.b.equals(view.b)) {
      last = view;
      listener.onEvent(view);
    }
  }
}
