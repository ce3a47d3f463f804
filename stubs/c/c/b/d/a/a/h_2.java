// Stand-in for Play Core's app-update context module (c.c.b.d.a.a.h_2).
package c.c.b.d.a.a;

import android.content.Context;

public class h_2 {

  /** The stand-in's update manager needs nothing from the context. */
  public h_2(Context context) {
  }
}
