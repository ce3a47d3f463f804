/*
 * Checks that a purchase stored through one CanvasPrefs is seen by a second wrapper over the same
 * activity preferences, and only for that user and SKU. It also checks that removing the purchase
 * through the second wrapper is seen by the first.
 */
package com.jallelio.drawportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasPrefsTest {

    /** A purchase belongs to one user and one SKU, outlives the wrapper, and a clawback removes it. */
    @Test
    public void purchaseIsRecordedPerUserAndSku() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasPrefs prefs = new CanvasPrefs(activity.getPreferences(Context.MODE_PRIVATE));
        prefs.setPurchase("alice", "pack1", true);

        // A new wrapper on the same preferences, so whatever it reads was stored there and not in
        // the first object.
        CanvasPrefs reread = new CanvasPrefs(activity.getPreferences(Context.MODE_PRIVATE));
        assertTrue(reread.hasPurchase("alice", "pack1"));
        assertFalse(reread.hasPurchase("alice", "pack2"));
        assertFalse(reread.hasPurchase("bob", "pack1"));
        assertEquals(Collections.singleton("pack1"), reread.getPurchaseList("alice"));

        reread.setPurchase("alice", "pack1", false);
        assertFalse(prefs.hasPurchase("alice", "pack1"));
    }
}
