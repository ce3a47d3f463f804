// Stand-in for the Mobile Ads SDK's AdSize (c.c.b.b.a.f_2): the stand-in's banner is 50 dp high at any width.
package c.c.b.b.a;

import android.content.Context;

public class f_2 {

  private static final int HEIGHT_DP = 50;

  private f_2() {
  }

  /** The banner size for a width in dp. */
  public static f_2 a(Context context, int widthDp) {
    return new f_2();
  }

  /** The height in pixels. */
  public int b(Context context) {
    return Math.round(HEIGHT_DP * context.getResources().getDisplayMetrics().density);
  }
}
