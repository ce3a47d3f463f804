// Stand-in for the Mobile Ads SDK's AdRequest (c.c.b.b.a.e_2): the stand-in's ads need nothing from a request.
package c.c.b.b.a;

public class e_2 {

  public e_2(a_2 builder) {
  }

  public static class a_2 {
  }
}
