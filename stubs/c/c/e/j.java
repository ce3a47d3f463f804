// Stand-in for Firebase's Timestamp (c.c.e.j).
package c.c.e;

public class j {

  /** Seconds since the epoch. */
  public final long d;
  /** Nanoseconds within the second. */
  public final int e;

  public j(long seconds, int nanoseconds) {
    d = seconds;
    e = nanoseconds;
  }
}
