/*
 * When the billing client connects, reconciles the logged-in user's locally stored purchase list
 * with what the store reports, unlocking confirmed purchases and passing the rest to server
 * checks. It first requests product and subscription details asynchronously, then walks
 * activity.contactItems, then synchronously queries in-app and subscription purchases. Every ID
 * confirmed for this user is removed from plist, and when a store query fails the IDs it would
 * have covered are moved from plist into serverSend. Finally, both sets go to
 * MainActivity.startServerPurchaseChecks with different boolean flags.
 */
package app.drawing;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;
import com.jallelio.drawportal.Utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BillingSetupListener implements BillingClientStateListener
{
    public final MainActivity activity;

    public BillingSetupListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult skuResult)
    {
        System.currentTimeMillis();

        // The local list and account matching are both keyed by firebaseService.userId, so without
        // a login nothing runs, not even the server checks.
        if (activity.firebaseService == null || !activity.firebaseService.isLoggedIn())
            return;

        // get local purchase list
        Set<String> plist = activity.canvasPrefs
                .getPurchaseList(
                        activity.firebaseService.userId);

        activity.logger.c(
                "Main - OnBillingSetupFinished - Local purchase list: " +
                        plist.toString());

        Set<String> serverSend = new HashSet<>(); // normal check
        Set<String> serverCheckedIDs = new HashSet<>(); // local purchases being await for server feedback

        // Response code 0 is the billing library's OK code; any other code takes the else branch
        // below.
        if (skuResult.getResponseCode() == 0)
        {
            activity.logger.c("Main - GetAvailProducts");

            // The detail queries complete asynchronously, so their listeners may fire after this
            // method has returned.
            if (activity.billingClient.isReady())
            {
                // get all in-app products
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(activity.freePackIds).setType("inapp").build();
                // In-app details for freePackIds arrive in ProductListListener, which stores them
                // in activity.contacts.
                activity.billingClient
                        .querySkuDetailsAsync(params, new ProductListListener(activity));

                // get all subscriptions
                params = SkuDetailsParams.newBuilder()
                        .setSkusList(activity.ownedSkus).setType("subs").build();
                activity.billingClient
                        .querySkuDetailsAsync(params, new SkuDetailsListener(activity));
            }
            else
            {
                // Not being ready is only logged; the purchase queries below still run.
                activity.logger.d(new Utils.BillingClientNotReadyException("GetAvailProducts - Billing client not ready."));
            }

            // ===================== find active purchases
            if (activity.contactAdapter != null)
                if (activity.contactItems != null)
                    if (activity.contactAdapter.getResponseCode() == 0)
                        for (Purchase pur : activity.contactItems)
                        {
                            // Runs only when contactAdapter reports code 0. Purchases whose
                            // account identifier's a field equals the user ID go into
                            // serverCheckedIDs and out of plist, so both store loops below skip
                            // them.
                            AccountIdentifiers accountID = pur.getAccountIdentifiers();
                            if (accountID != null)
                                if (activity.firebaseService.userId.equals(accountID.a))
                                {
                                    serverCheckedIDs.add(pur.d());
                                    plist.remove(pur.d());
                                }
                        }

            // query inapp
            Purchase.PurchasesResult result =
                    activity.billingClient.queryPurchases(
                            "inapp");
            // A successful query unlocks listed purchases tied to this user. A failed one leaves
            // their state unknown, so free pack IDs still in plist are moved to serverSend
            // instead.
            if (result.getBillingResult().getResponseCode() == 0)
            {
                if (result.getPurchasesList() != null)
                {
                    for (Purchase pur : result.getPurchasesList())
                    {
                        activity.logger.c("PlayStore listed purchase: " + pur.d() + " " + pur.c());
                        // Skips purchases already matched from contactItems so they are not
                        // unlocked a second time.
                        if (serverCheckedIDs.contains(pur.d()))
                        {
                            activity.logger.c("onBillingSetupFinished - skipping " + pur.d());
                            continue;
                        }

                        AccountIdentifiers accountIds = pur.getAccountIdentifiers();

                        // In-app purchases need a non-null, non-empty a field; anything else is
                        // logged as a PurchaseIDException and its ID stays in plist.
                        if (accountIds != null)
                            if (accountIds.a != null && !accountIds.a.isEmpty())
                            {
                                // Purchases tied to another account are left alone, and their ID
                                // stays in plist if it is there.
                                if (activity.firebaseService.userId.equals(accountIds.a))
                                {
                                    // unlock this pack
                                    MainActivity.unlockPurchase(
                                            activity, pur);
                                    // Removing the unlocked ID keeps it out of the leftover server
                                    // check at the end.
                                    plist.remove(
                                            pur.d());

                                    if (pur.e())
                                        activity.logger.c("PURCHASE ACKED: " + pur.d());
                                }
                            }
                            else
                            {
                                activity.logger.c("onBillingSetupFinished - ID is null for purchase: " +
                                        pur.d() + " " + pur.c());
                                activity.logger.d(new Utils.PurchaseIDException("ID is null for purchase."));
                            }
                        else
                        {
                            activity.logger.c("onBillingSetupFinished - ID is null for purchase: " +
                                    pur.d() + " " + pur.c());
                            activity.logger.d(new Utils.PurchaseIDException("ID is null for purchase."));

                        }
                    }
                }
                else
                    activity.logger.c("onBillingSetupFinished - inapp queryPurchases list is null");

            }
            else
            {
                activity.logger.c("onBillingSetupFinished - inapp queryPurchases error: "
                        + result.getBillingResult().getResponseCode() + " " + result.getBillingResult().getDebugMessage());

                // look for leftovers in plist and move them
                for (Iterator<String> i = plist.iterator(); i.hasNext(); )
                {
                    // Example: plist {p1, s1} with p1 in freePackIds ends as plist {s1} and
                    // serverSend {p1}; break stops the inner loop once the item is removed.
                    String item = i.next();
                    for (String search : activity.freePackIds)
                        if (search.equals(item))
                        {
                            serverSend.add(item);
                            i.remove(); // modify set (valid since i was used to iterate)
                            break;
                        }
                }
            }

            // query subs
            result = activity.billingClient
                    .queryPurchases("subs");
            // Mirrors the in-app query, with ownedSkus as the fallback set when the query fails.
            if (result.getBillingResult().getResponseCode() == 0)
            {
                if (result.getPurchasesList() != null)
                {
                    for (Purchase pur : result.getPurchasesList())
                    {
                        activity.logger.c("PlayStore listed purchase: " + pur.d() + " " + pur.c());
                        if (serverCheckedIDs.contains(pur.d()))
                        {
                            activity.logger.c("onBillingSetupFinished - skipping " + pur.d());
                            continue;
                        }

                        AccountIdentifiers accountIds = pur.getAccountIdentifiers();

                        // Unlike the in-app loop, a null or empty a field is not rejected here; it
                        // is only compared with userId.
                        if (accountIds != null)
                        {
                            if (activity.firebaseService.userId.equals(
                                    accountIds.a))
                            {
                                // unlock this pack
                                MainActivity.unlockPurchase(
                                        activity, pur);
                                plist.remove(
                                        pur.d());

                                if (pur.e())
                                    activity.logger.c("SUB ACKED: " + pur.d());
                            }
                        }
                        else
                        {
                            activity.logger.c("onBillingSetupFinished - ID is null for purchase: " +
                                    pur.d() + " " + pur.c());
                            activity.logger.d(new Utils.PurchaseIDException("ID is null for purchase."));

                        }
                    }
                }
                else
                {
                    activity.logger.c("onBillingSetupFinished - sub queryPurchases list is null");
                }
            }
            else
            {
                activity.logger.c("onBillingSetupFinished - sub queryPurchases error: "
                        + result.getBillingResult().getResponseCode() + " " + result.getBillingResult().getDebugMessage());

                // look for leftovers in plist without subscription (/unhooked from acc)
                for (Iterator<String> i = plist.iterator(); i.hasNext(); )
                {
                    String item = i.next();
                    for (String search : activity.ownedSkus)
                        if (search.equals(item))
                        {
                            serverSend.add(item);
                            i.remove(); // modify set (valid since i was used to iterate)
                            break;
                        }
                }
            }

            // ====== get data of purchased packs from server
            activity.logger.c("onBillingSetupFinished - serverchecks for leftovers.");
            // IDs left in plist are local entries the store did not confirm for this user and are
            // checked with flag true; IDs moved out after a failed query go with flag false.
            MainActivity.startServerPurchaseChecks(activity, plist, true);

            MainActivity.startServerPurchaseChecks(activity, serverSend, false);
        }
        else
        {
            // On setup failure the user sees the response code and debug message, and the whole
            // unfiltered local list goes to server checks with flag false.
            activity.showMessage(activity.getString(R.string.main_95)
                    + " " + skuResult.getResponseCode() + "\n" + skuResult.getDebugMessage());
            activity.logger.c("onBillingSetupFinished - BillingClient error: " + skuResult.getResponseCode() + " " + skuResult.getDebugMessage());

            MainActivity.startServerPurchaseChecks(activity, plist, false);
        }

    }

    @Override
    public void onBillingServiceDisconnected()
    {
        // A disconnect is only logged; nothing here reconnects the client.
        activity.logger.c("onBillingServiceDisconnected");
    }
}
