/*
 * Main drawing screen that receives callbacks from the dialogs and services it implements and
 * routes each to the right shared object: canvasView for tool, brush and colour changes,
 * firebaseService for account, notification, contact and server-check work, billingClient for
 * purchases, and canvasPrefs or the app's private files for settings, sessions, contacts and
 * metrics. Every callback assumes these fields are already set; several check firebaseService
 * readiness or login state first and quietly return otherwise. Messages reach the user through
 * toasts posted on the UI thread or through error dialogs. The inner MessageReceiver turns
 * broadcast intents into a stored token update or a forwarded message.
 */
package com.jallelio.drawportal;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import b.b.k.h_2;

import c.a.a.a.k;
import c.c.b.b.h.i.ij;
import c.c.e.o.d_2;
import app.drawing.AccountManager;
import app.drawing.ContactQueryCallback;
import app.drawing.FindContactListener;
import app.drawing.QueryRunner;
import app.drawing.ServiceCallbacks;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener, SaveFileDialog.SaveListener, InviteDialog.InviteListener, LoginDialog.LoginListener, AcceptDialog.AcceptListener,
        NickDialog.NickListener, ServiceCallbacks, CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k, PurchaseDialog.PurchaseListener,
        OpenFileDialog.OpenListener, ShareDialog.ShareListener, SettingsDialog.SettingsListener, AboutDialog.AboutListener, CrashReportDialog.CrashReportListener, TutorialDialog.TutorialListener,
        NotifyDialog.NotifyListener, MailboxDialog.MailboxListener, MessageDialog2.MessageListener, NewContactDialog.NewContactListener, FindFriendDialog.FindFriendListener {

    /**
     * c() gates the whole purchase flow in onBuy, b("subscriptions") must answer 0 before a
     * subscription entry can be bought, and d() starts the purchase with this activity.
     */
    public c.a.a.a.d_2 billingClient;
    /**
     * Copied into metrics.sub every time loadMetrics runs.
     */
    public boolean subscribed;

    /**
     * Together with ownedSkus this forms the list of skus that removeDrawing sends to serverCheck.
     */
    public List<String> freePackIds = new ArrayList<>();
    public List<String> ownedSkus = new ArrayList<>();
    /**
     * onBuy searches contacts for an entry whose b() equals the sku first and falls back to
     * pendingContacts only when nothing matches.
     */
    public List<c.a.a.a.l> contacts = new ArrayList<>();          //in-app product details
    public List<c.a.a.a.l> pendingContacts = new ArrayList<>();   //subscription product details
    public c.c.e.f0.g_2 remoteConfig;

    public Toast toast;
    /**
     * Serialized whole by saveContacts and consulted in onContactSubmit, where a null value is
     * tolerated.
     */
    public ContactList contactList;

    public CanvasView canvasView;
    public d_2 LOGGER = d_2.b();
    public c.a.a.a.h_2 contactAdapter;
    public AccountManager firebaseService;
    public CanvasPrefs canvasPrefs;

    /**
     * brushSize and colorIndex are also recorded as strings under "MainCurBrushSize" and
     * "MainCurColorIndex" whenever they change.
     */
    public int curToolId;
    public int brushSize;
    public int colorIndex;

    public boolean active;

    public boolean showedUpdate;
    public boolean isResumed;


    /**
     * Opens a private message dialog for a friend
     */
    @Override
    public void messageFriend(String name, String uid){
        // An empty or null name or uid returns before addContact, so nothing is added and no
        // dialog opens.
        LOGGER.c("Main - onMailboxMessage");

        if( (name == null) || (name.isEmpty()) ||
                (uid == null)  || (uid.isEmpty())) return;

        addContact(name, uid);

        // The dialog reads the "title", "name" and "uid" bundle keys and is shown under the tag
        // "privatemessage".
        b.m.a.j fm = this.r1();
        MessageDialog2 messageDialog = new MessageDialog2();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Private message");
        bundle.putString("name", name);
        bundle.putString("uid", uid);
        messageDialog.f0(bundle);
        messageDialog.p0(fm, "privatemessage");
    }


    /**
     * Reset all instruments to default settings
     */
    public final void resetInstruments() {
        LOGGER.c("Main - ResetInstruments");

        // Defaults are applied in order: pencil tool, brush size 10, black colour, then alpha 255
        // and softness 0, and finally the tool panels are closed.
        selectTool(R.id.pencil, true);

        setBrushSize(10, true);
        SeekBar discrete = findViewById(R.id.brushsize);
        discrete.setProgress(0);

        setColor3( (ImageView) findViewById(R.id.colorBlack), true);

        SeekBar seekBarTrans = findViewById(R.id.alphachannel);
        seekBarTrans.setProgress(255);

        SeekBar sbsoft = findViewById(R.id.blurmask);
        sbsoft.setProgress(0);
        // Alpha and softness are set on the canvas directly because setProgress does not notify
        // listeners when a seek bar already sits at the requested value.
        canvasView.setBrushAlpha(255);
        canvasView.setBrushSoftness(0);
        hideToolPanels();
    }


    /**
     * Called when the nickname dialog is cancelled
     */
    @Override
    public void nickCancelled() {
        LOGGER.c("Main - onCancelNickname");
        // Clears the loading state so the screen is not left waiting on a nickname that will not
        // arrive.
        showMessage(getString(R.string.main_84));
        setLoading(false);
    }


    /**
     * Shows a message to the user on the UI thread
     */
    @Override
    public void saveImage(String message, int duration, int gravity) {
        // Only shows a toast despite its name; posting to the UI thread lets background callers
        // use it, and duration and gravity are passed through unchanged.
        runOnUiThread(new ShowToastRunnable(this, duration, message, gravity));
    }


    /**
     * Writes the contact list to the user's private contacts file
     */
    public void saveContacts() {
        LOGGER.c("Main - SaveContacts");

        // Writes only when getLoginState() returns 1; in any other state nothing is saved and no
        // message is shown.
        if(firebaseService.getLoginState() == 1) {
            // The file name is the uid followed by "contacts.fil", so uid "abc" gives
            // "abccontacts.fil", and MODE_PRIVATE replaces an earlier copy.
            String filename = firebaseService.uid + "contacts";
            LOGGER.c("Main - SaveContacts: " + filename);
            try {
                ObjectOutputStream os = new ObjectOutputStream(openFileOutput(filename + ".fil", Context.MODE_PRIVATE));
                os.writeObject(contactList);        //save user's contacts
                os.flush();
                os.close();
            } catch (IOException e) {
                showErrorDialog("Couldn't save contacts.", " Couldn't save contacts for: " + firebaseService.uid + " " + e);
                LOGGER.c("Couldn't save contacts for: " + firebaseService.uid + " " + e);
                LOGGER.d(new Utils.ContactsException("Couldn't save contacts."));
            }
        }
    }


    @Override
    public void onLater(String fileName, String uid) {
        LOGGER.c("Main - onFinishLater");

        // The "dplater" notification goes to uid only when the local user is logged in and uid is
        // non-empty, while updateDrawing runs with false in every case.
        AccountManager service = firebaseService;
        if (service.isLoggedIn() && uid != null && !uid.isEmpty()) {
            service.sendNotification(uid, service.contextRef.get().getPackageName(), "dplater", true, "dplater2", true, service.account.nickname, true);
        }

        updateDrawing(fileName, uid, false);
    }


    /**
     * Saves the canvas to a file in the app's private file space.
     * Writes errors to log file and alerts the user if the file can't be saved.
     * @param filename name for the file on the device
     * @return true if the canvas was saved
     */
    public final boolean saveFile(String filename, boolean saveAlpha, boolean merge) {
        LOGGER.c("Main - SaveFile");

        try {
            // If saveDrawingToFile returns false the stream is still closed but no toast or error
            // dialog appears and the method returns false; only an IOException brings up the error
            // dialog.
            FileOutputStream os = openFileOutput(filename, Context.MODE_PRIVATE);  //MODE_PRIVATE will create the file (or replace a file of the same name)
            boolean savedOK = canvasView.saveDrawingToFile(os, saveAlpha, merge);

            os.flush();
            os.close();
            if (savedOK) {
                saveImage(getString(R.string.saved), 17, 0);
                return true;
            }
        } catch (IOException e) {
            showErrorDialog(getString(R.string.main_82), "SaveFile - output stream error: " + e);
            LOGGER.c("Main - SaveFile exception " + e);
            LOGGER.d(new Utils.SaveFileException("Main - SaveFile exception: " + e.getMessage()));
        }
        return false;
    }


    @Override
    public void onNo2(boolean dontShowAgain) {
        // The stored flag is the inverse of the checkbox, so ticking "don't show again" writes
        // false to "ShowNotify"; the commit result is ignored.
        boolean tempDisable = !dontShowAgain;

        //Store settings
        SharedPreferences.Editor editor = canvasPrefs.prefs.edit();
        editor.putBoolean("ShowNotify", tempDisable);
        editor.commit();
    }

    /**
     *
     * @param sku id of the product to buy
     */
    @Override
    public void onBuy(String sku) {
        LOGGER.c("Main - onFinishBuy");
        LOGGER.c("Main - Purchase: " + sku);

        // A null sku throws, and a service that is not ready shows a message and stops before
        // billing is touched.
        if(sku == null) throw new IllegalArgumentException("Purchase - sku is null");

        if(!firebaseService.isReady()) {
            showMessage(getString(R.string.main_109));
            return;
        }

        if(billingClient.c()){
            c.a.a.a.l newSku = null;
            for(c.a.a.a.l skuDetail: contacts) {
                if (sku.equals(skuDetail.b())){
                    newSku = skuDetail;
                    break;
                }
            }

            // Reached only when no entry in contacts matches, so a sku present in both lists is
            // always bought from contacts.
            if(newSku == null){        //Try subscriptions
                for(c.a.a.a.l skuDetail: pendingContacts) {
                    if (sku.equals(skuDetail.b()) ){
                        c.a.a.a.h_2 responseCode = billingClient.b("subscriptions");

                        // Response 0 accepts this entry; -2 shows the unsupported-feature message
                        // and any other code shows an error dialog with the code appended to its
                        // title.
                        if(responseCode.a == 0) {
                            newSku = skuDetail;
                            break;
                        }
                        if(responseCode.a == -2){
                            LOGGER.c("Purchase - Feature not supported: " + sku);
                            showMessage(getString(R.string.main_107));
                        }
                        else{
                            LOGGER.c("Purchase - billing client error: " + responseCode.a + " " + responseCode.b);
                            showErrorDialog(getString(R.string.main_106) + responseCode.a, responseCode.b);
                        }
                    }
                }

                // No matching entry in either list ends the call without any message.
                if(newSku == null) return;
            }
            c.a.a.a.g_2.a_2 builder = new
                    c.a.a.a.g_2.a_2();
            // The builder carries the local uid in a and a one-element list holding the chosen
            // entry in c.
            builder.a = firebaseService.uid;
            ArrayList<c.a.a.a.l> tmpl = new ArrayList<>();
            tmpl.add(newSku);
            builder.c = tmpl;
            c.a.a.a.h_2 responseCode = billingClient.d(this, builder.a());
            // Code 7 is reported as already owned, codes 0 and 1 show nothing, and every other
            // code opens an error dialog.
            if (responseCode.a == 7) {
                LOGGER.d(new Utils.ItemAlreadyOwnedException("Purchase - already owned: " + sku));
                showMessage(getString(R.string.main_105));
            }
            else if ((responseCode.a != 0) && (responseCode.a != 1)) {
                LOGGER.c("Purchase - billing client error: " + responseCode.a + " " + responseCode.b);
                showErrorDialog(getString(R.string.main_106) + responseCode.a, responseCode.b);
            }
        } else {
            showError2(getString(R.string.main_108));
            LOGGER.c("BillingClient not ready");
        }
    }


    public final void setBrushSize(int brushSize, boolean updateBrush) {
        this.brushSize = brushSize;
        LOGGER.a.d("MainCurBrushSize", Integer.toString(brushSize));

        // With updateBrush false only the field and the recorded key change, and the canvas keeps
        // its current size.
        if(updateBrush) canvasView.setBrushSize(brushSize);
    }


    /**
     * Handle selections from the settings dialog.
     * @param collectAnalytics true if the user allows analytics
     */
    @Override
    public void onOk(boolean cloudSave, boolean collectAnalytics, boolean toolTips, boolean reportCrashes, boolean leftHanded) {
        LOGGER.c("Main - onFinishSettings");

        //Store settings
        SharedPreferences.Editor editor = canvasPrefs.prefs.edit();
        editor.putBoolean("EnableCrashReporting", reportCrashes);
        editor.putBoolean("Lefty", leftHanded);
        editor.putBoolean("EnableToolTips", toolTips);
        editor.putBoolean("EnableAnalytics", collectAnalytics);
        // The cloudSave choice is stored under the key "ShowRecycleBin".
        editor.putBoolean("ShowRecycleBin", cloudSave);

        boolean success = editor.commit();
        if (!success) {
            Log.e("CANVASPREFS", "setSettings - Couldn't commit settings!");
            d_2.b().c("setSettings - Couldn't commit settings!");
            d_2.b().d(new CanvasPrefs.EditorException("setSettings - couldn't commit settings"));
        }
        if(!success){
            showErrorDialog(getString(R.string.main_68), "Couldn't save settings!");
        }

        // applySettings runs even when the commit failed, so the current session uses the new
        // values though they may not persist.
        applySettings(cloudSave, collectAnalytics, toolTips, reportCrashes, leftHanded);
    }


    /**
     * Forces server checks for all free and purchased packs of the local user.
     */
    @Override
    public void removeDrawing(String uid) {
        // A null uid throws; a service that is not ready or a uid other than the local user's
        // returns without any check.
        if(uid == null) throw new IllegalArgumentException("ForceServerChecks uid is null");

        if(!firebaseService.isReady()) return;

        if(!firebaseService.uid.equals(uid)) return;      //Only applies to local user

        LOGGER.c("ForceServerChecks: " + uid);

        // Free and owned ids are concatenated without removing duplicates, so an id in both lists
        // is checked twice.
        ArrayList<String> allSkus = new ArrayList<>(freePackIds);
        allSkus.addAll(ownedSkus);
        LOGGER.c("ForceServerChecks, list: " + allSkus.toString());

        if(allSkus.isEmpty()) return;

        for(String sku: allSkus) {
            firebaseService.serverCheck(uid, sku, null, false, true, 1);
        }
    }


    /**
     * colorIndex is the button's position inside the palette layout, or -1 if the button is not
     * one of its children.
     */
    public final void setColor3(ImageView button, boolean update) {
        LinearLayout palette = findViewById(R.id.colorpalette);
        colorIndex = palette.indexOfChild(button);
        LOGGER.a.d("MainCurColorIndex", Integer.toString(colorIndex));

        // The random colour button switches on brush pressure instead of setting a colour; every
        // other button must carry a ColorDrawable background or the cast throws.
        if(button.getId() == R.id.randomcolor) {
            postMessage(getString(R.string.randomcolor));
            if(update) canvasView.setBrushPressure(true);
        }
        else{
            if(update) {
                ColorDrawable cur = (ColorDrawable) button.getBackground();
                int color = cur.getColor();
                canvasView.setBrushColor(color);
            }
        }

        // The colour scroll is swapped back for the current-colour view whether or not update is
        // set.
        showAndHide(R.id.curcolor, R.id.colorscroll);
    }


    @Override
    public void addPartner(String uid, String email, String currentPartners) {
        LOGGER.c("Main - SetSession: " + uid + " " + email + " " + currentPartners);

        //Store settings
        SharedPreferences.Editor editor = canvasPrefs.prefs.edit();
        // Keys are prefixed with the uid so each user keeps a separate session, for example uid
        // "abc" writes "abcsessionpartner" and "abcsessionshard".
        editor.putString(uid + "sessionpartner", email);
        editor.putString(uid + "sessionshard", currentPartners);

        // A failed commit is only logged, without the error dialog that onOk shows.
        boolean success = editor.commit();
        if(!success){
            Log.e("CANVASPREFS", "setSession - Couldn't commit settings!");
            d_2.b().c("setSession - Couldn't commit settings!");
            d_2.b().d(new CanvasPrefs.EditorException("setSession - couldn't commit settings"));
        }
    }


    @Override
    public void onContactSubmit(String name) {
        LOGGER.c("MAIN - onNewContact");

        if((contactList != null) && (contactList.hasContact(name))){
            showMessage2(name + " " + getString(R.string.alreadyincontacts));
        }

        AccountManager service = firebaseService;
        // When not logged in the user is told the search for this name cannot run and no query is
        // submitted.
        if (!service.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "FindContact - user fields empty");
            service.showMessage(service.getString(R.string.cfs_34) + " " + name + ". "
                    + service.getString(R.string.cfs_35));
            service.logger.c("CFS - FindContact - Not logged in.");
        } else {
            service.logger.c("CFS - FindContact: " + name);
            c.c.e.p.p query = AccountManager.getDatabase().b("registry").e().b(name).d(1);
            // The query runs through the service's queryRunner, and both FindContactListener and
            // ContactQueryCallback receive the service and the searched name to handle its
            // outcome.
            QueryRunner.Query findQuery = new QueryRunner.Query("FindContactQuery", new FindContactListener(service, name), query, 10000L, new ContactQueryCallback(service, name));
            service.queryRunner.submit(findQuery);
        }
    }


    /**
     * Loads the stored metrics for a user from the app's private files and fills in the
     * current device, install and remote config values.
     * @return a new instance with default metrics if the file can't be read
     * @see ObjectInputStream
     */
    @Override
    public FBMetrics loadMetrics(String fileName, boolean createIfMissing) {

        FBMetrics metrics = null;

        if(fileName == null) throw new IllegalArgumentException("setMetrics - uid is null");

        LOGGER.c("Main - getMetrics for: " + fileName + " totals: " + createIfMissing);

        try {
            // The file name joins "Mt", the name and the boolean, so "abc" with true reads
            // "Mtabctrue.fil".
            ObjectInputStream is = new ObjectInputStream(openFileInput("Mt" + fileName + createIfMissing + ".fil"));
            metrics = (FBMetrics) is.readObject();
            is.close();
        }catch(IOException e){
            // A missing or unreadable file only logs a warning, while a wrong class or cast is
            // also reported as a MetricsException.
            Log.w("MAIN", "Couldn't open metrics file for: " + fileName);
        }catch(ClassNotFoundException | ClassCastException e){
            Log.e("MAIN", "Couldn't get metrics for: " + fileName);
            LOGGER.c("Couldn't get metrics for: " + fileName + " " + e);
            LOGGER.d(new Utils.MetricsException("Couldn't get metrics for: " + fileName));
        }

        // Whatever was read, the fields below are always refreshed from the current device,
        // preferences and remote config.
        if(metrics == null) metrics = new FBMetrics();
        metrics.lctr = canvasPrefs.getLoadCount();
        metrics.vcode = 33L;
        String cc = ij.S0(this);
        // Null and empty values become "null" and "empty", so ccode, pack and src are never null
        // in the returned metrics.
        if(cc == null){
            cc = "null";
        }
        else if(cc.isEmpty()) cc = "empty";
        metrics.ccode = cc;

        metrics.pack = getPackageName();
        if(metrics.pack == null){
            metrics.pack = "null";
        }

        metrics.src = getPackageManager().getInstallerPackageName(getPackageName());  //get package installer
        if(metrics.src == null) {
            metrics.src = "null";
        }

        metrics.sub = subscribed;

        metrics.bcpm = remoteConfig.c("bcpm");
        metrics.icpm = remoteConfig.c("icpm");

        metrics.hb = remoteConfig.a("hb");
        metrics.hi = remoteConfig.a("hi");

        metrics.an = canvasPrefs.isAnonymous();

        LOGGER.c(metrics.toString());

        return metrics;
    }


    /**
     * Listens for the new token and message received broadcasts
     */
    public class MessageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();

            // Intents without an action are ignored, as are token intents missing their extras or
            // the "FCMtoken" value.
            if(action == null) return;

            if(action.equals("com.jallelio.drawportal.onNewToken")) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;

                String token = extras.getString("FCMtoken");
                if (token == null) return;

                AccountManager service = firebaseService;
                if (service != null) {
                    // The token is written to users/<uid>/fcmtok only when the service exists, the
                    // user is logged in and the token is non-empty.
                    if (service.isLoggedIn()) {
                        if (!token.isEmpty()) {
                            AccountManager.getDatabase().b("users").j(service.uid).j("fcmtok").m(token);
                        }
                    }
                }
            }
            else if(action.equals("com.jallelio.drawportal.onMessageReceived")){
                // The intent is forwarded first so handleFcmAction works with the newly received
                // message.
                forwardNewIntent(MainActivity.this, intent);
                handleFcmAction();
            }
        }
    }
}
