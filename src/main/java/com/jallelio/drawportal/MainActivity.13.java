/*
 * Runs the main drawing screen and ties the canvas view, the account layer built on Firebase, the
 * socket service, billing, app updates and push messages to the activity lifecycle. onResume
 * restarts the canvas renderer and tools, registers the message receiver, and restarts the account
 * listeners and workers. It then replays work held back while paused: a queued dialog, a pending
 * purchase update, an install prompt, the tutorial and the pack buttons. onPause undoes those
 * steps and records session usage metrics, and onDestroy frees the canvas bitmaps and unbinds the
 * socket service. onResume and onPause must stay paired, since each relies on what the other
 * registered or started.
 */
package com.jallelio.drawportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.dialogs.AboutDialog;
import app.dialogs.AcceptDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.CrashReportDialog;
import app.dialogs.FindFriendDialog;
import app.dialogs.InviteDialog;
import app.dialogs.LoginDialog;
import app.dialogs.MailboxDialog;
import app.dialogs.MessageDialog2;
import app.dialogs.NewCanvasDialog;
import app.dialogs.NewContactDialog;
import app.dialogs.NickDialog;
import app.dialogs.NotifyDialog;
import app.dialogs.OpenFileDialog;
import app.dialogs.PurchaseDialog;
import app.dialogs.SaveFileDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.ShareDialog;
import app.dialogs.TutorialDialog;

import app.drawing.AccountManager;
import app.drawing.BaseWorker;
import app.drawing.BoardState;
import app.drawing.ChatList;
import app.drawing.DrawTool2;
import app.drawing.ListenerRegistry;
import app.drawing.ServiceCallbacks;
import app.drawing.SoundPlayer;

import b.b.k.h_2;

import c.a.a.a.k;
import c.c.e.o.d_2;

import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener,
                                                 SaveFileDialog.SaveListener,
                                                 InviteDialog.InviteListener,
                                                 LoginDialog.LoginListener,
                                                 AcceptDialog.AcceptListener,
                                                 NickDialog.NickListener,
                                                 ServiceCallbacks,
                                                 CanvasView.MainCallbacks,
                                                 ConfirmDialog.ConfirmListener,
                                                 k,
                                                 PurchaseDialog.PurchaseListener,
                                                 OpenFileDialog.OpenListener,
                                                 ShareDialog.ShareListener,
                                                 SettingsDialog.SettingsListener,
                                                 AboutDialog.AboutListener,
                                                 CrashReportDialog.CrashReportListener,
                                                 TutorialDialog.TutorialListener,
                                                 NotifyDialog.NotifyListener ,
                                                 MailboxDialog.MailboxListener,
                                                 MessageDialog2.MessageListener,
                                                 NewContactDialog.NewContactListener,
                                                 FindFriendDialog.FindFriendListener {
    ///////////////////////////////////////////////////////////////////////
    ///////////////////// CONSTANTS

    private static final int DIALOG_NEW = 1;
    // Values of dialogFlow that onResume turns into a dialog; 0 means nothing is queued, and
    // onResume resets to 0 before showing so each request is shown once.
    private static final int DIALOG_OPEN = 2;
    private static final int DIALOG_INVITE = 3;

    // Request codes that onRequestPermissionsResult maps back to the action that asked for disk
    // permission.
    private static final int REQUEST_SAVE = 256;
    private static final int REQUEST_EXPORT = 255;
    private static final int REQUEST_DISK_ACCESS = 254;

    // Fallbacks for the limits checked in onResume, used when the remote config value is zero or
    // negative; for example "mv" = 0 passes 25 to checkMinVersion.
    private static final long MIN_VERSION = 25L;
    private static final long MAX_VERSION = 33L;
    // Fallback package and source names passed to checkPackageAndSource when the remote config
    // strings "pckg" or "src" are empty.
    private static final String CONTACT_PACKAGE = "com.jallelio.drawportal";
    private static final String CONTACT_SOURCE = "com.android.vending";

    ///////////////////////////////////////////////////////////////////////
    ///////////////////// MEMBERS

    ////// canvas
        // The view the drawing is shown in.
    public CanvasView canvasView;

    ////// class members
        // Receives FCM broadcasts while resumed.
    public BroadcastReceiver broadcastReceiver;
        // Service to control all network activity.
    public CanvasSocketService socketService;
        // Settings for the canvas
    public CanvasPrefs canvasPrefs;
        // Firebase service drives all the networking and backend stuff
    public AccountManager firebaseService;
        // What backend to use.
    public String activeBackend;
        // Manages updates for current app
    public c.c.b.d.a.a.a_2 appUpdateInfo;
    // appUpdateManager is needed whenever updateListener is set, since onResume registers the
    // listener with it and onPause unregisters it.
    public c.c.b.d.a.a.b_2 appUpdateManager;
    public c.c.b.d.a.d.b_2 updateListener;
    // Set once the install prompt has been shown, so later resumes of this activity instance don't
    // show it again.
    public boolean showedUpdate = false;
        // Handler to delay things.
    public final Handler handler = new Handler();
    // Read in onResume for the version limits, the package and source names and the "discon" and
    // "ac" flags.
    public c.c.e.f0.g_2 remoteConfig;
    public c.a.a.a.d_2 billingClient;
    // Pack keys whose buttons onResume makes visible when the "ac" flag is on.
    public List<String> allPackIds = new ArrayList<>();
    public c.c.b.b.a.h_2 adManager;
    public boolean dialogShown;
    public int pendingCount;
    public List<c.a.a.a.l> pendingContacts = new ArrayList<>();
        // Purchase update that arrived while paused.
    public c.a.a.a.h_2 contactAdapter;
    // Held together with contactAdapter and handed to handlePurchaseUpdates on the next onResume,
    // then both are cleared.
    public List<c.a.a.a.j> contactItems;
    public boolean canAcceptLinks;
    public boolean hasFlagB;
    public boolean invitesDisabled;
    public ContactList contactList;
    public ChatList chatHandler;
    public SoundPlayer soundPlayer;
    public BoardState boardState;


        // Identifies all the buttons that could be made.
    public Map<String,Integer> buttonIds = new HashMap<>();

    // The file that a REQUEST_SAVE permission grant saves again; if it is null a grant does
    // nothing.
    public String curFile;
        // Handles requests to display dialogs
    public int dialogFlow;
    public int colorIndex;

    ////// internal stuff
    public boolean serviceBound;
    // When set, the next onResume offers the tutorial dialog once; otherwise onResume runs the
    // next step of tutorialIterator, if any, one second later.
    public boolean showTutorial;
    public Iterator<Runnable> tutorialIterator;
    public int curToolId;
    public boolean allowPrompt;
    public boolean allowDownload;
    // Read by asynchronous callbacks such as the crash report check, which may finish after the
    // activity has paused.
    public boolean isResumed;
    public boolean hasEmailSignIn;
    public int launchCounter;
    public d_2 logger = d_2.b();

    // Handles the two app broadcasts that onResume subscribes to; it is a new instance on each
    // resume and is unregistered in onPause.
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // A new messaging token is written to users/<userId>/fcmtok, but only when the account
            // is authenticated and the token is non-empty.
            if(action.equals("com.jallelio.drawportal.onNewToken")){
                final Bundle extras = intent.getExtras();
                if(extras == null) return;
                final String token = extras.getString("FCMtoken");
                if(firebaseService != null && firebaseService.isAuthenticated() && token != null && !token.isEmpty()) {
                    AccountManager.getDatabase().b("users").j(firebaseService.userId)
                            .j("fcmtok").m(token);
                }
            }else if(action.equals("com.jallelio.drawportal.onMessageReceived")){
                    // Forward the message as a new intent
                forwardNewIntent(MainActivity.this, intent);
                // Act on it
                handleFcmAction();
            }
        }
    }

    ///////////////////// CLASS METHODS

    @Override
    public void onDestroy() {
        // Teardown order: ads and billing first, then the account service is shut down and
        // detached, then the canvas, and last the socket service.
        logger.c("Main - onDestroy");
        if(adManager != null) adManager.a();
        adManager = null;
        if(billingClient != null) billingClient.a();
        handler.removeCallbacksAndMessages(null);
        firebaseService.shutdown();
        firebaseService.attach(null,null);
        firebaseService = null;
        // Release the canvas and its bitmaps.
        final CanvasView view = canvasView;
        // The renderer is released before the bitmaps it may draw from are recycled.
        view.logger.c("CanvasView Destroy ");
        view.renderer.release();
        view.renderer = null;
        // All three canvas locks are held, stateLock and tools in the same order onPause and
        // onResume take them, so no other holder of these locks can touch the bitmaps while they
        // are recycled and set to null.
        synchronized (view.stateLock) {
            synchronized (view.tools) {
                synchronized (view.bitmapLock) {
                    if (view.drawBitmap != null) {
                        view.drawBitmap.recycle();
                    }
                    view.drawBitmap = null;
                    view.drawCanvas = null;
                    if (view.backBitmap != null) {
                        view.backBitmap.recycle();
                    }
                    view.backBitmap = null;
                    view.backCanvas = null;
                    if (view.overlayBitmap != null) {
                        view.overlayBitmap.recycle();
                    }
                    view.overlayBitmap = null;
                    view.overlayCanvas = null;
                    // Clears the painter's targets so it keeps no references to the recycled
                    // bitmaps.
                    view.strokePainter.setTargets(null, null, null);
                }
            }
        }
        canvasView.setCallbacks(null);
        canvasView = null;
        // serviceBound is cleared before unbinding, and unbindService runs only after any thread
        // holding socketService.lock has let it go.
        if(serviceBound){
            serviceBound = false;
            if(socketService != null) {
                // Wait until the service's lock is free.
                synchronized (socketService.lock) {}
            }
            if(serviceConnection != null) {
                unbindService(serviceConnection);
            }
        }
        socketService = null;
        serviceConnection = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.c("Main - onNewIntent");
        catchDynaLink(intent);
        handleEmailSignInLink(intent);
        checkFcmMessage(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so callbacks that complete during or after the pause see the activity as
        // not resumed.
        isResumed = false;
        logger.a.d("isResumed", Boolean.toString(isResumed));
        logger.c("Main - onPause");
        if(adManager != null) adManager.c();
        // Unregister broadcast receiver
        unregisterReceiver(broadcastReceiver);
        // Cancels every pending delayed task on the activity handler, including queued tutorial
        // steps.
        handler.removeCallbacksAndMessages(null);
        // Pause the canvas and its tools.
        final CanvasView view = canvasView;
        view.logger.c("CanvasView Pause ");
        view.renderer.pause();
        synchronized (view.stateLock) {
            synchronized (view.tools) {
                for (DrawTool2 tool : view.tools) {
                    tool.pause();
                }
            }
        }
        chatHandler.releaseAll();
        // Pause the firebase service.
        firebaseService.logger.c("CFS - Pause");
        firebaseService.resumed = false;
        // Session length in minutes since onResume set resumeTime: for example 90,000 ms gives
        // 90000 / 1000 / 60 = 1.5 before minuteRounder is applied.
        final float minSb = (float) firebaseService.minuteRounder.round(
                (System.currentTimeMillis() - firebaseService.resumeTime) / 1000.0F / 60.0F);
        firebaseService.logger.a.d("CFSmMin", Float.toString(minSb));
        final ServiceCallbacks service = firebaseService.serviceCallbacks;
        if(firebaseService.userId != null) {
            if (service != null) {
                // Record the data usage of this session.
                if (service.isReady()) {
                    firebaseService.metrics.KBsub = (float) (firebaseService.storeBytes.get()+firebaseService.realtimeBytes.get()) / 1000f;
                    firebaseService.metrics.KBRTs = (float) firebaseService.realtimeBytes.get() / 1000f;
                    firebaseService.metrics.minSb = minSb;
                    firebaseService.metrics.minAd = 0;
                    firebaseService.metrics.KBads = 0;
                } else {
                    firebaseService.metrics.KBads = (float) (firebaseService.storeBytes.get()+firebaseService.realtimeBytes.get()) / 1000f;
                    firebaseService.metrics.KBRTa = (float) firebaseService.realtimeBytes.get() / 1000f;
                    firebaseService.metrics.minAd = minSb;
                    firebaseService.metrics.minSb = 0;
                    firebaseService.metrics.KBsub = 0;
                }
                firebaseService.serviceCallbacks.saveMetrics(firebaseService.metrics, firebaseService.userId, false);
            }
        }
        // Sync is stopped and the auth listener removed so no backend callbacks arrive while
        // paused; onResume starts both again.
        firebaseService.stopSync();
        if (firebaseService.authStateListener != null) {
            firebaseService.logger.c("CFS - RemoveAuthStateListener");
            firebaseService.auth.d.remove(firebaseService.authStateListener);
        }
        final ListenerRegistry listeners = firebaseService.listeners;
        listeners.logger.c("Listeners - Pause");
        // running is cleared before the entries stop, and the registry handler's pending tasks are
        // dropped so no periodic task fires while paused.
        listeners.running = false;
        listeners.handler.removeCallbacksAndMessages(null);
        for (ListenerRegistry.Entry entry : listeners.entries.values()) {
            entry.stop();
        }
        firebaseService.handler.removeCallbacksAndMessages(null);
        final BaseWorker primaryWorker = firebaseService.primaryWorker;
        if (primaryWorker != null) {
            primaryWorker.pause();
        }
        final BaseWorker secondaryWorker = firebaseService.secondaryWorker;
        if (secondaryWorker != null) {
            secondaryWorker.pause();
        }
        if(updateListener != null){
            // Unregisters the update listener that onResume registered with appUpdateManager.
            appUpdateManager.e(updateListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only the first permission in the result is checked; a denial shows the same message
        // whatever the request code.
        if (grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            logger.a.d("diskpermission", Boolean.toString(true));
            // Resume the action that needed the permission.
            switch (requestCode) {
                case REQUEST_EXPORT:
                    onGallery();
                    break;
                case REQUEST_SAVE:
                    // The retry reuses the prompt and download choices stored from the save that
                    // asked for permission.
                    if (curFile != null) onSave(curFile, true, allowPrompt, allowDownload);
                    break;
                case REQUEST_DISK_ACCESS:
                    onDiskAccess(true);
                    break;
            }
        } else {
            logger.a.d("diskpermission", Boolean.toString(false));
            showMessage2(getString(R.string.main_37));
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        logger.c("Main - onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.c("Main - onResume");
        isResumed = true;
        logger.a.d("isResumed", Boolean.toString(isResumed));
        if(adManager != null) {
            adManager.d();
        }
        // Set up intent filter to receive messages from the messaging service.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jallelio.drawportal.onMessageReceived");
        filter.addAction("com.jallelio.drawportal.onNewToken");
        broadcastReceiver = new MessageReceiver();
        // On API 33 and above the receiver must be registered with an export flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
        // Resume the canvas and reselect the current tool.
        final CanvasView view = canvasView;
        view.logger.c("CanvasView Resume ");
        view.renderer.resume();
        synchronized (view.stateLock) {
            synchronized (view.tools) {
                for (DrawTool2 tool : view.tools) {
                    tool.resume();
                }
                // selectedTool is bounds-checked because the tool list can be empty or smaller
                // than the stored index.
                if (view.tools.size() > 0 && view.selectedTool < view.tools.size() && view.selectedTool >= 0) {
                    view.tools.get(view.selectedTool).setSelected(true);
                }
            }
        }
        // Resume the firebase service.
        firebaseService.logger.c("CFS - Resume");
        // A user object without authentication is only logged as an error; resume still goes on.
        if (firebaseService.user != null && !firebaseService.isAuthenticated()) {
            Log.e("FIREBASESERVICE", "CFS - Resume - WEIRD auth state.");
            firebaseService.logger.d(new Utils.AuthMissingException("CFSResume - mUser present but no auth."));
        }
        // An authenticated user whose record isn't loaded yet is loaded again, since the earlier
        // load may not have finished before a pause.
        if (firebaseService.isAuthenticated() && !firebaseService.user.loaded && firebaseService.userKey != null) {
            firebaseService.loadUser();
        }
        // Restart listeners, honouring the time left on periodic ones.
        final ListenerRegistry listeners = firebaseService.listeners;
        listeners.logger.c("Listeners - Start");
        for (ListenerRegistry.Entry entry : listeners.entries.values()) {
            // A periodic entry that isn't active picks up its remaining time instead of
            // restarting. Example: interval 60,000 ms, last run 45,000 ms ago, so the task is
            // posted with a 15,000 ms delay and the entry started. If the interval has fully
            // passed, the task is posted at once and start() is skipped for that entry.
            if (entry.getInterval() > 0L && !entry.isActive()) {
                final long elapsed = System.currentTimeMillis() - entry.getLastTime();
                if (elapsed >= entry.getInterval()) {
                    listeners.handler.post(entry.getTask());
                    continue;
                }
                listeners.logger.c(entry.getName() + " has " + (entry.getInterval() - elapsed) + " ms left");
                listeners.handler.postDelayed(entry.getTask(), entry.getInterval() - elapsed);
                entry.start();
                continue;
            }
            entry.start();
        }
        // running is set only after every entry has been restarted.
        listeners.running = true;
        firebaseService.startSync();
        // The listener is removed before it is added, so a repeated resume doesn't register it a
        // second time.
        if (firebaseService.authStateListener != null) {
            firebaseService.logger.c("CFS - RemoveAuthStateListener");
            firebaseService.auth.d.remove(firebaseService.authStateListener);
        }
        if (firebaseService.authStateListener != null) {
            firebaseService.logger.c("CFS - SetAuthStateListener");
            final FirebaseAuth auth = firebaseService.auth;
            final FirebaseAuth.a_2 listener = firebaseService.authStateListener;
            auth.d.add(listener);
            final c.c.e.m.a0.d0 authHandler = auth.n;
            authHandler.d.post(new c.c.e.m.p0(auth, listener));
        }
        final BaseWorker primaryWorker = firebaseService.primaryWorker;
        if (primaryWorker != null) {
            primaryWorker.resume();
        }
        final BaseWorker secondaryWorker = firebaseService.secondaryWorker;
        if (secondaryWorker != null) {
            secondaryWorker.resume();
        }
        // resumeTime is the starting point onPause uses for the session minute count.
        firebaseService.resumeTime = System.currentTimeMillis();
        firebaseService.lastActivity = System.currentTimeMillis();
        if (firebaseService.isAuthenticated() && firebaseService.needsSubscriptionCheck()) {
            final ServiceCallbacks service = firebaseService.serviceCallbacks;
            if (service != null) {
                service.refreshSubscription();
            }
        }
        // If invites are off, the return below ends onResume early, so the version and source
        // checks, the pending purchase, the update prompt, crash and tutorial dialogs, messaging
        // and pack buttons are skipped on this resume.
        switch(dialogFlow){
            case DIALOG_NEW:
                setDialogFlow(0);
                showNewCanvasDialog();
                break;
            case DIALOG_OPEN:
                setDialogFlow(0);
                showOpenFileDialog();
                break;
            case DIALOG_INVITE:
                setDialogFlow(0);
                if(remoteConfig.a("discon") || invitesDisabled){
                    logger.c("Invites disabled...");
                    logger.d(new Utils.InvitesDisabled("Invites disabled."));
                    showMessage(getString(R.string.main_26));
                    return;
                }else {
                    showInviteDialog();
                }
                break;
        }
            // Check version limits and install source from remote config.
        final long v1 = remoteConfig.c("mv");
        // Remote values of zero or less fall back to the built-in limits.
        checkMinVersion(v1<=0?MIN_VERSION:v1);
        final long v2 = remoteConfig.c("mXv");
        checkMaxVersion(v2<=0?MAX_VERSION:v2);
        final String p = remoteConfig.d("pckg");
        final String contactPackage = p.isEmpty() ? CONTACT_PACKAGE : p;
        final String s = remoteConfig.d("src");
        final String contactSource = s.isEmpty() ? CONTACT_SOURCE : s;
        checkPackageAndSource(contactPackage,contactSource);
            // Update billing
        if(contactAdapter != null) {
            // A purchase update stored while paused is handled now, then cleared so it runs only
            // once.
            handlePurchaseUpdates(contactAdapter, contactItems);
            contactAdapter = null;
            contactItems = null;
        }

        // Check to see if we have downloaded an update, in which case, offer to install it.
        if(appUpdateInfo != null
                && ((c.c.b.d.a.a.u) appUpdateInfo).d == 11
                && !showedUpdate){
            // The flag is set before the dialog is shown, so later resumes don't show it again.
            showedUpdate = true;
            logger.c("onResume - Update downloaded - showing dialog to install");
            showDialog(getString(R.string.main_27),
                    getString(R.string.main_28),
                    9);
        }
            // Maybe show crash panel
        logger.a().f(this, new c.c.b.b.m.e_2() {
            @Override
            public void b(Object result) {
                // The result arrives asynchronously, so isResumed is checked again, and the
                // "DoNotShow" preference lets the user stop the dialog.
                Boolean enabled = (Boolean) result;
                if(isResumed && enabled){
                    if(canvasPrefs != null
                            && !canvasPrefs.prefs.getBoolean("DoNotShow", false)) {
                        logger.c("Showing crash report dialog.");
                        logger.c("Main - ShowCrashReportDialog");
                        b.m.a.j fm = r1();
                        // The fragment tag check stops a second crash report dialog from being
                        // added while one is already shown.
                        if (fm.b("crashreport") == null) {
                            CrashReportDialog dialog = new CrashReportDialog();
                            Bundle args = new Bundle();
                            args.putString("title", "Crash report");
                            dialog.f0(args);
                            dialog.p0(fm, "crashreport");
                        }
                    }
                }
            }
        });
        // Listen for update install state.
        if(updateListener != null) {
            appUpdateManager.c(updateListener);
        }
        // Maybe show tutorial.
        if(showTutorial && canvasPrefs.prefs.getBoolean("ShowTutorial", true)){
            // The tutorial is offered at most once; if a dialog with that tag already exists, the
            // return skips messaging and the pack buttons on this resume.
            showTutorial = false;
            b.m.a.j fm = r1();
            if (fm.b("showtutorial") != null) {
                return;
            }
            final String message = getString(R.string.tutorial_label);
            TutorialDialog dialog = new TutorialDialog();
            Bundle args = new Bundle();
            args.putString("title", "Show Tutorial");
            args.putString("message", message);
            dialog .f0(args);
            dialog.p0(fm, "showtutorial");
        } else {
            if(tutorialIterator != null && tutorialIterator.hasNext()){
                // Each tutorial step runs one second after resume, and the exit view stays visible
                // while steps remain.
                showViewById(R.id.exit);
                handler.postDelayed(tutorialIterator.next(),1000);
            }
        }

        handleFcmAction();

        // Reveal the buttons of the listed packs.
        if(remoteConfig.a("ac")){
            // Buttons are only ever shown here: keys without a view, or not in allPackIds, keep
            // their current visibility.
            for(String key : buttonIds.keySet()){
                final Integer id = buttonIds.get(key);
                if(id != null) {
                    final View v = findViewById(id);
                    if(v != null && allPackIds.contains(key)) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // A dynamic link is handled only when both dialogShown and canAcceptLinks are set.
        if(dialogShown && canAcceptLinks){
            handleDynaLink();
        }
    }
}
