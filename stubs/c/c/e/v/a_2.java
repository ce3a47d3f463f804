// Stand-in for Cloud Firestore's Blob (c.c.e.v.a_2).
package c.c.e.v;

public class a_2 {

  public final c.c.i.i d;

  public a_2(c.c.i.i bytes) {
    d = bytes;
  }
}
