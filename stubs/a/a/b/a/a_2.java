// Stand-in for a class that holds merged statics (a.a.b.a.a_2): the sign-in credentials client.
package a.a.b.a;

import android.content.Context;

import c.c.b.b.e.l.b_2;

public final class a_2 {

  /** GoogleApiUtils.getCredentialsClient(context). */
  public static b_2 S(Context context) {
    return new b_2(context);
  }
}
