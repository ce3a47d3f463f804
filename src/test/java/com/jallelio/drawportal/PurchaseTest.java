/*
 * Tests that drive MainActivity under Robolectric through the purchase button and its dialog.
 * Results are read from two places: the "message" argument of each fragment shown, and the user's
 * purchase list in canvasPrefs. The helpers run in a fixed order: openPurchaseDialog clicks and
 * drains the main looper, then buy picks a spinner entry by productId and presses buy. holdPaid
 * puts one purchase into e_2.heldPurchases before an action, and each test clears it in a finally
 * block.
 */
package com.jallelio.drawportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import androidx.fragment.app.Fragment;
import app.dialogs.PurchaseDialog;
import app.drawing.AccountManager;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Buying a pack from the purchase button: the store stand-in answers unpaid, and the server checks answer not valid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

    /** The messages of the dialogs shown. */
    static List<String> messages(MainActivity activity) {
        // Every fragment in the manager is scanned, and those with no arguments or no "message"
        // key are skipped, so an empty list means no message dialog is showing.
        List<String> messages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getString("message") != null)
                messages.add(f.getArguments().getString("message"));
        return messages;
    }

    static PurchaseDialog openPurchaseDialog(MainActivity activity) {
        activity.findViewById(R.id.purchase).performClick();
        // Draining the looper lets the click's fragment transaction commit before the lookup; when
        // no dialog was added the cast of null returns null, which purchaseRefused relies on.
        ShadowLooper.idleMainLooper();
        return (PurchaseDialog) activity.getSupportFragmentManager().findFragmentByTag("Purchase");
    }

    static void buy(PurchaseDialog dialog, String sku) {
        Adapter items = dialog.itemSpinner.getAdapter();
        // The loop does not stop at a match, so if two items shared a productId the later one
        // would stay selected; with no match the selection is left as it was and buy is still
        // pressed.
        for (int i = 0; i < items.getCount(); i++)
            if (((PurchaseDialog.PurchaseItem) items.getItem(i)).productId.equals(sku))
                dialog.itemSpinner.setSelection(i);
        dialog.buyButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dialogListsThePacksAndBuyingEndsUnpaid() {
        MainActivity activity = AccountTest.guest("Shopper1");
        PurchaseDialog dialog = openPurchaseDialog(activity);
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < dialog.itemSpinner.getCount(); i++)
            skus.add(((PurchaseDialog.PurchaseItem) dialog.itemSpinner.getItemAtPosition(i)).productId);
        // The exact order of the four productIds is part of the check, not just their presence.
        assertEquals(List.of("flora1", "sky1", "party1", "basicsub1"), skus);

        buy(dialog, "flora1");
        assertTrue(messages(activity).isEmpty());
        // The purchase list is read for the current userId, so an empty list here means nothing
        // was recorded for this user.
        assertTrue(activity.canvasPrefs.getPurchaseList(activity.firebaseService.userId).isEmpty());
    }

    static void holdPaid(String sku, String uid, String packageName) throws Exception {
        // The JSON is built by plain concatenation with no escaping, so sku, uid and packageName
        // must not contain quotes; put replaces any earlier "inapp" entry, and the token is "tok-"
        // plus the sku.
        c.a.a.a.e_2.heldPurchases.put("inapp", Collections.singletonList(new c.a.a.a.j("{\"productId\":\"" + sku
                + "\",\"packageName\":\"" + packageName + "\",\"purchaseToken\":\"tok-" + sku + "\","
                + "\"purchaseState\":1,\"obfuscatedAccountId\":\"" + uid + "\"}")));
    }

    /** A purchase the store reports paid goes to the server check, which finds it not valid: nothing unlocks. */
    @Test
    public void paidPurchaseIsNotVerified() throws Exception {
        MainActivity activity = AccountTest.guest("Shopper2");
        String uid = activity.firebaseService.userId;
        holdPaid("sky1", uid, activity.getPackageName());
        try {
            buy(openPurchaseDialog(activity), "sky1");
        } finally {
            // Clearing in finally keeps the held purchase from reaching later tests even when buy
            // throws; the assertions below run after it is cleared.
            c.a.a.a.e_2.heldPurchases.clear();
        }
        assertEquals(List.of(activity.getString(R.string.main_99)), messages(activity));
        assertTrue(activity.canvasPrefs.getPurchaseList(uid).isEmpty());
    }

    /** At the next start the store's paid purchase unlocks the pack; the server finds it not valid and takes it back. */
    @Test
    public void storedPurchaseIsTakenBackAtStart() throws Exception {
        MainActivity first = AccountTest.emailUser("keeper@example.com");
        String uid = first.firebaseService.userId;
        holdPaid("party1", uid, first.getPackageName());
        MainActivity again;
        try {
            // A second activity built through setup() runs the whole start-up again while the
            // purchase is still held, which is the "next start" being tested.
            again = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
        } finally {
            c.a.a.a.e_2.heldPurchases.clear();
        }
        // The same uid on the new activity shows the user stayed signed in across the two
        // activities.
        assertEquals(uid, again.firebaseService.userId);
        assertFalse(again.canvasPrefs.hasPurchase(uid, "party1"));
        // Only the start of the message is compared because more text follows the main_13 string;
        // the full list is the failure text.
        assertTrue(messages(again).toString(), messages(again).stream().anyMatch(m -> m.startsWith(again.getString(R.string.main_13))));
    }

    /** A change to the server's purchase record checks every pack again, and its record of a SKU is enough for an acknowledged purchase. */
    @Test
    public void serverPurchaseRecord() {
        MainActivity activity = AccountTest.guest("Shopper4");
        String uid = activity.firebaseService.userId;
        activity.canvasPrefs.setPurchase(uid, "flora1", true);
        // flora1 is only set locally, and then a sky1 token is written under users/uid/purchases;
        // once the looper has run, flora1 being gone shows that the write triggered a recheck.
        AccountManager.getDatabase().b("users").j(uid).j("purchases").j("sky1").m("tok-sky1");
        ShadowLooper.idleMainLooper();
        assertFalse(activity.canvasPrefs.hasPurchase(uid, "flora1"));

        // Both checks are run directly rather than scheduled, and exactly one of the two results
        // must show main_101.
        new DelayedProductCheckRunnable(new ProductCheckCallback(activity, "sky1", uid, null, 0)).run();
        new DelayedProductCheckRunnable(new ProductCheckCallback(activity, "party1", uid, null, 0)).run();
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages(activity).stream().filter(activity.getString(R.string.main_101)::equals).count());
    }

    /** Purchases are refused to a signed-out user and while remote config disables them. */
    @Test
    public void purchaseRefused() throws Exception {
        // Signing out before the activity is built means it starts with no user, so the purchase
        // button yields the main_46 message instead of a dialog.
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(openPurchaseDialog(activity));
        assertEquals(List.of(activity.getString(R.string.main_46)), messages(activity));

        activity = AccountTest.guest("Shopper3");
        // The "dispur" value is reset to an empty config in finally so the switch cannot stay on
        // for other tests.
        StoreChecksTest.remote("{\"dispur\":\"true\"}");
        try {
            assertNull(openPurchaseDialog(activity));
        } finally {
            StoreChecksTest.remote("{}");
        }
        // Only main_43 is expected because this is a fresh activity; the main_46 message belonged
        // to the first one.
        assertEquals(List.of(activity.getString(R.string.main_43)), messages(activity));
    }
}
