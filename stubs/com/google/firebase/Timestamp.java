// Stand-in for Firebase's Timestamp.
package com.google.firebase;

public class Timestamp {

  private final long seconds;
  private final int nanoseconds;

  public Timestamp(long seconds, int nanoseconds) {
    this.seconds = seconds;
    this.nanoseconds = nanoseconds;
  }

  /** Seconds since the epoch. */
  public long getSeconds() {
    return seconds;
  }

  /** Nanoseconds within the second. */
  public int getNanoseconds() {
    return nanoseconds;
  }
}
