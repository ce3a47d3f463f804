// Stand-in for Play Billing's price-change request (c.a.a.a.i0): the stand-in store has no prices, so it answers not supported.
package c.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class i0 implements Callable<Bundle> {

  private final String sku;

  public i0(e_2 client, String sku, Bundle request) {
    this.sku = sku;
  }

  @Override
  public Bundle call() {
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", w.h.a);
    answer.putString("DEBUG_MESSAGE", "No price change for " + sku + ".");
    return answer;
  }
}
