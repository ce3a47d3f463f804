/*
 * Acts as the app's main screen and as the single receiver for results from its many dialogs,
 * turning each result into work on the drawing view, the account backend, billing or the network
 * session. Purchase updates flow from handlePurchaseUpdates through per-item checks that report to
 * callbacks holding this activity. Dialog results such as new canvas, save, login, nickname and
 * invite arrive through the listener methods. State is shared through public fields: connected,
 * socketService and firebaseService decide which backend isSocketConnected asks, and curFile,
 * pendingSave, allowPrompt and allowDownload carry save choices to later steps. Most methods
 * assume firebaseService and canvasView are already set.
 */
package com.jallelio.drawportal;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import b.b.k.h_2;

import c.a.a.a.k;
import c.c.e.o.d_2;
import app.drawing.AccountManager;
import app.drawing.InviteQueryListener;
import app.drawing.InviteTimeoutTask;
import app.drawing.ListenerRegistry;
import app.drawing.NicknameQueryListener;
import app.drawing.NicknameTimeoutTask;
import app.drawing.ServiceCallbacks;
import app.drawing.SessionState;
import app.drawing.TaskRunner;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends h_2 implements NickDialog.NickListener, SettingsDialog.SettingsListener,
        LoginDialog.LoginListener, MailboxDialog.MailboxListener, AcceptDialog.AcceptListener,
        OpenFileDialog.OpenListener, ServiceCallbacks, CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k,
        SaveFileDialog.SaveListener, PurchaseDialog.PurchaseListener, FindFriendDialog.FindFriendListener,
        ShareDialog.ShareListener, CrashReportDialog.CrashReportListener, InviteDialog.InviteListener,
        AboutDialog.AboutListener, TutorialDialog.TutorialListener, MessageDialog2.MessageListener,
        NewCanvasDialog.NewCanvasListener, NewContactDialog.NewContactListener, NotifyDialog.NotifyListener {
    public boolean connected;               // Whether the socket service is the active backend
    public boolean subscribed;
    public boolean autoSave;
    public boolean fetchingMail;
    /**
     * Holds the most recent invite target; onInviteUser sets it before checking whether the
     * account is ready, so it changes even when that invite then reports an error.
     */
    public String lastInvite;
    public c.c.e.f0.g_2 remoteConfig;
    /**
     * Read once per purchase update and passed unchanged to every SubCheckCallback and
     * ProductCheckCallback created for that update.
     */
    public long pldInterval;
    /**
     * When true, the next save through onFinishSaveFile clears it and calls
     * firebaseService.resumeAfterSave; on the local path this replaces the usual afterFileSaved
     * step.
     */
    public boolean pendingSave;
    public boolean showedUpdate;
    public boolean showedFirstInvite;
    public String lastContactName;
    public CanvasPrefs canvasPrefs;
    /**
     * Set from the save dialog's name without a suffix; onFinishSaveFile appends ".png" only when
     * it builds the local file name.
     */
    public String curFile;
    public String pendingFile;
    public ArrayList<SessionState> toolPacks;
    public CanvasView canvasView;                                         // The drawing view
    public boolean allowPrompt;
    public int curToolId;
    public boolean allowDownload;
    public int colorIndex;
    public CanvasSocketService socketService;
    public AccountManager firebaseService;
    public boolean active;
    /**
     * Purchase ids in freePackIds are verified with checkProduct, and ids in ownedSkus with
     * checkSubscription; ownedSkus is tested first, so an id in both lists takes the subscription
     * route.
     */
    public List<String> freePackIds = new ArrayList<>();
    public List<String> ownedSkus = new ArrayList<>();
    public List<c.a.a.a.l> skuDetails = new ArrayList<>();
    public List<c.a.a.a.l> subscriptionSkuDetails = new ArrayList<>();
    public d_2 logger = d_2.b();

    /**
     * Routes two broadcast actions: a new messaging token is stored for the signed-in user, and an
     * incoming message is forwarded to this activity before handleFcmAction runs. A null or
     * unrecognised action is ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) return;

            if (action.equals("com.example.drawportal.onNewToken")) {
                Bundle b = intent.getExtras();
                if (b == null) return;
                String fcm = b.getString("FCMtoken");
                AccountManager fs = MainActivity.this.firebaseService;
                // The token is written to users/<uid>/fcmtok only when the account is ready and
                // the token is non-empty, so a token that arrives before sign-in is dropped here.
                if (fs != null && fs.isUserReady() && fcm != null && !fcm.isEmpty()) {
                    AccountManager.getDatabase().b("users").j(fs.uid).j("fcmtok").m(fcm);
                }
            } else if (action.equals("com.example.drawportal.onMessageReceived")) {
                forwardNewIntent(MainActivity.this, intent);
                handleFcmAction();
            }
        }
    }

    /**
     * Handles a billing result and its purchase list. Code 1 returns silently, code 7 reports the
     * item as already owned, and any other code except 0 shows an error that includes the code.
     * Only code 0 walks the purchases. Each purchase must belong to the signed-in uid and to this
     * package and must not be pending. It is then checked as a subscription or a product, and the
     * outcome goes to a callback holding the activity, the id, the uid, an optional token and the
     * interval.
     */
    public final void handlePurchaseUpdates(c.a.a.a.h_2 billingResult, List<c.a.a.a.j> purchases) {
        logger.c("Main - HandlePurchaseUpdates");

        if (billingResult == null) {
            logger.d(new Utils.BillingClientException("HandlePurchaseUpdates - billingResult is null"));
            return;
        }

        if (billingResult.a == 1) {     // Just return.  User selected cancel.
            return;
        }

        // The sign-in check runs before the code is examined, so for a signed-out user codes 0, 7
        // and errors all stop here; only code 1 is handled earlier.
        if (!firebaseService.isSignedIn()) {
            showErrorDialog(getString(R.string.main_96), "Received purchase update but user not logged in");
            logger.c("HandlePurchaseUpdates - user not logged in.");
            return;
        }

        long interval = pldInterval;

        if (billingResult.a == 0) {
            if (purchases == null || purchases.size() == 0) {
                showErrorDialog(getString(R.string.main_97), "Received a purchase update - but the list is empty...");
                logger.d(new Utils.BillingClientException("Purchase update list is null or empty."));
                return;
            }

            // saveImage runs once with a status string before any purchase is examined, even if
            // every purchase is later skipped.
            saveImage(getString(R.string.main_98), Gravity.CENTER, 0);

            for (c.a.a.a.j p : purchases) {
                String id = p.d();
                String token = p.c();
                String uid = firebaseService.uid;
                logger.c("HandlePurchaseUpdates - purchase update: " + p.d() + " ack: " + p.e() + " " + p.c());

                c.a.a.a.a_2 accont = p.a();
                String accid = ((accont == null) ? null : accont.a);
                
                // Only purchases whose account id equals the signed-in uid go further; the others
                // are skipped without a message. A missing or empty id is also logged as an
                // exception.
                if (accid == null || accid.isEmpty()) {
                    logger.d(new Utils.PurchaseIDException("Purchase ID is null or empty."));
                }

                if (accid == null || !accid.equals(uid)) continue;

                // A package mismatch and a pending purchase both call saveSetting(uid, id) and
                // move on to the next purchase without verifying it.
                if (!p.b().equals(getPackageName())) {
                    showErrorDialog(getString(R.string.main_104), "App package name doesn't match purchase package name!");
                    logger.c("HandlePurchaseUpdates - package name mismatch. Local: " + getPackageName() + " P: " + p.b());
                    logger.d(new Utils.PackageException("HandlePurchaseUpdates - package name mismatch. Local: " + getPackageName() + " P: " + p.b()));
                    saveSetting(uid, id);
                    continue;
                }

                // A raw purchase state of 4 means pending; anything else counts as purchased.
                int pstate = (p.c.optInt("purchaseState", 1) == 4) ? 2 : 1;

                // stoken is null when p.e(), logged as "ack", is true, and the purchase token
                // otherwise, so the callback gets a token only for purchases not yet flagged that
                // way.
                String stoken;

                if (pstate == 2) {
                    showMessage2(getString(R.string.main_103));
                    logger.c("Purchase " + id + " is pending..");
                    saveSetting(uid, id);
                    continue;
                } 

                // Ids found in neither list are reported as unknown and skipped.
                if (ownedSkus.contains(p.d())) {
                    stoken = p.e() == true ? null : token;
                    checkSubscription(token, p.b(), id).b(MainActivity.this, new SubCheckCallback(MainActivity.this, id, uid, stoken, interval));
                    continue;
                } else if (freePackIds.contains(p.d()))  {
                    stoken = p.e() == true ? null : token;
                    checkProduct(token, p.b(), id).b(MainActivity.this, new ProductCheckCallback(MainActivity.this, id, uid, stoken, interval));
                } else {
                    logger.c("Received a purchase update for an unknown item: " + id);
                    showErrorDialog(getString(R.string.main_102), "Received a purchase update for an unknown item.  Wrong app version?");
                    continue;
                }
            }

        } else if (billingResult.a == 7) {    // Item already owned
            logger.d(new Utils.ItemAlreadyOwnedException("HandlePurchaseUpdates - PlayStore says item already owned..."));
            showMessage(getString(R.string.main_105));
        } else {
            showErrorDialog(getString(R.string.main_106) + billingResult.a, "Purchase Update: Problem with Billing Client code: " + 
                billingResult.a + " " + billingResult.b);

            logger.c("BillingClient error: " + billingResult.a + " " + billingResult.b);
        }

    }

    /**
     * Returns true exactly when r1().b("nickname") is non-null; no purchase data is consulted
     * here.
     */
    @Override
    public boolean hasPurchases() {

        if (r1().b("nickname") != null) return true;
        return false;
    }

    /**
     * Parses the requested size, clamps each side to 10..9999, resets the view and clears its
     * tools, then restarts the network session or marks the canvas as local. Unparsable input
     * becomes 0 and is then clamped up, so "abc" by "12000" gives a 10 x 9999 canvas.
     */
    @Override
    public void createCanvas(String wStr, String hStr) {
        logger.c ("Main - onFinishNewCanvas: " + (wStr == null ? "null" : wStr) + " x " + (hStr == null ? "null" : hStr));
        setDialogFlow(0);

        int w = 0;
        int h = 0;

        try {
            w = Integer.parseInt(wStr);
        } catch (NumberFormatException e) {
        }

        if (w < 10) w = 10;
        if (w > 9999) w = 9999;

        try {
            h = Integer.parseInt(hStr);
        } catch (NumberFormatException e) {
        }

        if (h < 10) h = 10;
        if (h > 9999) h = 9999;

        CanvasView cv = canvasView;
        cv.logger.c("CanvasView NewCanvas - wh: " + w + " x " + h);
        // canvasLock and then the tools list are held for the whole reset; code elsewhere that
        // takes both should take them in this order, or two threads could deadlock.
        synchronized (cv.canvasLock) {
            synchronized (cv.tools) {
                // drawNum wraps: a value of 999 is reset to 0 before the increment, so 998 becomes
                // 999 and 999 becomes 1, keeping an in-range counter between 1 and 999.
                cv.drawNum.compareAndSet(999L, 0L);
                cv.drawNum.incrementAndGet();
                cv.logger.a.d("drawnum", Long.toString(cv.drawNum.get()));
                cv.viewport.setOffset(0.0F, 0.0F);
                cv.viewport.zoom = 1.0F;
                // Tools are cleared and bounds reset only when resizeCanvas reports success; on
                // failure the viewport has still been moved to offset 0 with zoom 1.
                if (cv.resizeCanvas(w, h, true)) {
                    cv.tools.clear();
                    cv.logger.a.d("CVnumtools", Integer.toString(cv.tools.size()));
                    cv.viewport.resetBounds();
                    cv.viewport.updateMatrix();
                    cv.invalidate();
                }
            }
        }

        // If connected to a socket, restart the session.
        resetInstruments();

        // With a live session the active backend is reset and sent event 2; otherwise the view is
        // told it is not in a network session. adjustMenus runs in both cases.
        if (isSocketConnected()) {
            TaskRunner be = getActiveBackend();
            be.reset();
            be.sendEvent(2);
        } else {
            canvasView.setNetworkSession(false, false, "");
        }
        adjustMenus();
        if (canvasView.isNetworkSession()) {
            CanvasSocketService service = socketService;
        }
    }

    /**
     * When connected is true the answer comes only from socketService and is false if it is null;
     * otherwise the call goes to firebaseService, which must be non-null.
     */
    public boolean isSocketConnected() {
        if (connected) {
            CanvasSocketService service = socketService;
            return service != null && service.connected;
        }
        return firebaseService.isConnected();
    }

    /**
     * Builds a mailto intent whose body starts with a localized text and a reference line:
     * nickname, uid, crash-report setting, the constant code 33, screen orientation, and OS and
     * device fields. When a uid exists, a detail string is appended twice. It holds subscription
     * state, package, purchase list, account config and every remote config value. One copy is
     * character-shifted and the other is combined with a uid-derived key through xorStrings.
     */
    public final Intent generateContactIntent() {
        logger.c ("Main - generateContactIntent");

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri data = Uri.parse("mailto:");

        intent.setData(data);
        String uid = firebaseService.uid;

        StringBuilder sb = new StringBuilder(getString(R.string.main_61));

        sb.append("\n\n\n\nRef: ").append(firebaseService.getNickname()).append(" ").append(uid);
        sb.append(" CrashRep: ").append(canvasPrefs.crashReportsEnabled()).append(" Code: ").append(33);

        sb.append(" Orient: ");

        logger.c("Main - getScreenOrientation");
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        int orientation;
        // getRealSize may leave a dimension at zero, and orientation is then reported as 0. A
        // square screen counts as 2 because only x < y gives 1.
        if (point.x != 0 && point.y != 0) {
            orientation = point.x < point.y ? 1 : 2;    // 1 = portrait, 2 = landscape
        } else {
            orientation = 0;
        }

        sb.append(orientation);
        sb.append(" OS SDK: ").append(Build.VERSION.SDK_INT).append(" OS REL: ").append(Build.VERSION.RELEASE);
        sb.append(" Mfr: ").append(Build.MANUFACTURER).append(" Prod: ").append(Build.PRODUCT).append(" Model: ");
        sb.append(Build.MODEL).append("\n\n");

        String baseStr = sb.toString();

        if (uid != null) {
            StringBuilder details = new StringBuilder(" Sub: " + subscribed + " CrashRep: " + canvasPrefs.crashReportsEnabled()
                    + " Code: " + 33 + " Package: " + getPackageName() + " AppID: " + "com.example.drawportal");

            String key = xorStrings(uid, "drawportal");

            details.append(" Plist: "); details.append(canvasPrefs.getPurchaseList(uid).toString());
            details.append(" FBconfig: "); details.append(firebaseService.config.toString());
            details.append(" RemoteConfig: ");

            // Collect every remote config value, activated values first, then defaults.
            c.c.e.f0.n.m handler = remoteConfig.g;
            // The key set is the union of both sources, so a key present in either source appears
            // once.
            HashSet<String> cfgKeys = new HashSet<>();
            cfgKeys.addAll(c.c.e.f0.n.m.d(handler.c_4));
            cfgKeys.addAll(c.c.e.f0.n.m.d(handler.d));
            HashMap<String, c.c.e.f0.i> cfgValues = new HashMap<>();
            for (String cfgKey : cfgKeys) {
                String activated = c.c.e.f0.n.m.f(handler.c_4, cfgKey);
                c.c.e.f0.n.p value;
                // Each value comes from the activated source with tag 2 if present, else from the
                // fallback with tag 1, else it is an empty string with tag 0.
                if (activated != null) {
                    handler.a(cfgKey, c.c.e.f0.n.m.b(handler.c_4));
                    value = new c.c.e.f0.n.p(activated, 2);
                } else {
                    String fallback = c.c.e.f0.n.m.f(handler.d, cfgKey);
                    if (fallback != null) {
                        value = new c.c.e.f0.n.p(fallback, 1);
                    } else {
                        c.c.e.f0.n.m.h(cfgKey, "FirebaseRemoteConfigValue");
                        value = new c.c.e.f0.n.p("", 0);
                    }
                }
                cfgValues.put(cfgKey, value);
            }
            // Values are appended in HashMap iteration order, which is unspecified, so the key
            // order in the text can differ between calls.
            for (String cfgKey : cfgValues.keySet()) {
                c.c.e.f0.i value = cfgValues.get(cfgKey);
                if (value != null) {
                    details.append(" ");
                    details.append(cfgKey);
                    details.append(": ");
                    details.append(value.a());
                }
            }

            String text = details.toString();
            if (text == null || text.isEmpty()) {
                throw new IllegalArgumentException("SC: illegal arguments");
            }

            // Shift every character by one to obscure the details.
            StringBuilder shifted = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                shifted.append((char) (text.charAt(i) + 1));
            }

            String s = xorStrings(details.toString(), key);
            // The plain reference text, the shifted copy and the xorStrings result are joined with
            // " break " so the three parts can be split apart again.
            intent.putExtra(Intent.EXTRA_TEXT, baseStr + " break " + shifted.toString() + " break " + s);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, baseStr);
        }
        return intent;
    }

    /**
     * Checks an invite target and starts a lookup for it. The name must be non-null; an empty name
     * is an error, and the user's own nickname only shows a message. If the account is not ready,
     * an error naming the target is reported. Otherwise a registry query for the name is
     * registered with a 10000 ms timeout, with InviteQueryListener for the result and
     * InviteTimeoutTask alongside it.
     */
    @Override
    public void onInviteUser(String name) {
        logger.c("Main - onFinishInvite");

        if (name.isEmpty()) {
            showError2("onFinishInvite - empty name returned.");
            logger.c("onFinishInvite - empty name returned.");
            return;
        }

        if (name.equals(firebaseService.getNickname())) {
            showMessage(getString(R.string.main_92));
            return;
        }

        lastInvite = name;

        AccountManager fs = firebaseService;
        if (!fs.isUserReady()) {
            Log.e("FIREBASESERVICE", "OnFinishInvite - user fields empty");
            String msg = fs.getStringRes(R.string.cfs_7) + " " + name + " " + fs.getStringRes(R.string.cfs_error_6);
            fs.reportError(msg);
            fs.logger.c("CFS - onFinishInvite - Not logged in.");
            return;
        }

        fs.logger.c("CFS - onFinishInvite: " + name);
        c.c.e.p.p query = AccountManager.getDatabase().b("registry").e().b(name).d(1);

        ListenerRegistry.QueryListener qlistener = new ListenerRegistry.QueryListener("InviteQuery", new InviteQueryListener(fs, name),
                    query, 10000L, new InviteTimeoutTask(fs, name));

            fs.listenerRegistry.register(qlistener);
    }

    public boolean isLoggedIn() {
        return firebaseService.isLoggedIn();
    }

    public final FrameLayout.LayoutParams getFrameLayoutParams(int id) {
        return (FrameLayout.LayoutParams) findViewById(id).getLayoutParams();
    }

    @Override
    public void redrawCanvas() {
        // invalidate is posted to the UI thread so redrawCanvas can be called from any thread; the
        // null check covers a call made while canvasView is unset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = MainActivity.this.canvasView;
                if (view != null) {
                    view.invalidate();
                }
            }
        });
    }

    @Override
    public void onFinishTutorial(boolean hideTutorial) {
        // Stores the inverse of the choice, so hideTutorial true saves ShowTutorial false; commit
        // writes synchronously on the calling thread.
        SharedPreferences.Editor editor = canvasPrefs.prefs.edit();
        editor.putBoolean("ShowTutorial", !hideTutorial);
        editor.commit();
    }

    /**
     * Every tool pack view is hidden and then the current-tool view is shown, so the current tool
     * indicator is the only one of these left visible.
     */
    public final void hideToolPacks() {
        for (SessionState pack : toolPacks) {
            findViewById(pack.getViewId()).setVisibility(View.GONE);
        }
        showViewById(R.id.curtool);
    }

    /**
     * Changes the view's existing layout params in place; they must be FrameLayout.LayoutParams or
     * the cast throws, and the new gravity applies at the view's next layout.
     */
    public final void setBottomEndGravity(int id) {
        ((FrameLayout.LayoutParams) findViewById(id).getLayoutParams()).gravity = 8388693;
    }

    /**
     * Shows a status first, then accepts only nicknames of 5 to 20 characters inclusive. "abcd" is
     * reported as improper, while "abcde" starts a registry check with the configured queryTimeout
     * and NicknameTimeoutTask.
     */
    @Override
    public void onFinishNickname(String nick) {
        logger.c("Main - onFinishNickname");
        saveImage(getString(R.string.main_83), Gravity.CENTER, 0);

        AccountManager fs = firebaseService;
        fs.logger.c("CFS - FinishNickname: " + nick);
        if (nick.length() >= 5 && nick.length() <= 20) {
            c.c.e.p.p query = AccountManager.getDatabase().b("registry").e().b(nick).d(1);
            ListenerRegistry.QueryListener qlistener = new ListenerRegistry.QueryListener("NickCheck", new NicknameQueryListener(fs, nick),
                    query, fs.config.queryTimeout, new NicknameTimeoutTask(fs));
            fs.listenerRegistry.register(qlistener);
        } else {
            fs.logger.c("FinishNickname received an improper nickname.");
            fs.reportError("FinishNickname received an improper nickname.");
        }
    }

    /**
     * Choice 1 logs out with false and choice 2 with true. Both ask for confirmation instead when
     * a session is live on the non-socket backend, that is, isSocketConnected is true while
     * connected is false. Choice 3 always asks for confirmation, and any other value does nothing.
     */
    @Override
    public void onFinishLogin(int choice) {
        logger.c("Main - onFinishLogin: " + choice);

        if (choice == 1) {
            if (isSocketConnected() && !connected) {
                showConfirmDialog(getString(R.string.logout), getString(R.string.main_52), 4);
                return;
            }
            logout(false);
        } else if (choice == 2) {
            if (isSocketConnected() && !connected) {
                showConfirmDialog(getString(R.string.main_85), getString(R.string.main_52), 5);
                return;
            }
            logout(true);
        } else if (choice == 3) {
            showConfirmDialog(getString(R.string.main_86), getString(R.string.main_87), 6);
        }
    }

    public final void hideViewById(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    /**
     * Makes the same in-place gravity change as setBottomEndGravity, with a different gravity
     * value.
     */
    public final void setBottomStartGravity(int id) {
        ((FrameLayout.LayoutParams) findViewById(id).getLayoutParams()).gravity = 8388691;
    }

    /**
     * Records the name, prompt and download choices for later steps, then saves either to the
     * gallery or to a private file named name plus ".png". A null name is reported and nothing
     * else changes.
     */
    @Override
    public void onFinishSaveFile(String name, boolean toGallery, boolean prompt, boolean download) {
        logger.c("Main - onFinishSaveFile");

        if (name == null) {
            showError2("onFinishSaveFile - name is null");
            logger.d(new IllegalArgumentException("onFinishSaveFile - name is null"));
            return;
        }

        curFile = name;
        allowPrompt = prompt;
        allowDownload = download;

        // The gallery path returns early when checkPermission with request code 256 returns false.
        // Otherwise the pending-save resume runs before the export, whether or not the export
        // succeeds.
        if (toGallery) {
            if (!checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", 256)) {
                return;
            }
            if (pendingSave) {
                pendingSave = false;
                AccountManager fs = firebaseService;
                if (fs != null) {
                    fs.resumeAfterSave();
                }
            }
            ContentResolver resolver = getContentResolver();
            if (canvasView.exportToGallery(resolver, name, prompt, download) != null) {
                saveImage(getString(R.string.saved), Gravity.CENTER, 0);
            }
        } else {
            String fileName = curFile + ".png";
            // Opening the file only tests whether it exists; a successful open leads to an
            // overwrite confirmation instead of a save.
            try {
                openFileInput(fileName).close();
            } catch (IOException e) {
                // No file with that name exists yet, so save without asking.
                if (pendingSave) {
                    pendingSave = false;
                    // On the pending path resumeAfterSave follows saveLocalFile whatever it
                    // returns; otherwise afterFileSaved runs only when the save reports success.
                    saveLocalFile(fileName, prompt, download);
                    AccountManager fs = firebaseService;
                    if (fs != null) {
                        fs.resumeAfterSave();
                    }
                } else if (saveLocalFile(fileName, prompt, download)) {
                    afterFileSaved();
                }
                return;
            }
            showConfirmDialog(getString(R.string.main_80), getString(R.string.main_81), 8);
        }
    }

    @Override
    public void showToggleMessage(boolean on) {
        if (on) {
            saveImage(getString(R.string.main_15), Gravity.TOP, 0);
        } else {
            saveImage(getString(R.string.main_16), Gravity.TOP, 0);
        }
    }
}
