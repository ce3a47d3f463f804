// Stand-in for Firebase Realtime Database's DataSnapshot under its minified name (c.c.e.p.c_2); instances are com.google.firebase.database.DataSnapshot.
package c.c.e.p;

import c.c.e.p.b0.IndexedNode;

public class c_2 {

  /** The snapshot's data and its children in query order. */
  public final IndexedNode a;
  private final String key;

  public c_2(String key, IndexedNode node) {
    this.key = key;
    this.a = node;
  }

  /** exists(). */
  public boolean a() {
    return a.d.raw != null;
  }

  /** getKey(). */
  public String b() {
    return key;
  }
}
