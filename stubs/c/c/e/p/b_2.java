// Stand-in for Firebase Realtime Database's DataSnapshot$1 (c.c.e.p.b_2): the Iterable of a snapshot's children.
package c.c.e.p;

import c.c.e.p.b0.m;

import com.google.firebase.database.DataSnapshot;

import java.util.Iterator;

public class b_2 implements Iterable<DataSnapshot> {

  public final Iterator<m> nodes;

  public b_2(c_2 snapshot, Iterator<m> nodes) {
    this.nodes = nodes;
  }

  @Override
  public Iterator<DataSnapshot> iterator() {
    return new b_2$a(this);
  }
}
