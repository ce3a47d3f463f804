package com.jallelio.drawportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import app.dialogs.NickDialog;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Ads, store review, the update check and the version, package and installer checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreChecksTest {

    /** Values as remote config activates them after a fetch. */
    static void remote(String json) throws Exception {
        c.c.e.f0.g_2.b().g.c_4.e(new c.c.e.f0.n.f_2(new JSONObject(json), new Date(), null, null));
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The banner shows by default and goes, destroyed, when config says "hb"; "hi" off brings the interstitial, loaded
     *  again once one is closed; a subscription removes both. */
    @Test
    public void adsFollowConfigAndSubscription() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banCon).getVisibility());
        assertNotNull(activity.adManager);
        assertNull(activity.adLoader);

        c.c.b.b.a.h_2 banner = activity.adManager;
        remote("{\"hb\":\"true\",\"hi\":\"false\"}");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.banCon).getVisibility());
        assertNull(banner.getResponseInfo());
        activity.adLoader.show();
        assertTrue(activity.adLoader.a.e.G0());

        remote("{}");
        activity = AccountTest.guest("Subscriber1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banCon).getVisibility());
        activity.canvasPrefs.setPurchase(activity.firebaseService.userId, "basicsub1", true);
        banner = activity.adManager;
        activity.onPause();
        activity.onResume();
        assertEquals(View.GONE, activity.findViewById(R.id.banCon).getVisibility());
        assertNull(banner.getResponseInfo());
        assertNull(activity.adLoader);
    }

    /** Share → "Share an invite link" → OK, with an app that takes text: the share started for a result. */
    static ShadowActivity.IntentForResult shareInvite(MainActivity activity) {
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName sharer = new ComponentName("org.example.share", "org.example.share.Send");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        activity.findViewById(R.id.share).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment share = AccountTest.shown(activity, "Share");
        share.getDialog().findViewById(R.id.shareinvite).performClick();
        ShadowLooper.idleMainLooper();
        AccountTest.press(activity, "confirm19", DialogInterface.BUTTON_POSITIVE);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Sharing the invite link returns with request 11; past the usage threshold that asks for a store review. */
    @Test
    public void reviewAfterShare() throws Exception {
        MainActivity activity = start().get();
        activity.canvasPrefs.prefs.edit().putLong("LaunchCounter", 9).commit();
        ShadowActivity.IntentForResult shared = shareInvite(activity);
        assertEquals(11, shared.requestCode);
        shadowOf(activity).receiveResult(shared.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(24, activity.canvasPrefs.prefs.getLong("ReviewThreshold", 0));
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A guest who left the nickname unset shares the plain invite link, from "a friend". */
    @Test
    public void guestWithoutNicknameSharesPlainInvite() {
        MainActivity activity = AccountTest.guestAtNickname();
        ((NickDialog) AccountTest.shown(activity, "nickname")).cancelButton.performClick();
        ShadowLooper.idleMainLooper();
        Intent send = shareInvite(activity).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.a_friend)) && !text.contains("useremail"));
    }

    /** The update check at start finds no update: no update flow and no install prompt. */
    @Test
    public void updateCheckFindsNone() {
        MainActivity activity = start().get();
        assertNotNull(activity.appUpdateInfo);
        assertFalse(activity.showedUpdateFlow || activity.showedUpdate);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    static boolean shutsDown(String config) throws Exception {
        ActivityController<MainActivity> controller = start();
        remote(config);
        controller.pause().resume();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        boolean early = controller.get().isFinishing();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        remote("{}");
        boolean finished = !early && controller.get().isFinishing();
        assertEquals(finished, !PurchaseTest.messages(controller.get()).isEmpty());
        return finished;
    }

    /** Remote limits the app fails show an error and close it ten seconds later; the installer (none here) only when "dsc" says so. */
    @Test
    public void versionPackageAndInstallerChecks() throws Exception {
        assertFalse(shutsDown("{}"));
        assertTrue(shutsDown("{\"mv\":\"34\"}"));
        assertTrue(shutsDown("{\"mXv\":\"32\"}"));
        assertTrue(shutsDown("{\"pckg\":\"com.example.other\"}"));
        assertTrue(shutsDown("{\"dsc\":\"true\"}"));
    }
}
