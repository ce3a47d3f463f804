// Stand-in for Cloud Firestore's EventManager.ListenOptions (c.c.e.v.f0.r.a_2); metadata never changes in memory, so they only are carried along.
package c.c.e.v.f0.r;

public class a_2 {
  public boolean a;
  public boolean b;
  public boolean c;
}
