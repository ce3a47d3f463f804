// Stand-in for Cloud Firestore's util Assert (c.c.e.v.k0.a_2).
package c.c.e.v.k0;

public final class a_2 {

  /** hardAssert. */
  public static void c(boolean condition, String message) {
    if (!condition) {
      throw new AssertionError("INTERNAL ASSERTION FAILED: " + message);
    }
  }
}
