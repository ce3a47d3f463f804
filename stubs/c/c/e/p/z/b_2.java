// Stand-in for Firebase Realtime Database's ChildEventRegistration (c.c.e.p.z.b_2): added, changed and removed children.
package c.c.e.p.z;

import c.c.e.p.a_2;
import c.c.e.p.b0.IndexedNode;
import c.c.e.p.b0.m;
import c.c.e.p.c_2;
import c.c.e.p.p;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class b_2 extends EventRegistration {

  private final a_2 listener;

  public b_2(FirebaseDatabase repo, a_2 listener, p spec) {
    super(listener, spec);
    this.listener = listener;
  }

  @Override
  public void deliver(c_2 previous, c_2 current) {
    Map<String, m> before = children(previous);
    String previousName = null;
    // Children that only change position raise no event here, whereas the library calls
    // onChildMoved for them.
    for (m child : current.a) {
      m old = before.remove(child.name);
      if (old == null) {
        listener.onChildAdded(snapshot(child), previousName);
      } else if (!Objects.equals(old.node.raw, child.node.raw)) {
        listener.onChildChanged(snapshot(child), previousName);
      }
      previousName = child.name;
    }
    for (m gone : before.values()) {
      listener.onChildRemoved(snapshot(gone));
    }
  }

  private static Map<String, m> children(c_2 snapshot) {
    Map<String, m> children = new LinkedHashMap<>();
    if (snapshot != null) {
      for (m child : snapshot.a) {
        children.put(child.name, child);
      }
    }
    return children;
  }

  private static DataSnapshot snapshot(m child) {
    return new DataSnapshot(child.name, IndexedNode.of(child.node));
  }
}
