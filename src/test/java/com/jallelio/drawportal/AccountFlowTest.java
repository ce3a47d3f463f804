package com.jallelio.drawportal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.drawing.AccountManager;
import app.drawing.SessionInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Two users, each with the activity that onCreate builds, meet through the database stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountFlowTest {

    // the state AuthStateListener leaves after a sign-in (the auth stand-in holds one user per process)
    static MainActivity signedIn(String uid, String nick) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountManager am = activity.firebaseService;
        am.setUserId(uid);
        am.session = new SessionInfo(false, nick);
        am.prepareUserData();
        AccountManager.notifyUserChanged(am);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A purchase the server can't verify is taken back when the check asks for it. */
    @Test
    public void unverifiedPurchaseIsTakenBack() {
        MainActivity gina = signedIn("gina", "Gina");
        gina.canvasPrefs.setPurchase("gina", "pack1", true);
        MainActivity.startServerPurchaseChecks(gina, Collections.singleton("pack1"), true);
        ShadowLooper.idleMainLooper();
        assertFalse(gina.canvasPrefs.hasPurchase("gina", "pack1"));
    }

    /** After an invite and its acceptance, a stroke on the inviter's canvas shows on the partner's layer. */
    @Test
    public void partnersStrokeReachesTheOtherCanvas() throws InterruptedException {
        MainActivity alice = signedIn("alice", "Alice");
        MainActivity bob = signedIn("bob", "Bobby");
        alice.onInviteUser("Bobby");
        ShadowLooper.idleMainLooper();
        bob.onAccept("Alice", "alice", alice.firebaseService.shard);
        ShadowLooper.idleMainLooper();
        assertTrue("state " + alice.firebaseService.state + " " + bob.firebaseService.state,
                alice.firebaseService.hasPartner() && bob.firebaseService.hasPartner());

        CanvasView canvas = alice.canvasView;
        float y = canvas.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x < canvas.getWidth() - 20; x += 10)
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 999, MotionEvent.ACTION_UP, canvas.getWidth() - 20, y, 0));

        // the screen's frames draw the stroke into the canvas's own layer
        android.graphics.Canvas frame = new android.graphics.Canvas(
                Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888));
        boolean arrived = false;
        for (int i = 0; i < 100 && !arrived; i++) {
            canvas.draw(frame);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Bitmap partnerLayer = bob.canvasView.inetBitmap;
            synchronized (bob.canvasView.bufferLock) {
                for (int x = 30; x < partnerLayer.getWidth() - 30 && !arrived; x += 5)
                    arrived = (partnerLayer.getPixel(x, (int) y) >>> 24) != 0;
            }
        }
        assertTrue(arrived);
        assertTrue((bob.canvasView.inetBitmap.getPixel(canvas.getWidth() / 2, (int) y / 4) >>> 24) == 0);
    }
}
