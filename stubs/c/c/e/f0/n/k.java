// Stand-in for Firebase Remote Config's ConfigFetchHandler (c.c.e.f0.n.k): there is no server, so a fetch brings nothing new.
package c.c.e.f0.n;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.g_2;

import java.util.concurrent.Executor;

public class k {

  /** Default minimum fetch interval: 12 hours. */
  public static final long j = 43200L;

  public final Executor c_4;
  /** The fetched values, not yet activated. */
  public final ConfigCacheClient f;
  public final ConfigMetadataClient h;

  public k(Executor executor, ConfigCacheClient fetched, ConfigMetadataClient metadata) {
    c_4 = executor;
    f = fetched;
    h = metadata;
  }

  /** Fetch unless the cache is fresh: with no server to ask, the result is the fetched values already held. */
  public static g_2<f_2> b(k handler, long minimumFetchIntervalInSeconds, g_2<f_2> cachedFetch) {
    return ij.H0(cachedFetch.m());
  }
}
