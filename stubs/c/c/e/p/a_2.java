// Stand-in for Firebase Realtime Database's ChildEventListener (c.c.e.p.a_2).
package c.c.e.p;

public interface a_2 {

  void onChildAdded(c_2 snapshot, String previousChildName);

  void onChildChanged(c_2 snapshot, String previousChildName);

  void onChildRemoved(c_2 snapshot);
}
