// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (c.c.e.f0.h_2).
package c.c.e.f0;

import c.c.e.f0.n.k;

public class h_2 {

  public final long minimumFetchIntervalInSeconds;

  /** The second argument is unused (a synthetic marker, always null). */
  public h_2(b_2 builder, Object unused) {
    minimumFetchIntervalInSeconds = builder.b;
  }

  /** Builder. */
  public static class b_2 {
    /** Minimum fetch interval in seconds. */
    public long b = k.j;
  }
}
