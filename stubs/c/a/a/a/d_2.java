// Stand-in for Play Billing's BillingClient (c.a.a.a.d_2), with the real and the minified names the code calls.
package c.a.a.a;

import android.app.Activity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

public abstract class d_2 {

  /** Ends the connection. */
  public abstract void a();

  /** Whether the store supports a feature ("subscriptions", "priceChangeConfirmation"). */
  public abstract h_2 b(String feature);

  /** Whether the client is connected. */
  public abstract boolean c();

  /** Launches the purchase flow; how it ends goes to the PurchasesUpdatedListener. */
  public abstract h_2 d(Activity activity, g_2 params);

  /** Connects, then tells the listener. */
  public abstract void g(BillingClientStateListener listener);

  public abstract boolean isReady();

  public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

  public abstract void querySkuDetailsAsync(SkuDetailsParams params, n listener);

  public abstract Purchase.PurchasesResult queryPurchases(String skuType);
}
