// Stand-in for the Play services API behind Firebase Dynamic Links (never named in the code): runs link lookups on the device.
package c.c.e.r.c;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.g_2;
import c.c.e.r.b_2;

public class DynamicLinksApi {

  /** doWrite(method, call): the lookup's result, the pending link data or null. */
  public g_2<b_2> g(int method, j call) {
    return ij.H0(call.resolve());
  }
}
