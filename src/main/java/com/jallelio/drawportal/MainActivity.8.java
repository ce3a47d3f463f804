/*
 * Walks the user through the drawing screen as a timed chain of steps, started from onOkClicked.
 * That method saves whether the walkthrough should appear again and resets tool tips, any visible
 * toast and the toolbar. It then fills pendingRunnables with 58 Runnables and posts the first one
 * through handler. Every step first calls postNextRunnable with the activity and a delay, and does
 * its own work only if that returns true. That work is to pass one tutorial string to showToast or
 * saveImage, often after opening or closing a panel. Steps depend on earlier ones, because some
 * show views that later steps hide again.
 */
package com.jallelio.drawportal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import b.b.k.h_2;
import b.m.a.j;

import c.a.a.a.k;
import c.c.e.o.d_2;
import app.drawing.ServiceCallbacks;
import app.drawing.AccountManager;
import app.drawing.ChatList;
import app.dialogs.ConfirmDialog;
import app.dialogs.CrashReportDialog;
import app.dialogs.InviteDialog;
import app.dialogs.LoginDialog;
import app.dialogs.MailboxDialog;
import app.dialogs.MessageDialog2;
import app.dialogs.NewCanvasDialog;
import app.dialogs.NickDialog;
import app.dialogs.OpenFileDialog;
import app.dialogs.PurchaseDialog;
import app.dialogs.SaveFileDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.ShareDialog;
import app.dialogs.FindFriendDialog;
import app.dialogs.NotifyDialog;
import app.dialogs.TutorialDialog;
import app.dialogs.AboutDialog;
import app.dialogs.AcceptDialog;
import app.dialogs.NewContactDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the listener for the dialogs and services named in its implements list, so their
 * callbacks, onOkClicked among them, run on this activity with direct access to its fields and
 * handler.
 */
public class MainActivity extends h_2
        implements NewCanvasDialog.NewCanvasListener, SaveFileDialog.SaveListener, InviteDialog.InviteListener, LoginDialog.LoginListener,
        AcceptDialog.AcceptListener, NickDialog.NickListener, ServiceCallbacks, CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k,
        PurchaseDialog.PurchaseListener, OpenFileDialog.OpenListener, ShareDialog.ShareListener, SettingsDialog.SettingsListener,
        AboutDialog.AboutListener, CrashReportDialog.CrashReportListener, TutorialDialog.TutorialListener, NotifyDialog.NotifyListener,
        MailboxDialog.MailboxListener, MessageDialog2.MessageListener, NewContactDialog.NewContactListener, FindFriendDialog.FindFriendListener {

    public final Handler handler = new Handler();  // handler for running tasks on UI thread

    public d_2 logger = d_2.b();
    /**
     * Holds the prefs object that onOkClicked edits to store the ShowTutorial flag; it must be set
     * before the tutorial starts, because that method dereferences it straight away.
     */
    public CanvasPrefs canvasPrefs;
    public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
    /**
     * Brush size shared between the size SeekBar and the brush preview; the tutorial step that
     * sets the bar to 50 also writes 50 here before drawing the preview, so the two agree.
     */
    public int brushSize;
    public int curToolId;
    public int canvasWidth;
    public int canvasHeight;
    public int colorIndex;
    /**
     * Set to true by the tutorial step that reveals the menu scroll view; nothing in onOkClicked
     * sets it back to false.
     */
    public boolean active;
    public boolean connected;

    public String activeBackend;
    /**
     * Overwritten in onOkClicked with whatever isCounterReset held at that moment.
     */
    public boolean configLoaded;

    /**
     * Pixel height that is halved and added into the vertical offset py of centered tutorial
     * popups; for example, a height of 100 contributes 50.
     */
    public int bannerHeight;

    public AccountManager firebaseService;
    public boolean serviceBound;

    public ChatList chatAdapter;
    /**
     * onOkClicked cancels this toast before the tutorial starts, so an earlier message cannot
     * overlap the first step.
     */
    public Toast toast;               // we only want one floating toast
    /**
     * Read once and then cleared by onOkClicked, so a second call copies false into configLoaded.
     */
    public boolean isCounterReset;

    /**
     * Created from pendingRunnables only after the list is full; adding to the list after that
     * would make this ArrayList iterator throw ConcurrentModificationException on its next use.
     */
    public Iterator<Runnable> tutorialIterator;  // we use this to iterate through the tutorial runnable list
    public ArrayList<Runnable> pendingRunnables;   // the tutorial steps, in order

    /**
     * Receives the tool-tip, brush, portal-offset and network-session calls made by the tutorial
     * steps.
     */
    public CanvasView canvasView;
    public ContactList.Contact selectedContact;


    /**
     * Starts the tutorial. dontShow decides the stored ShowTutorial flag, and the method returns
     * right after posting the first step, so every step runs later on the handler's looper thread,
     * never inside this call.
     */
    @Override
    public void onOkClicked(final boolean dontShow) {

        logger.c("Main - onShowTutorial");
        analytics.a("event_start_tut", null);

        // convert 60dp to pixels, used as the offset of popups that are not centered
        final int dy = (int) (60 * getResources().getDisplayMetrics().density);

        SharedPreferences.Editor editor = canvasPrefs.prefs.edit();
        // Stores the inverse of dontShow: true saves false, so the preference reads as whether to
        // show the walkthrough again; commit writes synchronously before the steps are built.
        editor.putBoolean("ShowTutorial", !dontShow);
        editor.commit();
        // The value is copied before isCounterReset is cleared; swapping the two lines would leave
        // configLoaded always false.
        configLoaded = isCounterReset;
        isCounterReset = false;

        canvasView.setToolTips(false);      // we don't want tool tips

        if (toast != null) { // cancel any visible toast
            toast.cancel();
        }

        // setupToolbar runs here and again in several later steps, to bring the toolbar back to
        // one layout between sections.
        setupToolbar();
        showViewById(R.id.exit);

        // The initial capacity of 50 is below the 58 steps added below; ArrayList grows by itself,
        // so this only sizes the first allocation.
        pendingRunnables = new ArrayList<>(50);

        // Every step has the same shape: postNextRunnable is called first with this activity and a
        // delay in milliseconds, and the step's own work runs only if it returns true, so a false
        // return skips that step's popup and view changes.
        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // saveImage takes the tutorial text with Gravity.CENTER and LENGTH_LONG but no
                    // x or y offset, whereas showToast also takes x and y offsets.
                    saveImage(getString(R.string.tut1), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    saveImage(getString(R.string.tut2), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // Offset (0, dy) from top-start: at display density 2.0, dy is 60 * 2.0 = 120
                    // px, so this popup sits 120 px below the top edge with no horizontal shift.
                    showToast(getString(R.string.tut3), Gravity.START | Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // The menu scroll view is shown here because later steps scroll it; active is
                    // set to true in the same step.
                    showView(MainActivity.this, R.id.menuscroll);
                    active = true;
                    // Offset (dy, dy) moves this popup right by the same amount as down, for
                    // example 120 px each at density 2.0, unlike the (0, dy) used for tut3.
                    showToast(getString(R.string.tut4), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // Steps tut5 through tut14 all use this same (dy, dy) top-start placement;
                    // only the text changes.
                    showToast(getString(R.string.tut5), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut5_2), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut6), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut6_2), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut6_3), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // scroll the menu
                    View v = findViewById(R.id.menuscroll);
                    // menuscroll may be a vertical ScrollView or a HorizontalScrollView, so the
                    // check picks the matching fullScroll direction: down for the vertical case,
                    // right for the horizontal one.
                    if (v instanceof ScrollView) {
                        ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
                    } else {
                        ((HorizontalScrollView) v).fullScroll(View.FOCUS_RIGHT);
                    }

                    showToast(getString(R.string.tut7), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);
                }
            }
        });

        // vertical offset of centered popups: half the portal offset plus half the banner height, raised by 1.5 * dy
        final int py = canvasView.getPortalOffset().y/2 + (bannerHeight/2) - (int) (dy*1.5f);

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut8), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut9), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut10), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut11), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut12), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut13), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut14), Gravity.START | Gravity.TOP, dy, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // setupToolbar resets the toolbar first, then showAndHide is given toolscroll
                    // and curtool in that order; the tut18 step swaps the order and the tut20 step
                    // brings it back.
                    setupToolbar();

                    showAndHide(R.id.toolscroll, R.id.curtool);

                    // py is a final local computed once, when onOkClicked runs, and captured by
                    // the Runnables. With portal offset y 400, bannerHeight 100 and dy 120, it is
                    // 400/2 + 100/2 - 180 = 70. Integer division truncates, so y 401 gives the
                    // same 200.
                    showToast(getString(R.string.tut15), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    // scroll the tools
                    View v = findViewById(R.id.toolscroll);

                    // For the tool list, the horizontal case scrolls to the left end with
                    // FOCUS_LEFT, the opposite end from the menu scroll.
                    if (v instanceof ScrollView) {
                        ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
                    } else {
                        ((HorizontalScrollView) v).fullScroll(View.FOCUS_LEFT);
                    }

                    // tut15 through tut24 share this placement: centered and shifted vertically by
                    // py.
                    showToast(getString(R.string.tut16), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut17), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // pausetoolsfake is shown for tut18 and tut19 and hidden again in the tut20
                    // step; if that step's work were skipped, the view would stay visible.
                    showView(MainActivity.this, R.id.pausetoolsfake);
                    showAndHide(R.id.curtool, R.id.toolscroll);

                    showToast(getString(R.string.tut18), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut19), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // Undoes both changes made in the tut18 step: it hides pausetoolsfake and
                    // passes toolscroll and curtool back in their first order.
                    hideView(MainActivity.this, R.id.pausetoolsfake);
                    showAndHide(R.id.toolscroll, R.id.curtool);

                    showToast(getString(R.string.tut20), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    setupToolbar();
                    // clipart1scroll takes the place toolscroll had, after setupToolbar resets the
                    // toolbar.
                    showAndHide(R.id.clipart1scroll, R.id.curtool);

                    showToast(getString(R.string.tut21), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut22), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut23), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut24), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    setupToolbar();
                    // The color panel opens on a freshly reset toolbar, ready for the brush
                    // settings changed in the next step.
                    showColorPanel(MainActivity.this);

                    saveImage(getString(R.string.tut25), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // Both SeekBars and the canvas get the same values, 50 for size and 25 for
                    // softness, so the controls match what the canvas draws; brushSize is assigned
                    // before drawBrushPreview because its value is that call's argument.
                    SeekBar bar = (SeekBar) findViewById(R.id.brushsize);
                    bar.setProgress(50);
                    brushSize = 50;
                    bar = (SeekBar) findViewById(R.id.blurmask); // set softness
                    bar.setProgress(25);

                    canvasView.setBrushSize(50);
                    canvasView.setBrushSoftness(25);

                    canvasView.drawBrushPreview(((ImageView) findViewById(R.id.curcolor)), brushSize);

                    saveImage(getString(R.string.tut26), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    saveImage(getString(R.string.tut27), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    saveImage(getString(R.string.tut28), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    saveImage(getString(R.string.tut29), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    saveImage(getString(R.string.tut30), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    saveImage(getString(R.string.tut31), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    saveImage(getString(R.string.tut32), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    saveImage(getString(R.string.tut33), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    setupToolbar();
                    // END|TOP with (0, dy) puts these popups in the top-end corner, dy pixels
                    // down.
                    showToast(getString(R.string.tut34), Gravity.END|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut35), Gravity.END|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    // CENTER_HORIZONTAL|TOP keeps these popups centered across the width, dy
                    // pixels below the top.
                    showToast(getString(R.string.tut36), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut37), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    setupToolbar();

                    // adjustMenus runs between the two setNetworkSession calls, so it sees the
                    // session flags set to true. The canvas is then set back to false with no
                    // further adjustMenus call until the tut52 step, and undo is hidden.
                    canvasView.setNetworkSession(true, true, "");
                    adjustMenus();

                    canvasView.setNetworkSession(false, false, "");

                    hideView(MainActivity.this, R.id.undo);

                    saveImage(getString(R.string.tut38), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    showToast(getString(R.string.tut39), Gravity.END | Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                // This is the only step with a 1000 ms delay; it and the next step both call
                // showAndHide with layerlayout first and curlayer second.
                if (postNextRunnable(MainActivity.this, 1000)) {

                    showAndHide(R.id.layerlayout, R.id.curlayer);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showAndHide(R.id.layerlayout, R.id.curlayer); // show layers

                    showToast(getString(R.string.tut40), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut41), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut42), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut43), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut44), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut45), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut46), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut47), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, dy, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    // Reverses the argument order used in the layer steps and shows undo again,
                    // the view hidden in the tut38 step.
                    showAndHide(R.id.curlayer, R.id.layerlayout);
                    showView(MainActivity.this, R.id.undo);

                    // START|CENTER_VERTICAL with (dy, py) shifts this popup right by dy and off
                    // the vertical middle by py.
                    showToast(getString(R.string.tut48), Gravity.START | Gravity.CENTER_VERTICAL, dy, py, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    // openChatBox in this step is paired with hideChat two steps later.
                    openChatBox(MainActivity.this);

                    showToast(getString(R.string.tut49), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {

                    showToast(getString(R.string.tut50), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // getCurrentFocus can return null when no view has focus, so the keyboard is
                    // hidden only when a focused view can supply a window token.
                    View v = getCurrentFocus();

                    // close the keyboard
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    hideChat();

                    showToast(getString(R.string.tut51), Gravity.CENTER, 0, py, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // Reached near the end of the list; it pairs with the call at the start of
                    // onOkClicked that passes event_start_tut.
                    analytics.a("event_finish_tut", null);

                    setupToolbar();
                    // setupToolbar and adjustMenus run again here, now that the tut38 step has set
                    // the canvas network session back to false.
                    adjustMenus();

                    saveImage(getString(R.string.tut52), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (postNextRunnable(MainActivity.this, 4000)) {
                    saveImage(getString(R.string.tut53), Gravity.CENTER, Toast.LENGTH_LONG);

                }
            }
        });

        pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                // The last step still calls postNextRunnable first, like every other step, before
                // it builds the dialog.
                if (postNextRunnable(MainActivity.this, 4000)) {
                    // don't show the dialog twice
                    j fm = r1();
                    // The lookup uses the same showtutorial tag that is passed when the dialog is
                    // added below, so a dialog added by an earlier run of this step is found and
                    // no second one is built.
                    if (fm.b("showtutorial") != null) {
                        return;
                    }

                    String message = getString(R.string.tut54);

                    TutorialDialog dialog = new TutorialDialog();
                    Bundle bundle = new Bundle();
                    // The title is a fixed literal while the message comes from string resources,
                    // so only the message follows the device language.
                    bundle.putString("title", "Show Tutorial");
                    bundle.putString("message", message);
                    dialog.f0(bundle);
                    dialog.p0(fm, "showtutorial");
                }
            }
        });

        // start with the first tutorial step
        tutorialIterator = pendingRunnables.iterator();
        // post puts the first step on the handler's queue instead of running it now, so it runs
        // after onOkClicked returns; the iterator has already returned that step, so its next
        // element is the second step.
        handler.post(tutorialIterator.next());
    }
}
