// Stand-in for Firebase Realtime Database's DataSnapshot$1$1 (c.c.e.p.b_2$a): the iterator giving one snapshot per child.
package c.c.e.p;

import c.c.e.p.b0.IndexedNode;
import c.c.e.p.b0.m;

import com.google.firebase.database.DataSnapshot;

import java.util.Iterator;

public class b_2$a implements Iterator<DataSnapshot> {

  private final b_2 children;

  public b_2$a(b_2 children) {
    this.children = children;
  }

  @Override
  public boolean hasNext() {
    return children.nodes.hasNext();
  }

  @Override
  public DataSnapshot next() {
    m child = children.nodes.next();
    return new DataSnapshot(child.name, IndexedNode.of(child.node));
  }
}
