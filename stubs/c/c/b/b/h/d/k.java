// Stand-in for the Play services auth call that disables auto sign-in (c.c.b.b.h.d.k).
package c.c.b.b.h.d;

import c.c.b.b.e.l.c_2;

public class k {

  public k(c_2 client) {
  }
}
