// Stand-in for Play Core's AppUpdateInfo implementation (c.c.b.d.a.a.u).
package c.c.b.d.a.a;

public class u extends a_2 {

  /** Update availability: 1 none, 2 available. */
  public final int c_4;
  /** Install status: 0 unknown, 11 downloaded. */
  public final int d;

  public u(int updateAvailability, int installStatus) {
    c_4 = updateAvailability;
    d = installStatus;
  }
}
