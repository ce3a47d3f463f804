// Stand-in for Cloud Firestore's ListenerRegistration (c.c.e.v.q).
package c.c.e.v;

public interface q {
  void remove();
}
