// Stand-in for Cloud Firestore's public FieldPath (c.c.e.v.j).
package c.c.e.v;

public class j {

  /** documentId(). */
  public static final j c_4 = new j(c.c.e.v.h0.j.KEY);

  public final c.c.e.v.h0.j a;

  private j(c.c.e.v.h0.j path) {
    a = path;
  }
}
