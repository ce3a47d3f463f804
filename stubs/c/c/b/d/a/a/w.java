// Stand-in for Play Core's app-update component (c.c.b.d.a.a.w): provides one update manager.
package c.c.b.d.a.a;

public class w {

  public final Provider f = new Provider();

  public w(h_2 module) {
  }

  public static final class Provider {
    private final b_2 manager = new b_2();

    public b_2 a() {
      return manager;
    }
  }
}
