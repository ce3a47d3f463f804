// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the tree, which is also a query (c.c.e.p.p).
package com.google.firebase.database;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.d0;
import c.c.e.p.p;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends p {

  public DatabaseReference(FirebaseDatabase repo, List<String> path) {
    super(repo, path, false, null, 0);
  }

  /** child(path). */
  public DatabaseReference j(String path) {
    List<String> segments = new ArrayList<>(this.path);
    for (String part : path.split("/")) {
      if (!part.isEmpty()) {
        segments.add(part);
      }
    }
    return new DatabaseReference(a, segments);
  }

  public DatabaseReference child(String path) {
    return j(path);
  }

  /** setValue(value): written at once; the task completes with it. */
  public d0<Void> m(Object value) {
    a.write(path, value);
    return ij.H0(null);
  }

  public d0<Void> setValue(Object value) {
    return m(value);
  }

  public d0<Void> removeValue() {
    return m(null);
  }

  /** orderByValue(). */
  public p e() {
    return new p(a, path, true, null, 0);
  }
}
