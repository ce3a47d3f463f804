// Stand-in for Firebase Realtime Database's DataSnapshot under its real name (a c.c.e.p.c_2); every snapshot is one of these.
package com.google.firebase.database;

import c.c.e.p.b0.IndexedNode;
import c.c.e.p.b_2;
import c.c.e.p.c_2;
import c.c.e.p.z.z0.n.a_2;

public class DataSnapshot extends c_2 {

  public DataSnapshot(String key, IndexedNode node) {
    super(key, node);
  }

  public boolean exists() {
    return a();
  }

  public Iterable<DataSnapshot> getChildren() {
    return new b_2(this, a.iterator());
  }

  public <T> T getValue(Class<T> type) {
    return a_2.c(a.d.getValue(), type);
  }

  public String getKey() {
    return b();
  }
}
