// Stand-in for the Mobile Ads SDK's AdSize: the stand-in's banner is 50 dp high at any width.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

  private static final int HEIGHT_DP = 50;

  private AdSize() {
  }

  /** The anchored adaptive banner size for a width in dp. */
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
    return new AdSize();
  }

  public int getHeightInPixels(Context context) {
    return Math.round(HEIGHT_DP * context.getResources().getDisplayMetrics().density);
  }
}
