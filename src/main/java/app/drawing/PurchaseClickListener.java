/*
 * Handles the purchase control: after shared menu handling it either refuses because purchasing is
 * switched off, opens a PurchaseDialog built from the activity's two product lists, or shows one
 * of several messages. Items already recorded in canvasPrefs for the current userId are dropped
 * first, and an owned basicsub1 stops the dialog.
 */
package app.drawing;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import app.dialogs.PurchaseDialog;
import app.dialogs.PurchaseDialog.PurchaseItem;

import com.google.firebase.auth.FirebaseAuth;
import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;
import com.jallelio.drawportal.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class PurchaseClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PurchaseClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(final View view) {

        MainActivity.handleMenuClick(activity);

        // Either remoteConfig.a("dispur") or autoSave blocks purchasing before any account or
        // billing checks.
        if (activity.remoteConfig.a("dispur") ||
            activity.autoSave) {

            activity.logger.c("Purchasing disabled...");

            activity.logger.d(new Utils.PurchasingDisabled("Purchasing disabled."));

            activity.showMessage(activity.getString(R.string.main_43));
            return;
        }

        if (activity.firebaseService.canPurchase()) {

            // When billingClient.c() is false a BillingSetupListener is handed to g, but the code
            // goes on to build the dialog without waiting.
            if (!activity.billingClient.c()) {

                activity.logger.c("Main - StartBilling - BillingClient not ready, starting connection.");

                activity.billingClient.g(new BillingSetupListener(activity));
            }

            FragmentManager fm = activity.getSupportFragmentManager();

            if (null != fm.findFragmentByTag("Purchase"))
                return;

            // Both contacts and pendingContacts must be non-empty; either one empty shows main_44
            // and stops.
            if (activity.contacts.isEmpty() ||
                activity.pendingContacts.isEmpty()) {

                activity.showMessage(activity.getString(R.string.main_44));
                return;
            }

            //create product list

            ArrayList<PurchaseItem> purchaseList = new ArrayList<>();

            // From contacts only items whose b() value is in freePackIds are offered, with a()
            // used as the price text unchanged.
            for (c.a.a.a.l item : activity.contacts) {

                //build displayable list

                if (activity.freePackIds.contains(item.b())) {

                    purchaseList.add(
                            new PurchaseItem(
                                    item.b(),
                                    item.c(),
                                    item.b.optString("description"),
                                    item.a(),
                                    activity.packDrawables.get(item.b())
                            )
                    );
                }
            }

            // pendingContacts entries are kept when their b() value is in ownedSkus, and their
            // price gets "/month" appended, e.g. "1.99" becomes "1.99/month".
            for (c.a.a.a.l item : activity.pendingContacts) {

                if (activity.ownedSkus.contains(item.b())) {

                    purchaseList.add(
                            new PurchaseItem(
                                    item.b(),
                                    item.c(),
                                    item.b.optString("description"),
                                    item.a() + "/month",
                                    activity.packDrawables.get(item.b())
                            )
                    );
                }
            }

            boolean foundSubscription = false;

            //filter out already-owned items and subscriptions

            for (Iterator<PurchaseItem> i = purchaseList.iterator(); i.hasNext(); ) {
                PurchaseItem p = i.next();

                if (activity.canvasPrefs.hasPurchase(activity.firebaseService.userId, p.productId)) {

                    if (p.productId.equals("basicsub1"))
                        foundSubscription = true;

                    i.remove();

                } else {

                    p.description = p.description.replace('\n', ' ');
                }
            }

            // The empty check comes first: if basicsub1 was the only candidate and is owned, the
            // list is empty and main_112 shows rather than main_113.
            if (purchaseList.size() == 0) {

                activity.showAppMessage(activity.getString(R.string.main_112));
                return;
            }

            // Reached only with items left, so an owned subscription suppresses the dialog even
            // when other products are still unpurchased.
            if (foundSubscription) {

                activity.showAppMessage(activity.getString(R.string.main_113));
                return;
            }

            activity.logger.c("Main - launching purchase dialog with list: " + purchaseList);

            PurchaseDialog purchaseDialog = new PurchaseDialog();

            Bundle args = new Bundle();

            args.putString("title", "Purchase");
            args.putSerializable("items", purchaseList);

            purchaseDialog.setArguments(args);

            purchaseDialog.show(fm, "Purchase");

            return;
        }

        // Reached when canPurchase is false: a non-null user whose L() is true gets main_45, while
        // a null user or L() false gets main_46.
        c.c.e.m.i user = FirebaseAuth.getInstance().f;

        if (null != user && user.L()) {

            activity.showMessage(activity.getString(R.string.main_45));
            return;
        }

        activity.showMessage(activity.getString(R.string.main_46));
    }
}
