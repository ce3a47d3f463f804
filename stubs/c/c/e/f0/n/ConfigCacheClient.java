// Stand-in for Firebase Remote Config's ConfigCacheClient (unnamed in the code): holds one config container in memory.
package c.c.e.f0.n;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.g_2;

public class ConfigCacheClient {

  private f_2 container;

  /** put(container). */
  public synchronized g_2<f_2> e(f_2 newContainer) {
    container = newContainer;
    return ij.H0(newContainer);
  }

  /** get(): the container, or null when none was put. */
  public synchronized g_2<f_2> b() {
    return ij.H0(container);
  }
}
