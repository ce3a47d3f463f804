// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (c.c.e.r.a_2).
package c.c.e.r;

public abstract class a_2 {

  private static a_2 instance;

  /** getInstance(): the implementation, c.c.e.r.c.f_2. */
  public static synchronized a_2 a() {
    if (instance == null) {
      instance = new c.c.e.r.c.f_2();
    }
    return instance;
  }
}
