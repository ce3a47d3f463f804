/*
 * A base class for screen tests that builds a new MainActivity into field a before each test and
 * works it as a user would. Every action helper drains the main looper afterwards, so posted work
 * and fragment transactions finish before the test looks at the screen. Gestures reach canvasView
 * as built MotionEvents, and shot and inked render that view to a bitmap to measure what was
 * drawn. The static helpers give the package manager apps that can handle intents, and read back
 * the intent handed to a chooser.
 */
package com.jallelio.drawportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts MainActivity as Robolectric does and works its screen as a user would: clicks, strokes, dialogs. */
public abstract class ScreenDriver {
    /**
     * The activity under test, replaced by start before each test; every helper other than the
     * static ones acts on it.
     */
    MainActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void menu(int id) {
        // The menu toggle is clicked only when menuscroll is hidden, so calling menu while the
        // menu is already open does not press the toggle again.
        if (a.findViewById(R.id.menuscroll).getVisibility() != View.VISIBLE) click(R.id.menu);
        click(id);
    }

    void tool(int id) {
        click(R.id.curtool);
        click(id);
    }

    Dialog dialog(String tag) {
        // The looper is drained first so that a dialog posted by the last action is attached;
        // assertNotNull uses the tag as its message, so a missing dialog fails with its name.
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog();
    }

    void touch(int action, float x, float y) {
        // The event has a down time of 0, the current uptime as its event time and no modifier
        // state; it is recycled after dispatch, so the view must not keep it.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        a.canvasView.dispatchTouchEvent(e);
        e.recycle();
    }

    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves end exactly at the target point: from (0,0) to (100,50), step 3
        // is at (30,15) and step 10 is at (100,50), where the UP also lands.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    static void pause(long ms) {
        try {
            // The test thread really sleeps for ms, then the main looper runs whatever is due; an
            // interrupt is turned into an AssertionError so the test fails.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    Bitmap shot() {
        // The bitmap matches canvasView's current size, so the view must already be laid out; a
        // width or height of 0 makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(a.canvasView.getWidth(), a.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        a.canvasView.draw(new Canvas(b));
        return b;
    }

    /** Pixels (every 2nd) that are neither the blank page nor the grey surround. */
    int inked() {
        // Only every second column and row is sampled, so the count is about a quarter of the
        // inked area; any colour other than exact WHITE or LTGRAY counts, including blended stroke
        // edges.
        Bitmap b = shot();
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2)
            for (int y = 0; y < b.getHeight(); y += 2)
                if (b.getPixel(x, y) != Color.WHITE && b.getPixel(x, y) != Color.LTGRAY) n++;
        return n;
    }

    /** Gives the host an app for each kind of intent the screen hands on (web, e-mail, pick, send). */
    static void otherAppsInstalled(MainActivity a) {
        // Each row gives an action, a data scheme and a MIME type, where null means that part is
        // left out of the filter.
        String[][] kinds = {{Intent.ACTION_VIEW, "https", null}, {Intent.ACTION_SENDTO, "mailto", null},
                {Intent.ACTION_PICK, null, "image/*"}, {Intent.ACTION_SEND, null, "image/*"}};
        for (String[] kind : kinds) {
            // Each action gets its own component in "other.app", so the four filters never
            // collide.
            ComponentName app = new ComponentName("other.app", "other.app." + kind[0]);
            Shadows.shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
            IntentFilter filter = kind[2] != null ? IntentFilter.create(kind[0], kind[2]) : new IntentFilter(kind[0]);
            // CATEGORY_DEFAULT is added because an implicit intent passed to startActivity only
            // matches filters that carry it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (kind[1] != null) filter.addDataScheme(kind[1]);
            Shadows.shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
    }

    /** The app handed to the chooser: the intent inside the last chooser started. */
    static Intent chosen(MainActivity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next one; if nothing was started, the null makes getAction throw.
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
