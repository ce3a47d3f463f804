// Stand-in for Cloud Firestore's FieldValue (c.c.e.v.k).
package c.c.e.v;

public final class k {

  /** serverTimestamp(): the store writes the time of the write in its place. */
  public static final k a = new k();

  private k() {
  }
}
