// Stand-in for the Mobile Ads SDK's InterstitialAd (c.c.b.b.a.l): loads at once; shown, it shows nothing and is closed.
package c.c.b.b.a;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import app.ads.banner.hm2;
import app.ads.banner.ul2;

public class l {

  public final hm2 a = new hm2();
  private String adUnitId;
  private c_2 listener;

  public l(Context context) {
  }

  public void c(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void b(c_2 listener) {
    this.listener = listener;
  }

  /** Loads an ad: at once, then tells the listener. */
  public void a(e_2 request) {
    if (adUnitId == null) {
      throw new IllegalStateException("The ad unit id must be set before loading.");
    }
    a.e.response = new ul2(UUID.randomUUID().toString());
    if (listener != null) {
      listener.y();
    }
  }

  /** Shows the loaded ad: nothing is shown, and the listener is told it closed. */
  public void show() {
    if (a.e.response == null) {
      Log.w("Ads", "The interstitial was not loaded yet.");
      return;
    }
    a.e.response = null;
    if (listener != null) {
      listener.d();
    }
  }
}
