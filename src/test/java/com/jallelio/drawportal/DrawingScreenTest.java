/*
 * Drives the drawing screen through its own widgets under Robolectric with native graphics, so
 * strokes land in real bitmaps whose pixels the tests read back. Each test inherits the started
 * activity and the touch, click, pause and snapshot helpers from ScreenDriver. It acts on views by
 * resource id, then checks visibility, preference values, paint settings or pixels. twoFingers and
 * slide build raw MotionEvents for a pinch on the canvas and for taps on a SeekBar.
 */
package com.jallelio.drawportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import app.drawing.SessionState;
import app.drawing.brush.Eraser;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The drawing screen's controls, each used from MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingScreenTest extends ScreenDriver {
    @Test
    public void eachPaletteToolDrawsAndTheBinClears() {
        // The nine palette tools are checked in turn. Each one draws, must leave ink, and the bin
        // must then empty the canvas so the next tool starts clean.
        int[] tools = {R.id.brush, R.id.pencil, R.id.rainbow, R.id.paintroller, R.id.snails, R.id.paintdrop,
                R.id.gradient, R.id.fillbucket, R.id.multibrush};
        click(R.id.curtool);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolscroll).getVisibility());
        dialog("message"); // the one-time notice of the packs to try
        // The default of true makes this pass only if showing the notice wrote false under
        // ShowPremiumContent1.
        assertFalse(a.canvasPrefs.prefs.getBoolean("ShowPremiumContent1", true));
        for (int id : tools) {
            tool(id);
            drag(100, 150, 200, 250);
            // The 150 ms wait lets any tool that keeps painting after the drag finish before ink
            // is counted.
            pause(150);
            // The tool's resource entry name is the failure message, so a failing tool is named in
            // the report.
            assertTrue(a.getResources().getResourceEntryName(id), inked() > 20);
            click(R.id.recycle);
            assertEquals(0, inked());
        }
        // A single tap with the paint roller is what leaves the black that the check at (60, 200)
        // relies on.
        tool(R.id.paintroller);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
        tool(R.id.eraser);
        // Checks that the canvas view's current tool really is an Eraser, not just that the button
        // was pressed.
        assertTrue(a.canvasView.tools.get(a.canvasView.currentToolIndex) instanceof Eraser);
        // A vertical wipe at x = 160 from y = 20 to 400 must turn (160, 200) white, while (60,
        // 200), 100 px to the side, keeps the black fill.
        drag(160, 20, 160, 400);
        Bitmap b = shot();
        assertEquals(Color.WHITE, b.getPixel(160, 200));
        assertEquals(Color.BLACK, b.getPixel(60, 200));
    }

    @Test
    public void spraycanPaintsWhileHeld() {
        // Only a press, with no move or release: the spray can must lay down paint during the 300
        // ms hold on its own.
        tool(R.id.spraycan);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        pause(300);
        assertTrue(inked() > 20);
    }

    /**
     * Sends one two-pointer event to the canvas with both fingers at x = 150, placed spread px
     * above and below y = 200. Pointer 1 gets id 1 and pointer 0 keeps id 0. Example: spread 20
     * gives y = 180 and 220, 40 px apart; spread 180 gives 20 and 380, 360 px apart.
     */
    void twoFingers(int action, float spread) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[1].id = 1;
        pc[0].x = pc[1].x = 150;
        pc[0].y = 200 - spread;
        pc[1].y = 200 + spread;
        // Times, meta and button state, device, edge flags, source and flags are all zero and both
        // precisions are 1, so only the action and the coordinates carry meaning.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        a.canvasView.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool only after the view has handled it.
        e.recycle();
    }

    @Test
    public void handToolPinchZoomsIn() {
        // The scale starts at 1. The first finger lands at (150, 180), the same point as pointer 0
        // of the pinch below. The spread then grows from 40 px to 360 px, and the scale is
        // expected to end at 2.
        tool(R.id.hand);
        assertEquals(1f, a.canvasView.portal.scale, 0.01f);
        touch(MotionEvent.ACTION_DOWN, 150, 180);
        // The pointer index 1 is shifted into the action bits, so the view reads this as the
        // second pointer going down.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20);
        twoFingers(MotionEvent.ACTION_MOVE, 180);
        assertEquals(2f, a.canvasView.portal.scale, 0.01f);
    }

    @Test
    public void eachPackToolDrawsFromItsPackButton() {
        // For each pack, getLimit() is passed to tool() as the pack's button id, and getCount()
        // names the ViewGroup that holds its buttons. getCapacity() names the panel that must show
        // when the pack is chosen and must hide once one of its buttons is clicked.
        for (SessionState pack : a.toolPacks) {
            tool(pack.getLimit());
            ViewGroup holder = a.findViewById(pack.getCount());
            assertEquals(View.VISIBLE, a.findViewById(pack.getCapacity()).getVisibility());
            for (int i = 0; i < holder.getChildCount(); i++) {
                View button = holder.getChildAt(i);
                // The postcard button leads to a dialog rather than to drawing, so it is skipped
                // here and checked once after the loop.
                if (button.getId() == R.id.sendpostcard) continue;
                // The pack is reopened before each button, because clicking a button hides the
                // panel.
                tool(pack.getLimit());
                button.performClick();
                assertEquals(View.GONE, a.findViewById(pack.getCapacity()).getVisibility());
                // A press held for 50 ms comes before the drag, so tools that act on a press and
                // tools that act on movement are both exercised. Then 200 ms are left before ink
                // is counted.
                touch(MotionEvent.ACTION_DOWN, 150, 200);
                pause(50);
                drag(150, 200, 250, 300);
                pause(200);
                assertTrue(a.getResources().getResourceEntryName(button.getId()), inked() > 20);
                click(R.id.recycle);
            }
        }
        tool(R.id.postcardpack);
        click(R.id.sendpostcard);
        dialog("confirm12"); // the mailbox asks to sign in first
    }

    @Test
    public void colourBadgeAndRandomColourReachTheStroke() {
        // Picks the fourth badge (index 3). This must close the chooser, and the badge's colour
        // must then be exactly the pixel in the middle of a pencil line at y = 100.
        click(R.id.curcolor);
        assertEquals(View.VISIBLE, a.findViewById(R.id.colorscroll).getVisibility());
        View badge = ((ViewGroup) a.findViewById(R.id.colorpalette)).getChildAt(3);
        badge.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.colorscroll).getVisibility());
        // The cast only holds while the badge backgrounds are ColorDrawables.
        int colour = ((ColorDrawable) badge.getBackground()).getColor();
        tool(R.id.pencil);
        drag(50, 100, 250, 100);
        assertEquals(colour, shot().getPixel(150, 100));

        // After random colour is chosen, two multibrush strokes at y = 200 and y = 300 must differ
        // from the badge colour and from each other.
        click(R.id.curcolor);
        click(R.id.randomcolor);
        tool(R.id.multibrush);
        drag(50, 200, 250, 200);
        drag(50, 300, 250, 300);
        Bitmap b = shot();
        assertNotEquals(colour, b.getPixel(150, 200));
        assertNotEquals(b.getPixel(150, 200), b.getPixel(150, 300));
    }

    /**
     * Taps a SeekBar at a share of its track, as a down and then an up at half height. x is the
     * left padding plus share times the width inside both paddings. Example: width 300 with
     * paddings of 20 and 20 at share 0.6 gives 20 + 260 × 0.6 = 176. This needs a laid-out bar,
     * since width 0 puts every tap at the padding.
     */
    void slide(int id, float share) {
        SeekBar s = a.findViewById(id);
        float x = s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * share;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, s.getHeight() / 2f, 0);
            s.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void brushBarsSetSizeOpacityAndSoftness() {
        // The three bars sit in the colour panel, so it is opened first.
        click(R.id.curcolor);
        slide(R.id.brushsize, 0.6f);
        slide(R.id.alphachannel, 0.5f);
        slide(R.id.blurmask, 0.8f);
        // Expected values, each within 1: size 0.6 gives width 60, alpha 0.5 gives 0.5 × 255 =
        // 127.5, about 128, and softness 0.8 gives slot 80 with blurOn set.
        assertEquals(60, a.canvasView.getCurrentPaint().getStrokeWidth(), 1);
        assertEquals(128, a.canvasView.getCurrentPaint().getAlpha(), 1);
        assertEquals(80, a.canvasView.getCurrentPaint().slot, 1);
        assertTrue(a.canvasView.getCurrentPaint().blurOn);
    }

    @Test
    public void pauseButtonStopsAndRestartsAnimatedTools() {
        // One tap starts the snails. After 200 ms the pause button must be showing.
        tool(R.id.snails);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
        pause(200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pausetools).getVisibility());
        click(R.id.pausetools);
        // The 100 ms wait lets the pause settle. Two snapshots taken 400 ms apart must then be
        // equal, and after a second click the same wait must show a change.
        pause(100);
        Bitmap before = shot();
        pause(400);
        assertTrue(before.sameAs(shot()));
        click(R.id.pausetools);
        pause(400);
        assertFalse(before.sameAs(shot()));
    }

    @Test
    public void babyModeHidesTheHandUntilTheMenuIsTappedThrice() {
        // Baby mode must hide the hand tool. The first two taps on the menu leave the menu hidden;
        // only the third leaves baby mode and brings back both the menu and the hand.
        menu(R.id.babymode);
        assertTrue(a.babyMode);
        assertEquals(View.GONE, a.findViewById(R.id.hand).getVisibility());
        click(R.id.menu);
        click(R.id.menu);
        assertEquals(View.GONE, a.findViewById(R.id.menuscroll).getVisibility());
        click(R.id.menu);
        assertFalse(a.babyMode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menuscroll).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hand).getVisibility());
    }

    @Test
    public void layerButtonsChooseOrderAndBlend() {
        // Alpha blend must set both portal flags and close the layer panel. The bottom layer
        // clears both flags. The top layer sets enabled, and screenReady is not checked for it.
        click(R.id.curlayer);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerlayout).getVisibility());
        click(R.id.alphablend);
        assertTrue(a.canvasView.portal.screenReady && a.canvasView.portal.enabled);
        assertEquals(View.GONE, a.findViewById(R.id.layerlayout).getVisibility());
        click(R.id.curlayer);
        click(R.id.bottomlayer);
        assertFalse(a.canvasView.portal.screenReady || a.canvasView.portal.enabled);
        click(R.id.curlayer);
        click(R.id.toplayer);
        assertTrue(a.canvasView.portal.enabled);
    }

    @Test
    public void newCanvasTakesTheChosenSizeAndRefusesASmallOne() {
        // A width of 5 is refused: the dialog's second label shows dnewcanvas_6 and the canvas
        // stays 320 wide. The same dialog stays open and then accepts 300 × 200.
        menu(R.id.newcanvas);
        Dialog d = dialog("newcanvas");
        ((TextView) d.findViewById(R.id.sizewidth)).setText("5");
        d.findViewById(R.id.sizebtnok).performClick();
        assertEquals(a.getString(R.string.dnewcanvas_6), ((TextView) d.findViewById(R.id.sizelabel2)).getText().toString());
        assertEquals(320, a.canvasView.getFrontWidth());
        ((TextView) d.findViewById(R.id.sizewidth)).setText("300");
        ((TextView) d.findViewById(R.id.sizeheight)).setText("200");
        d.findViewById(R.id.sizebtnok).performClick();
        assertEquals(300, a.canvasView.getFrontWidth());
        assertEquals(200, a.canvasView.getFrontHeight());
    }

    @Test
    public void settingsHideTheBinSwapSidesAndOpenNotificationSettings() {
        // The bin shows by default. The two checkboxes are changed before OK, so both preference
        // writes and both effects are checked after one confirmation.
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycle).getVisibility());
        menu(R.id.settings);
        Dialog d = dialog("Settings");
        ((CheckBox) d.findViewById(R.id.settingshowbin)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.settinglefty)).setChecked(true);
        d.findViewById(R.id.setbtnok).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.recycle).getVisibility());
        assertFalse(a.canvasPrefs.prefs.getBoolean("ShowRecycleBin", true));
        assertTrue(a.canvasPrefs.prefs.getBoolean("Lefty", false));
        // Lets the relayout run before comparing positions. With lefty on, the tool button must
        // sit to the right of the colour button.
        ShadowLooper.idleMainLooper();
        assertTrue(a.findViewById(R.id.curtool).getLeft() > a.findViewById(R.id.curcolor).getLeft());
        menu(R.id.settings);
        // The notification button must start an activity with the system's app notification
        // settings action.
        dialog("Settings").findViewById(R.id.settingsnotify).performClick();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                Shadows.shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void stateSurvivesRecreateAndBackOnlyClosesTheMenu() {
        // A controller of its own is built because recreate() needs it, and the activity field is
        // switched to its activity so the inherited helpers act on it.
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        tool(R.id.paintroller);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
        // The pixel is recorded before the recreation. The spray can is only selected, never used,
        // so that the current tool id can show it survived.
        int drawn = shot().getPixel(150, 200);
        tool(R.id.spraycan);
        // recreate() returns a new activity, and the field must follow it. Idling lets the
        // restored drawing settle before it is read.
        a = c.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(drawn, shot().getPixel(150, 200));
        assertEquals(R.id.spraycan, a.curToolId);
        click(R.id.menu);
        // With the menu open, back must only close it and must not finish the activity.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.menuscroll).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aboutBoxButtonsHandOnToMailAndWeb() {
        // Each button below must hand an intent to another app. Mail buttons carry a single
        // recipient in EXTRA_EMAIL, and page buttons carry a URL whose data string holds the
        // expected path.
        otherAppsInstalled(a);
        menu(R.id.about);
        dialog("About").findViewById(R.id.aboutbtnsupport).performClick();
        assertEquals("support@appmaker.example", chosen(a).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        menu(R.id.about);
        dialog("About").findViewById(R.id.aboutbtnbilling).performClick();
        assertEquals("billing@appmaker.example", chosen(a).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        int[] pages = {R.id.aboutbtntos, R.id.aboutbtnprivacy, R.id.aboutbtnsite};
        String[] urls = {"terms-of-service", "privacy-policy", "about-drawportal"};
        for (int i = 0; i < pages.length; i++) {
            menu(R.id.about);
            dialog("About").findViewById(pages[i]).performClick();
            assertTrue(chosen(a).getDataString().contains(urls[i]));
        }
        menu(R.id.share);
        dialog("Share").findViewById(R.id.shareyoutube).performClick();
        assertTrue(chosen(a).getDataString().startsWith("https://www.youtube.com/"));
        menu(R.id.about);
        dialog("About").findViewById(R.id.aboutbtnrep).performClick();
        // The report button must set logsSent and then show a message dialog.
        assertTrue(a.logsSent);
        dialog("message");
    }

    @Test
    public void tutorialRunsToItsEndOrStopsAtExit() {
        menu(R.id.about);
        // Starting the tutorial shows the exit button.
        dialog("About").findViewById(R.id.showtutorial).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.exit).getVisibility());
        // Idles in 5 s steps, at most 100 times (500 s in all), until the tutorial clears its
        // iterator at the end.
        for (int i = 0; i < 100 && a.tutorialIterator != null; i++) ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(a.tutorialIterator);
        assertEquals(View.GONE, a.findViewById(R.id.exit).getVisibility());
        // At the end a showtutorial dialog appears, and its OK must restart the tutorial within 10
        // s. Exit must then stop it at once and hide itself.
        dialog("showtutorial").findViewById(R.id.tutbtnok).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(a.tutorialIterator);
        click(R.id.exit);
        assertNull(a.tutorialIterator);
        assertEquals(View.GONE, a.findViewById(R.id.exit).getVisibility());
    }
}
