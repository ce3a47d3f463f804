// Stand-in for Play Core's InstallState (c.c.b.d.a.d.c_2).
package c.c.b.d.a.d;

public class c_2 {

  /** Install status: 11 means downloaded. */
  public int a;
}
