/*
 * Handles the subscription details returned by the billing client and checks owned subscriptions
 * for price changes. On response code 0 it stores the list in activity.pendingContacts and logs
 * each entry. Then, for a logged-in user whose client supports priceChangeConfirmation, it
 * compares each owned sku's price cached in canvasPrefs with the current price in micros. A higher
 * current price starts the billing library's price change confirmation through
 * ProxyBillingActivity, with a PriceChangeFlowCallback that saves the new price; a lower one shows
 * an app message. Any other response code is only logged.
 */
package app.drawing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.ProxyBillingActivity;
import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SkuDetailsListener implements c.a.a.a.n {
    public final MainActivity activity;

    public SkuDetailsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.a.a.a.h_2 billingResult, List<c.a.a.a.l> skuDetailsList) {
        long storedPrice;
        // Code 0 is the billing OK response; any other code skips to the failure log at the end.
        if (billingResult.a == 0) {
            MainActivity activity2 = this.activity;
            // The list is kept on the activity and searched again below for each owned sku.
            activity2.pendingContacts = skuDetailsList;
            for (c.a.a.a.l skuDetails : skuDetailsList) {
                c.c.e.o.d_2 logger = activity2.logger;
                StringBuilder s = new StringBuilder("GetAvailProducts found SUB: ");
                s.append(skuDetails.b());
                s.append(" ");
                s.append(skuDetails.a());
                logger.c(s.toString());
            }

            // -2 is the billing FEATURE_NOT_SUPPORTED code, so the check is skipped when the
            // client cannot run a price change confirmation; an empty list or no logged-in service
            // skips it too.
            if (activity2.firebaseService != null && activity2.firebaseService.isLoggedIn() && activity2.pendingContacts.size() != 0 && activity2.billingClient.b("priceChangeConfirmation").a != -2) {
                activity2.logger.c("Main - CheckForPriceChanges");
                // The user id is the first key of the cached price, so each account keeps its own
                // prices.
                String currentEmail = activity2.firebaseService.userId;
                Iterator<String> it = activity2.ownedSkus.iterator();

                while (it.hasNext()) {
                    String sku = it.next();
                    // Nothing is compared until a positive price has been saved for this user and
                    // sku.
                    if (activity2.canvasPrefs.hasPrice(currentEmail, sku)) {
                        long cachedNewPrice = activity2.canvasPrefs.getPrice(currentEmail, sku);
                        if (cachedNewPrice > 0) {
                            // Only the first entry with a matching sku is handled: every branch
                            // below breaks out of this loop, so at most one flow starts per owned
                            // sku.
                            for (c.a.a.a.l skuDetails2 : activity2.pendingContacts) {
                                if (skuDetails2.b().equals(sku)) {
                                    // Both values are micros, because savePrice stores this same
                                    // field. Example: cached 1990000 and current 2490000 starts
                                    // the flow; current 1490000 shows the message instead.
                                    storedPrice = skuDetails2.b.optLong("price_amount_micros");
                                    activity2.logger.c("Price comparison - old: " + cachedNewPrice + " new: " + storedPrice);
                                    if (storedPrice > cachedNewPrice) {
                                        // Launch the billing library's subscription price change confirmation flow
                                        PriceChangeFlowCallback callback = new PriceChangeFlowCallback(activity2, currentEmail, sku, storedPrice);
                                        c.a.a.a.e_2 client = (c.a.a.a.e_2) activity2.billingClient;
                                        // A client that is not ready gets result w.m; the callback
                                        // saves a price only if that result's code is 0 or 1.
                                        if (!client.c()) {
                                            callback.a(c.a.a.a.w.m);
                                            break;
                                        }
                                        String priceChangeSku = skuDetails2.b();
                                        // Each failed precondition here and below reports a result
                                        // to the callback and ends the search for this sku.
                                        if (priceChangeSku == null) {
                                            c.c.b.b.h.m.a_2.b("BillingClient",
                                                    "Please fix the input params. priceChangeFlowParams must contain valid sku.");
                                            callback.a(c.a.a.a.w.k);
                                            break;
                                        }
                                        if (!client.m) {
                                            c.c.b.b.h.m.a_2.b("BillingClient",
                                                    "Current client doesn't support price change confirmation flow.");
                                            callback.a(c.a.a.a.w.h);
                                            break;
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("playBillingLibraryVersion", client.b);
                                        bundle.putBoolean("subs_price_change", true);
                                        // The request has a 5000 ms timeout and future.get waits
                                        // up to the same 5000 ms on the calling thread.
                                        Future future = client.k(new c.a.a.a.i0(client, priceChangeSku, bundle), 5000L, null);
                                        try {
                                            Bundle result = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                            int responseCode = c.c.b.b.h.m.a_2.d(result, "BillingClient");
                                            c.c.b.b.h.m.a_2.e(result, "BillingClient");
                                            // On code 0 the returned SUBS_MANAGEMENT_INTENT is
                                            // forwarded to ProxyBillingActivity with a receiver
                                            // that wraps the callback, so the callback is not
                                            // called here.
                                            if (responseCode == 0) {
                                                c.a.a.a.k0 receiver = new c.a.a.a.k0(client.c_4, callback);
                                                Intent intent = new Intent(activity2, ProxyBillingActivity.class);
                                                intent.putExtra("SUBS_MANAGEMENT_INTENT",
                                                        (PendingIntent) result.getParcelable("SUBS_MANAGEMENT_INTENT"));
                                                intent.putExtra("result_receiver", receiver);
                                                activity2.startActivity(intent);
                                                break;
                                            }
                                            // After logging a non-zero code, the same 0/1 rule as
                                            // PriceChangeFlowCallback.a is applied inline, so a
                                            // code of 1 still saves the new price.
                                            c.c.b.b.h.m.a_2.b("BillingClient",
                                                    "Unable to launch price change flow, error response code: " + responseCode);
                                            if (responseCode == 0) {
                                                callback.activity.canvasPrefs.savePrice(callback.sku, callback.newSku, callback.newPrice);
                                                break;
                                            }
                                            if (responseCode == 1) {
                                                callback.activity.canvasPrefs.savePrice(callback.sku, callback.newSku, callback.newPrice);
                                            }
                                            break;
                                        } catch (TimeoutException | CancellationException ex) {
                                            c.c.b.b.h.m.a_2.b("BillingClient",
                                                    "Time out while launching Price Change Flow for sku: " + priceChangeSku + "; try to reconnect");
                                            callback.a(c.a.a.a.w.n);
                                            break;
                                        } catch (Exception ex) {
                                            c.c.b.b.h.m.a_2.b("BillingClient",
                                                    "Exception caught while launching Price Change Flow for sku: " + priceChangeSku + "; try to reconnect");
                                            callback.a(c.a.a.a.w.m);
                                            break;
                                        }
                                    } else if (storedPrice < cachedNewPrice) {
                                        activity2.showAppMessage(skuDetails2.c() + activity2.getString(R.string.main_110));
                                        break;
                                    } else {
                                        // Equal prices need no action.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
        // Logs the failing result's code a and text b.
        c.c.e.o.d_2 logger2 = this.activity.logger;
        StringBuilder s2 = new StringBuilder("GetAvailProducts - failed to get sub list: ");
        s2.append(billingResult.a);
        s2.append(" ");
        s2.append(billingResult.b);
        logger2.c(s2.toString());
    }
}
