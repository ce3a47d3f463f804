/*
 * Ties subscription state, push-message handling, email-link sign-in, and version and install
 * checks to the rest of the app by implementing many dialog and service listener interfaces.
 * Account state comes from accountManager and purchase records from canvasPrefs.
 * refreshSubscriptionUi and saveSetting both read these to decide ads, the subscription state and
 * which pack buttons listed in buttonIds are visible. handleEvent receives a RemoteConfig, stores
 * intervals with lower floors, then runs the min-version, max-version and package/source checks it
 * enables. Each failing check reports an analytics event, shows an error and finishes the activity
 * ten seconds later. checkFcmMessage fills fcmTitle, fcmMessage and fcmAction from an intent's
 * extras for later use.
 */
package com.jallelio.drawportal;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import b.b.k.h_2;

import c.a.a.a.k;
import app.resources.color.e_2;
import c.c.e.o.d_2;
import app.drawing.ServiceCallbacks;
import app.dialogs.AboutDialog;
import app.dialogs.AcceptDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.CrashReportDialog;
import app.dialogs.InviteDialog;
import app.dialogs.LoginDialog;
import app.dialogs.MailboxDialog;
import app.dialogs.MessageDialog2;
import app.dialogs.NewCanvasDialog;
import app.dialogs.NewContactDialog;
import app.dialogs.NickDialog;
import app.dialogs.OpenFileDialog;
import app.dialogs.PurchaseDialog;
import app.dialogs.SaveFileDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.ShareDialog;
import app.dialogs.FindFriendDialog;
import app.dialogs.NotifyDialog;
import app.dialogs.TutorialDialog;
import app.drawing.AccountManager;
import app.drawing.SoundPlayer;
import app.drawing.TaskRunner;
import app.drawing.RemoteConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for every dialog and callback interface listed, so those components all
 * report back to this single activity instance.
 */
public class MainActivity extends h_2
        implements NewCanvasDialog.NewCanvasListener,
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
        NotifyDialog.NotifyListener,
        MailboxDialog.MailboxListener,
        MessageDialog2.MessageListener,
        NewContactDialog.NewContactListener,
        FindFriendDialog.FindFriendListener
{

    public Map<Integer, Integer> colorIdsByIndex = new HashMap<>();

    /**
     * Maps a pack or SKU string to the view id of its button; refreshSubscriptionUi and
     * saveSetting walk it to set visibility, skipping entries whose id is null or whose view is
     * not found.
     */
    public Map<String, Integer> buttonIds = new HashMap<>();

    public AccountManager accountManager;
    public ContactList contactList;
    public CanvasView canvasView;
    public CanvasPrefs canvasPrefs;

    public String countryCode;

    public boolean isCounterReset = false;

    /**
     * Pack ids that become visible without a purchase while remoteConfig answers true for "ac";
     * see refreshSubscriptionUi.
     */
    public List<String> allPackIds = new ArrayList<>();

    public int colorIndex;
    public int curToolId;

    /**
     * Read by isReady, by the ad and visibility decisions, and by handleEvent to choose between
     * the subscriber and free event intervals.
     */
    public boolean subscribed;

    public d_2 logger = d_2.b();
    public RemoteConfig dbConfig;

    public String activeBackend;

    public c.c.e.f0.g_2 remoteConfig;

    public boolean invitesDisabled;
    public boolean autoSave;
    public long lastSaveTime;
    public boolean dialogOpen;

    /**
     * When true, closing the invite dialog clears it and asks accountManager to handle the pending
     * invite once.
     */
    public boolean pendingInvite;

    public SoundPlayer chatHandler;
    public boolean chatEnabled;

    public List<e_2.d_2> authProviders;

    public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

    /**
     * Recomputes subscription-dependent UI. With no loaded user it takes the free path: ads on, no
     * subscription, locked views hidden, and the button loop is skipped. Otherwise the
     * subscription is the "basicsub1" purchase recorded for the current uid.
     */
    public final void refreshSubscriptionUi() {
        logger.c("Main - UA");
        if(!this.accountManager.isUserLoaded()) {
            logger.c("Main - UAO");
            loadAds(true);
            setHasSub(false);
            applySubConfig();
            hideLockedViews();
            return;
        }

        boolean sub = this.canvasPrefs.hasPurchase(this.accountManager.uid, "basicsub1");
        setHasSub(sub);

        // Reports the subscription flag, as the string "true" or "false", under the "sub" key.
        FirebaseAnalytics.getInstance(this).a.i(null, "sub", String.valueOf(this.subscribed), false);

        // Ads load only when the user is not subscribed.
        loadAds(!this.subscribed);

        applySubConfig();

        for (String pack : buttonIds.keySet()) {
            Integer buttonId = buttonIds.get(pack);
            if(buttonId != null) {
                View button = findViewById(buttonId);
                if (button != null) {
                    // A button shows when the user bought that pack, holds the subscription, or
                    // the pack is in allPackIds and remoteConfig answers true for "ac". For
                    // example, an unsubscribed user with no purchase of a listed pack sees its
                    // button only while that answer is true.
                    if(this.canvasPrefs.hasPurchase(this.accountManager.uid, pack) || this.subscribed || (this.allPackIds.contains(pack) && this.remoteConfig.a("ac"))) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onInviteDialogClosed() {
        // Returns the dialog flow to 0 before any pending invite is handled.
        setDialogFlow(0);
        // The flag is cleared before the handler runs, so a second close does not repeat the
        // invite; with a null accountManager the invite is dropped.
        if(this.pendingInvite) {
            this.pendingInvite = false;
            AccountManager accountManager = this.accountManager;
            if(accountManager != null) { accountManager.handlePendingInvite(); }
        }
    }

    public int pendingCount;
    /**
     * Milliseconds set by handleEvent with a floor of 500; pldInterval below it is set the same
     * way with a floor of 2000.
     */
    public long eventInterval;
    public long pldInterval;

    @Override
    public void onDialogCancelled() { setDialogFlow(0); }

    /**
     * Turns an incoming email sign-in link into a sign-in activity started for request code 100,
     * so its result returns with that code. Intents for which e_2.a returns false are ignored, and
     * an intent without extras returns early even if it carries data.
     */
    public final void handleEmailSignInLink(Intent intent) {
        logger.c("Main - CatchEmailSignIn");
        if (e_2.a(intent)) {
            logger.c("CatchEmailSignIn - AuthUI can handle intent.");
            if(intent.getExtras() == null) {
                logger.c("CatchEmailSignIn - no extras found.");
                return;
            }
            if (intent.getData() != null) {
                // The email-link flag is set on accountManager before the activity starts, so it
                // is already in place when the result arrives.
                accountManager.setEmailLinkSignIn(true);

                String link = intent.getData().toString();
                logger.c("CatchEmailSignIn link: " + link);

                // Build the sign-in intent from the email link
                e_2 authUi = e_2.d();
                e_2.e_3 builder = authUi.new e_3(null);
                // The full link string goes into the builder's i field, and the providers in
                // authProviders are applied before the intent is built.
                builder.i = link;
                builder.b(authProviders);

                startActivityForResult(builder.a(), 100);

            } else {
                logger.c("CatchEmailSignIn - getData returned null");
                Log.e("INTENT", "ERROR - getData null");
            }
        }
    }

    @Override
    public void saveSetting(String uid, String ppSku) {
        if (ppSku == null) { throw new IllegalArgumentException("ClawBackPurchase sku is null"); }
        if (uid == null) { throw new IllegalArgumentException("ClawBackPurchase uid is null"); }

        logger.c("Main - Claw - uid: " + uid + " sku: " + ppSku);

        // only act on purchases of the signed-in user
        if(!this.accountManager.isSignedIn() || !uid.equals(this.accountManager.uid)) {
            logger.c("Claw - wrong UID: " + this.accountManager.uid);
            return;
        }

        if(this.canvasPrefs.hasPurchase(uid, ppSku)) {
            analytics.a("violation_clawback", null);
            this.accountManager.userStats.claw += 1L;
            logger.c("Main - Claw - Failed to validate purchase: " + ppSku);
            String errTitle = getString(R.string.main_13) + " " + mapSkuToName(ppSku) +
                    getString(R.string.main_14);
            showErrorDialog(errTitle, "Couldn't validate previous purchase: " + ppSku);
        }

        // Runs whether or not a purchase was recorded, so the stored state ends false in both
        // cases.
        this.canvasPrefs.setPurchase(uid, ppSku, false);

        logger.c("Main - UR: " + ppSku);
        // Losing the subscription turns ads back on and re-evaluates every button; here only
        // individual purchases decide visibility.
        if(ppSku.equals("basicsub1")) {
            loadAds(true);
            setHasSub(false);
            FirebaseAnalytics.getInstance(this).a.i(null, "sub", String.valueOf(this.subscribed), false);
            applySubConfig();
            for (String pack : buttonIds.keySet()) {
                Integer buttonId = buttonIds.get(pack);
                if(buttonId != null) {
                    View button = findViewById(buttonId);
                    if (button != null) {
                        if (this.canvasPrefs.hasPurchase(this.accountManager.uid, pack)) {
                            button.setVisibility(View.VISIBLE);
                        } else {
                            button.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else {
            // Losing a single pack hides only that pack's button, and only when no subscription
            // would still unlock it.
            if (!subscribed) {
                Integer buttonId = buttonIds.get(ppSku);
                if (buttonId != null) {
                    View button = findViewById(buttonId);
                    if (button != null) {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Results of checkFcmMessage. After a message with content, both strings are non-null and
     * fcmAction is 1, 2 or 3; with no usable content, fcmAction is 0.
     */
    public String fcmTitle;
    public String fcmMessage;
    public int fcmAction;

    /**
     * Reads notification extras. The title comes from a string resource named by titleLocKey, else
     * from the literal title. The body comes from bodyLocKey with an optional bodyLocArgs format
     * argument, else from body plus body2 joined by a space. An intent with no extras leaves all
     * three fields untouched.
     */
    public final void checkFcmMessage(Intent intent) {
        String fcmSender;
        String bodyArg = null;
        logger.c("Main - CheckForFCMmsg");
        Bundle extras = intent.getExtras();
        if (extras == null) { return; }
        // Action 3 remains when the title key matches none of the known markers, or when only
        // literal titles are present.
        this.fcmAction = 3; // default action
        this.fcmTitle = null;
        this.fcmMessage = null;
        try {
            String titleKey = extras.getString("titleLocKey");
            if(titleKey != null) {
                // dpnewdrawing or dpmailboxfull select action 2, and dpmessage selects action 1;
                // because contains is used, a key such as "x_dpmessage_y" also matches.
                if (titleKey.contains("dpnewdrawing") || titleKey.contains("dpmailboxfull")) {
                    this.fcmAction = 2;
                } else if(titleKey.contains("dpmessage")) {
                    this.fcmAction = 1;
                }
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException, which is caught below.
                this.fcmTitle = getString(getResources().getIdentifier(titleKey, "string", getPackageName()));
            }
            else if (extras.getString("title") != null) {
                this.fcmTitle = extras.getString("title");
            }

            if (extras.getString("bodyLocKey") != null) {
                bodyArg = extras.getString("bodyLocArgs");
                if(bodyArg != null) {
                    this.fcmMessage = getString(getResources()
                            .getIdentifier(extras.getString("bodyLocKey"), "string", getPackageName()), bodyArg);
                } else {
                    this.fcmMessage = getString(getResources()
                            .getIdentifier(extras.getString("bodyLocKey"), "string", getPackageName()));
                }
            } else if (extras.getString("body") != null) {
                this.fcmMessage = extras.getString("body");
                if(extras.getString("body2") != null) {
                    this.fcmMessage += " " + extras.getString("body2");
                }
                bodyArg = extras.getString("arg");
            }
        } catch (Resources.NotFoundException notFoundException) {
            Log.e("MAIN", "CheckForFCMmsg - not found exception: " + notFoundException);
            this.fcmTitle = null;
            this.fcmMessage = null;
        }

        if(this.fcmTitle == null && this.fcmMessage == null) {
            this.fcmAction = 0;
            return;
        }

        // When a sender is present, the format argument (bodyLocArgs or arg) becomes the contact
        // name passed to addContact; an empty or absent argument adds nothing.
        if ((fcmSender = extras.getString("sender")) != null && !fcmSender.isEmpty()) {
            if(bodyArg != null && !bodyArg.isEmpty()) {
                this.addContact(bodyArg, fcmSender);
                logger.c("Main - CheckForFCMmsg sender: " + fcmSender);
            }
        }

        // Once content existed, callers can read both strings without null checks.
        if(this.fcmMessage == null) { this.fcmMessage = ""; }
        if(this.fcmTitle == null) { this.fcmTitle = ""; }
        logger.c("Main - CheckForFCMmsg action: " + this.fcmAction);
    }

    @Override
    public void setTimestamp(long timestamp, int width, int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canvasView != null) {
                    logger.c("Main - ClientNewCanvas " + width + "x" + height);
                    canvasView.onNewCanvas(timestamp, width, height);
                    if(MainActivity.this.isSocketConnected()) {
                        TaskRunner backend =
                                MainActivity.this.getActiveBackend();
                        backend.stop();
                        backend.setDelay(3);
                    } else {
                        logger.c("Main - ClientNewCanvas - No Connection");
                    }
                    resetInstruments();
                    // The name wraps the dimensions between two strings; for example, 800 and 600
                    // give main_1 + "800x600" + main_2. The values 17 and 1 are passed straight to
                    // saveImage.
                    saveImage(getString(R.string.main_1) + width + "x" + height +
                            getString(R.string.main_2), 17, 1);
                } else {
                    logger.c("Main - ClientNewCanvas - canvas is null");
                }
            }
        });
    }

    @Override
    public void sendMessage(String contactName, String recipientUid, String message) {
        logger.c("MAIN - onSendPrivateMessage");
        AccountManager manager = this.accountManager;
        if(manager != null && manager.isSignedIn() && recipientUid != null && !recipientUid.isEmpty()
                && message != null && !message.isEmpty()) {
            AccountManager sender = this.accountManager;
            if (sender.isSignedIn() && !recipientUid.isEmpty() && !message.isEmpty()) {
                sender.sendNotification(recipientUid, sender.contextRef.get().getPackageName(),
                        "dpmessage", true,
                        sender.profile.nick + ": " + message,
                        false, sender.profile.nick, true);
            }

            // A recipient not yet in contactList is added through updateDrawing with false; a null
            // list or null name skips this step.
            if (this.contactList != null && contactName != null && !this.contactList.hasContact(contactName)) {
                this.updateDrawing(contactName, recipientUid, false);
            }
            return;
        }
        showMessage(this.getString(R.string.messageerror));
    }

    /**
     * Reports the subscription flag, not any loading state.
     */
    @Override
    public boolean isReady() { return this.subscribed; }

    /**
     * Reads the installed version code from the package manager, using the long form from API 28,
     * and compares it with the build's VERSION_CODE.
     */
    public final void checkMinVersion(long minimumVersion) {
        logger.c("Main - CheckMinVersion");
        boolean versionBad = false;
        long packageVersion = 0L;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= 28) {
                packageVersion = packageInfo.getLongVersionCode();
            } else {
                packageVersion = packageInfo.versionCode;
            }

            // The long code is cast to int before comparing, so only its low 32 bits count. Any
            // mismatch reports, shows an error and finishes after 10000 ms, and the minimum check
            // is skipped.
            if(BuildConfig.VERSION_CODE != (int) packageVersion) {
                Bundle params = new Bundle();
                params.putLong("mis_build_version", BuildConfig.VERSION_CODE);
                params.putLong("mis_pckg_version", packageVersion);
                params.putString("mis_cc", countryCode);
                analytics.a("violation_vmismatch", params);
                showErrorDialog(getString(R.string.main_17), "App version code mismatch! Shutting down.");
                logger.c("CheckMaxVersion - version code mismatch. BuildConfig: "
                        + BuildConfig.VERSION_CODE + " PM: " + packageVersion);
                logger.d(new Utils.VersionException("CheckMinVersion - Version code mismatch."));
                new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 10000L);
                return;
            }

            // For example, an installed version of 41 against a minimum of 42 marks the version as
            // bad.
            if(packageVersion < minimumVersion) {
                logger.c("CheckMinVersion - version code too low: " + packageVersion);
                versionBad = true;
            }
        } catch (PackageManager.NameNotFoundException notFoundException) {
            analytics.a("violation_noversion", null);
            logger.c("CheckMinVersion - Couldn't get version code from package manager.");
            logger.d(new PackageManager.NameNotFoundException("CheckMinVersion - " +
                    "Couldn't get version code from package manager."));
        }

        // The build code is compared against the minimum cast to int; if either test fails, the
        // update dialog shows and the activity finishes after ten seconds.
        if(BuildConfig.VERSION_CODE < (int) minimumVersion || versionBad) {
            Bundle params = new Bundle();
            params.putLong("min_build_version", BuildConfig.VERSION_CODE);
            params.putLong("min_pckg_version", packageVersion);
            params.putLong("min_version", minimumVersion);
            params.putString("min_cc", countryCode);
            analytics.a("violation_minv", params);
            logger.c("Version code too low: " + BuildConfig.VERSION_CODE);
            String errTitle = getString(R.string.main_18) + " "
                    + BuildConfig.VERSION_CODE + " " + getString(R.string.main_19)
                    + " " + minimumVersion + getString(R.string.main_20);
            String errMessage = "App version code " + BuildConfig.VERSION_CODE +
                    " is below minimum version needed to run: " + minimumVersion +
                    "  Please update via PlayStore.  Thanks.";
            showErrorDialog(errTitle, errMessage);
            new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 10000L);
        }
    }

    /**
     * Mirrors checkMinVersion with an upper bound. The same mismatch check runs first; then a
     * packageVersion above maximumVersion, such as 50 against 49, marks the version as bad.
     */
    public final void checkMaxVersion(long maximumVersion) {
        logger.c("Main - CheckMaxVersion");
        boolean versionBad = false;
        long packageVersion = 0L;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= 28) {
                packageVersion = packageInfo.getLongVersionCode();
            } else {
                packageVersion = packageInfo.versionCode;
            }

            if(BuildConfig.VERSION_CODE != (int) packageVersion) {
                Bundle params = new Bundle();
                params.putLong("mis_build_version", BuildConfig.VERSION_CODE);
                params.putLong("mis_pckg_version", packageVersion);
                params.putString("mis_cc", countryCode);
                analytics.a("violation_vmismatch", params);
                showErrorDialog(getString(R.string.main_17), "App version code mismatch! Shutting down.");
                logger.c("CheckMaxVersion - version code mismatch. BuildConfig: "
                        + BuildConfig.VERSION_CODE + " PM: " + packageVersion);
                logger.d(new Utils.VersionException("CheckMaxVersion - Version code mismatch."));
                new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 10000L);
                return;
            }

            if(packageVersion > maximumVersion) {
                logger.c("CheckMaxVersion - version code too high (PM): " + packageVersion);
                versionBad = true;
            }
        } catch (PackageManager.NameNotFoundException notFoundException) {
            analytics.a("violation_noversion", null);
            logger.c("CheckMaxVersion - Couldn't get version code from package manager.");
            logger.d(new PackageManager.NameNotFoundException("CheckMaxVersion - " +
                    "Couldn't get version code from package manager."));
        }

        if(BuildConfig.VERSION_CODE > (int) maximumVersion || versionBad) {
            Bundle params = new Bundle();
            params.putLong("max_build_version", BuildConfig.VERSION_CODE);
            params.putLong("max_pckg_version", packageVersion);
            params.putLong("max_version", maximumVersion);
            params.putString("max_cc", countryCode);
            analytics.a("violation_maxv", params);
            // Unlike the minimum case, this shows a plain error message rather than a titled
            // dialog.
            showErrorMessage("App version code too high! Shutting down.");
            logger.c("CheckMaxVersion - version code too high (Build): " + BuildConfig.VERSION_CODE);
            logger.d(new Utils.VersionException("CheckMaxVersion - Version code too high."));
            new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 10000L);
        }
    }

    @Override
    public void onTermsOfService() {
        logger.c("Main - onFinishTOS");
        Intent webPageIntent = new Intent(Intent.ACTION_VIEW);
        webPageIntent.setData(Uri.parse("https://studio.example/terms-of-service/"));
        if (webPageIntent.resolveActivity(getPackageManager()) == null) {
            showMessage(getString(R.string.main_62) + " " +
                    "https://studio.example/terms-of-service/");
        } else {
            startActivity(Intent.createChooser(webPageIntent, getString(R.string.main_64)));
        }
    }

    @Override
    public void handleEvent(RemoteConfig event) {
        this.dbConfig = event;
        logger.c("Main - SetDBConfig");
        if(event.si) {
            // Subscribers get s_ei and others get ei, judged by the flag at the moment this runs;
            // values below 500 are raised, so 200 becomes 500.
            if (this.subscribed) {
                this.eventInterval = event.s_ei;
            } else {
                this.eventInterval = event.ei;
            }
            if (this.eventInterval < 500L) {
                this.eventInterval = 500L;
            }
            logger.c("SetDBConfig - set mEI: " + this.eventInterval);
            logger.a.d("mEI", Long.toString(this.eventInterval));
        }

        if(event.spld) {
            this.pldInterval = event.pld;
            // Floor of 2000, so a configured 1500 becomes 2000.
            if (this.pldInterval < 2000L) { this.pldInterval = 2000L; }
            logger.a.d("mPLD", Long.toString(this.pldInterval));
            logger.c("SetDBConfig - set mPLD: " + this.pldInterval);
        }

        if(event.smv) {
            checkMinVersion(event.mv);
        }

        if(event.smXv) {
            checkMaxVersion(event.mXv);
        }

        if (event.spckg) {
            checkPackageAndSource(event.pckg, event.src);
        }
    }

    /**
     * Compares the configured package name p and installer s with the running app, and a null p or
     * s is logged before returning. A wrong package name shuts the activity down after ten
     * seconds. A wrong installer is always reported, but it shuts down only when remoteConfig
     * answers true for "dsc".
     */
    public void checkPackageAndSource(String p, String s) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

        logger.c("Main - CheckPackageAndSrc");
        if(p == null || s == null) {
            logger.d(new IllegalArgumentException("CheckPackageAndSrc, pack: " + p +
                    " src: " + s));
            return;
        }

        String localPackage = getPackageName();
        // getInstallerPackageName can return null, for example for an app not installed through a
        // store; since s is non-null here, s.equals(null) is false and counts as a mismatch.
        String localSource = getPackageManager().getInstallerPackageName(getPackageName());

        boolean checkSource = this.remoteConfig.a("dsc");

        if(!p.equals(localPackage)) {
            Bundle params = new Bundle();
            params.putString("pckg_local", localPackage);
            params.putString("pckg_target", p);
            params.putString("pckg_cc", countryCode);
            analytics.a("violation_pckg", params);
            showErrorMessage("Sorry, app package name is incorrect.  Shutting down.");
            logger.d(new Utils.PackageException("Package name exception. Local: "
                    + localPackage + " Target: " + p));
            new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 10000L);
        } else if(!s.equals(localSource)) {
            Bundle params = new Bundle();
            params.putString("src_local", localSource);
            params.putString("src_target", s);
            params.putBoolean("src_check", checkSource);
            params.putString("src_cc", countryCode);
            analytics.a("violation_source", params);
            logger.d(new Utils.InstallSrcException("Install source exception. Local: "
                    + localSource + " Target: " + s + " DSC: " + checkSource));
            if(checkSource) {
                String errTitle = getString(R.string.main_31);
                String errMessage = "Sorry, only PlayStore installs currently supported.  Shutting down.";
                showErrorDialog(errTitle, errMessage);
                new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 10000L);
            }
        }
    }

}
