// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (c.c.e.r.b_2).
package c.c.e.r;

public class b_2 {

  public final c.c.e.r.c.a_2 a;

  public b_2(c.c.e.r.c.a_2 data) {
    a = data;
  }
}
