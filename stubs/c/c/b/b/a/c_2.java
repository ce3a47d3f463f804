// Stand-in for the Mobile Ads SDK's AdListener (c.c.b.b.a.c_2): each ad event does nothing unless overridden.
package c.c.b.b.a;

public abstract class c_2 {

  /** An ad was clicked. */
  public void C() {
  }

  /** The ad was closed. */
  public void d() {
  }

  /** The ad was clicked through. */
  public void r() {
  }

  /** The ad left the app. */
  public void v() {
  }

  /** An ad was loaded. */
  public void y() {
  }
}
