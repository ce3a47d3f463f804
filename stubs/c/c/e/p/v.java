// Stand-in for Firebase Realtime Database's ValueEventListener under its minified name (c.c.e.p.v).
package c.c.e.p;

public interface v {

  /** onDataChange. */
  void b(c_2 snapshot);

  /** onCancelled. */
  void a(d_2 error);
}
