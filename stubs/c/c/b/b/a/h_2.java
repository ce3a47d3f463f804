// Stand-in for the Mobile Ads SDK's AdView (c.c.b.b.a.h_2): the banner view; its members are those of j.
package c.c.b.b.a;

import android.content.Context;

public class h_2 extends j {

  public h_2(Context context) {
    super(context);
  }
}
