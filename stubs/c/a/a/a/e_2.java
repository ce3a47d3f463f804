// Stand-in for Play Billing's BillingClientImpl (c.a.a.a.e_2): a store that answers unpaid; only tests may hand it purchases.
package c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class e_2 extends d_2 {

  /**
   * The purchases the store holds, by type ("inapp", "subs"). Empty: the store answers unpaid.
   * Only test code may fill it, to make the store answer paid.
   */
  public static final Map<String, List<j>> heldPurchases = new HashMap<>();

  /** The library version, sent with requests. */
  public final String b = "stand-in";
  /** The main-thread handler that answers the listeners. */
  public final Handler c_4 = new Handler(Looper.getMainLooper());
  /** Whether the subscription price-change flow is supported: the stand-in store has no prices to change. */
  public boolean m;

  private final k purchasesListener;
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private boolean connected;

  public e_2(String version, Context context, k purchasesListener) {
    this.purchasesListener = purchasesListener;
  }

  @Override
  public void a() {
    connected = false;
  }

  @Override
  public h_2 b(String feature) {
    if (!connected) {
      return w.m;
    }
    return "subscriptions".equals(feature) ? w.OK : w.h;
  }

  @Override
  public boolean c() {
    return connected;
  }

  @Override
  public boolean isReady() {
    return connected;
  }

  @Override
  public h_2 d(Activity activity, g_2 params) {
    if (!connected) {
      return w.m;
    }
    if (params.skuDetails.isEmpty()) {
      return w.k;
    }
    String sku = params.skuDetails.get(0).b();
    for (List<j> purchases : heldPurchases.values()) {
      for (j purchase : purchases) {
        if (sku.equals(purchase.d())) {
          c_4.post(() -> purchasesListener.a(w.OK, Collections.singletonList(purchase)));
          return w.OK;
        }
      }
    }
    c_4.post(() -> purchasesListener.a(w.USER_CANCELED, null));
    return w.OK;
  }

  @Override
  public void g(BillingClientStateListener listener) {
    connected = true;
    c_4.post(() -> listener.onBillingSetupFinished(w.OK));
  }

  @Override
  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    h_2 result = connected ? w.OK : w.m;
    List<SkuDetails> details = connected ? details(params) : null;
    c_4.post(() -> listener.onSkuDetailsResponse(result, details));
  }

  @Override
  public void querySkuDetailsAsync(SkuDetailsParams params, n listener) {
    h_2 result = connected ? w.OK : w.m;
    List<l> details = connected ? new ArrayList<>(details(params)) : null;
    c_4.post(() -> listener.a(result, details));
  }

  /** Details for exactly the ids asked, titled from the id, with no price. */
  private static List<SkuDetails> details(SkuDetailsParams params) {
    List<SkuDetails> details = new ArrayList<>();
    for (String sku : params.getSkusList()) {
      try {
        details.add(new SkuDetails(new JSONObject()
            .put("productId", sku).put("type", params.getSkuType()).put("title", sku)));
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
    }
    return details;
  }

  @Override
  public Purchase.PurchasesResult queryPurchases(String skuType) {
    if (!connected) {
      return new Purchase.PurchasesResult(w.m, null);
    }
    List<j> held = heldPurchases.get(skuType);
    return new Purchase.PurchasesResult(w.OK, held == null ? new ArrayList<>() : new ArrayList<>(held));
  }

  /** Runs a store request off the main thread; if it is not done within the timeout it is cancelled and onTimeout runs. */
  public <T> Future<T> k(Callable<T> request, long timeoutMillis, Runnable onTimeout) {
    Future<T> future = executor.submit(request);
    c_4.postDelayed(() -> {
      if (!future.isDone()) {
        future.cancel(true);
        if (onTimeout != null) {
          onTimeout.run();
        }
      }
    }, timeoutMillis);
    return future;
  }
}
