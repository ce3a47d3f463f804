// Stand-in for Play services' GoogleApi (c.c.b.b.e.l.b_2), here the credentials client of the sign-in UI.
package c.c.b.b.e.l;

import android.content.Context;

public class b_2 {

  /** The client its calls go through. */
  public final c_2 g = new c_2();

  public b_2(Context context) {
  }
}
