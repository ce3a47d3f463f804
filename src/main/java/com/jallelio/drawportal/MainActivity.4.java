/*
 * MainActivity is the drawing app's main screen and the single listener for its many dialogs and
 * for the backend service callbacks. After sign-in, setEnabled loads the user's contacts from a
 * private file. It then either prompts an invite or opens a drawing with a pending contact, and
 * starts billing setup when needed. Incoming drawings reach showDrawings, which checks each one
 * against that contact list and stores the valid ones as per-sender files before refreshing the
 * mailbox. Connection results switch the canvas into a network session and rebuild menus and chat,
 * while MessageReceiver handles token and message broadcasts.
 */
package com.jallelio.drawportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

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
import app.drawing.BillingSetupListener;
import app.drawing.ChatList;
import app.drawing.ServiceCallbacks;
import app.drawing.TaskRunner;

import b.b.k.h_2;

import c.a.a.a.k;
import c.c.b.b.m.d0;
import c.c.e.m.a0.t0;
import c.c.e.m.w0;
import c.c.e.o.d_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener, SaveFileDialog.SaveListener,
        InviteDialog.InviteListener, LoginDialog.LoginListener, AcceptDialog.AcceptListener,
        NickDialog.NickListener, ServiceCallbacks, CanvasView.MainCallbacks,
        ConfirmDialog.ConfirmListener, k, PurchaseDialog.PurchaseListener,
        OpenFileDialog.OpenListener, ShareDialog.ShareListener,
        SettingsDialog.SettingsListener,AboutDialog.AboutListener, CrashReportDialog.CrashReportListener,
        TutorialDialog.TutorialListener, NotifyDialog.NotifyListener, MailboxDialog.MailboxListener,
        MessageDialog2.MessageListener, NewContactDialog.NewContactListener, FindFriendDialog.FindFriendListener {


    public int colorIndex;
    public int canvasWidth;

    public String fcmTitle;
    public boolean showedFirstInvite;
    /**
     * When true, setEnabled calls handleDynaLink after the contacts are loaded.
     */
    public boolean dialogShown;
    public boolean nudgedAccount;
    public boolean connected;

    /**
     * Cleared by hideChat.
     */
    public boolean chatOpen;
    /**
     * Cleared by hideToolPanels before it refreshes the chat and pause buttons.
     */
    public boolean brushPanelOpen;
    public boolean active;
    public ChatList chatAdapter;

    @SuppressWarnings("FieldCanBeLocal")
    public c.a.a.a.d_2 billingClient;
    public boolean firstRun = false;

    public CanvasView canvasView;

    public int curToolId;
    public int brushSize;

    public c.c.e.f0.g_2 remoteConfig;

    /**
     * Stays null until setEnabled runs, and showDrawings counts every sender as not in contacts
     * while it is null. Once setEnabled gets past the login check, this is never null, because a
     * failed read is replaced by an empty list.
     */
    public ContactList contactList;
    /**
     * Consumed once by setEnabled(true), which clears it after use.
     */
    public ContactList.Contact selectedContact;
    public String contactToDelete;
    public String lastInvite;
    public String lastContactUid;
    public String pendingName;
    public boolean allowPrompt;

    /**
     * Set to true at the start of every setEnabled call, even when that call returns early because
     * no user is logged in.
     */
    public boolean canAcceptLinks;

    public Runnable currentRunnable;

    public int curTool;


    public AccountManager firebaseService;

    public boolean showNotify;
    public c.c.b.b.a.h_2 adManager;
    public c.c.b.b.a.l adLoader;

    /**
     * Cleared as soon as showDrawings receives a result, before any validation.
     */
    public boolean fetchingMail;

    public CanvasPrefs canvasPrefs;

    public c.c.b.d.a.a.b_2 appUpdateManager;

    public List<String> pendingMessages = new ArrayList<>();
    public d_2 logger = d_2.b();
    /**
     * Takes this activity as its context at field initialisation. onBilling and setSubscribed
     * record events through it.
     */
    public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

    /**
     * Runs after sign-in. It loads contacts, decides whether an invite or a drawing comes next,
     * handles a pending link and starts billing when needed; enable controls only the
     * invite-or-drawing decision.
     */
    @Override
    public void setEnabled(boolean enable) {
        canAcceptLinks = true;
        logger.c("Main - LoadUser");

        if (!firebaseService.isLoggedIn()) {
            logger.d(new Utils.LoginStatusException("Main - LoadUser - Not logged in"));
            return;
        }
        refreshSubscriptionUi();

        // With firebaseId "abc", the file read below is "abccontacts.fil", so each signed-in user
        // has a separate contacts file.
        String filename = firebaseService.firebaseId + "contacts";
        // Reset first so a failed read ends with a fresh empty list instead of a list left over
        // from an earlier call.
        contactList = null;
        try {
            FileInputStream fis = openFileInput(filename + ".fil");
            ObjectInputStream ois = new ObjectInputStream(fis);
            contactList = (ContactList) ois.readObject();
            ois.close();
        } catch (IOException e) {
            Log.w("MAIN", "Couldn't open contacts file for: " + filename + " " + e);
            logger.c("LoadUser - couldn't open contacts file: " + filename);
        } catch (ClassNotFoundException | ClassCastException e) {
            showErrorDialog(getString(R.string.main_25),
                    "Exception loading contacts for: " + firebaseService.firebaseId + " " + e);
            logger.c("Exception loading contacts for: " + firebaseService.firebaseId + " " + e);
            logger.d(new Utils.ContactsException("Exception loading contacts for: " + firebaseService.firebaseId));
        }
        if (contactList == null) {
            contactList = new ContactList();
        }
        // Three outcomes. With no selected contact and an empty list, the invite dialog opens.
        // With a selected contact already in the list, the invite dialog also opens. With a
        // selected contact not in the list, updateDrawing is called with true.
        if (enable) {
            if (selectedContact == null &&
                    contactList.getContacts().size() == 0) {
                showedFirstInvite = true;
                showInviteDialog();
            } else {
                if (selectedContact != null) {
                    lastInvite = selectedContact.getName();
                    showedFirstInvite = true;

                    if (contactList.hasContact(selectedContact.getName())) {
                        showInviteDialog();
                    } else {
                        updateDrawing(selectedContact.getName(), selectedContact.getUid(), true);
                    }
                    // Cleared so the same pending contact is not handled again on the next call.
                    selectedContact = null;
                }
            }
        }
        if (dialogShown) {
            handleDynaLink();
        }
        // A new billing client is created and started on every call where needsBilling is true,
        // with BillingSetupListener receiving the setup result.
        if (firebaseService.needsBilling()) {
            logger.c("Main - InitBilling");
            billingClient = new c.a.a.a.e_2(null, this, this);
            billingClient.g(new BillingSetupListener(this));
        }
    }

    /**
     * Each entry needs a non-empty "fromName" and "fromUid", a "TS" value and a "data" map. That
     * map must hold a non-empty "fd" list and "w", "h" and "df" values. Problems only raise flags
     * inside the loop, so each kind of error message appears at most once, however many entries
     * fail.
     */
    @Override
    public void showDrawings(ArrayList<Map<String, Object>> drawings) {
        logger.c("MAIN - ProcessMail");

        fetchingMail = false;
        if (!this.firebaseService.isLoggedIn()) {
            return;
        }

        boolean problemMetadata = false;
        boolean notInContacts = false;
        boolean badformat = false;

        // A null or empty list skips the loop, but updateMailbox at the end still runs.
        if (drawings != null && drawings.size() > 0) {
            for (int i = 0; i < drawings.size(); i++) {
                Map<String, Object> error = drawings.get(i);
                HashMap<String, Object> mapData = new HashMap<>();
                try {
                    String fromName = (String) error.get("fromName");
                    String fromUID = (String) error.get("fromUid");

                    c.c.e.j tss = (c.c.e.j) error.get("TS");
                    Map<String, Object> mapDrawingData = (Map<String, Object>) error.get("data");

                    if (fromName != null && !fromName.isEmpty() && fromUID != null
                    && !fromUID.isEmpty() && tss != null && mapDrawingData != null) {
                        ArrayList img = (ArrayList) mapDrawingData.get("fd");
                        Long width = (Long) mapDrawingData.get("w");
                        Long height = (Long) mapDrawingData.get("h");
                        Long format = (Long) mapDrawingData.get("df");
                        // Any format other than 0, including a missing one, raises badformat. The
                        // entry is not skipped here; a missing format later also counts as a
                        // metadata problem.
                        if (format == null || format != 0) {
                            badformat = true;
                        }
                        // Without loaded contacts no entry can be matched, so each one is counted
                        // as from an unknown sender.
                        if (contactList == null) {
                            notInContacts = true;
                            continue;
                        }
                        if (img == null || img.size() == 0 || width == null || height == null ||
                                format == null) {
                            problemMetadata = true;
                            Log.e("MAIN", "ProcessMail - empty data or missing params.");
                            logger.c("ProcessMail - empty data or missing params.");
                        } else if (contactList.hasContact(fromName)) {
                            mapData.put("fromName", fromName);
                            mapData.put("fromUid", fromUID);
                            // Combines the two parts of "TS" into one long. For example, d = 5 and
                            // e = 250000000 give 5 * 1000 + 250000000 / 1000000 = 5250.
                            long ti = tss.d * 1000L + tss.e / 1000000L;
                            mapData.put("TS", ti);
                            mapData.put("format", format);
                            mapData.put("width", width);
                            mapData.put("height", height);
                            // Only the first element of the "fd" list is stored; any further
                            // elements are ignored.
                            mapData.put("data", ((c.c.e.v.a_2) img.get(0)).d.Z());
                            // With firebaseId "abc", fromUID "u1" and ti 5250, the name is
                            // "abcmailu15250.fil". A second entry with the same sender and the
                            // same combined value overwrites the first.
                            String filename = firebaseService.firebaseId + "mail" + fromUID + ti +
                                    ".fil";

                            try {
                                FileOutputStream fos = openFileOutput(filename,
                                        Context.MODE_PRIVATE);
                                ObjectOutputStream oos = new ObjectOutputStream(fos);
                                oos.writeObject(mapData);
                                oos.flush();
                                oos.close();

                            } catch (IOException e) {
                                String error1 = "ProcessMail - IO exception: " + e;
                                Log.e("MAIN", error1);

                                logger.c("ProcessMail - IO exception.");

                                problemMetadata = true;
                            }
                        } else {
                            notInContacts = true;
                        }
                    } else {
                        problemMetadata = true;
                    }
                } catch (ClassCastException e) {
                    Log.e("MAIN", "Process mail class cast e: " + e);

                    logger.c("ProcessMail - error, class cast exception.");
                    problemMetadata = true;
                }
            }
        }

        if (problemMetadata) {
            Log.e("MAIN", "ProcessMail - an error occurred.");
            logger.c("ProcessMail - an error occurred.");
            showMessage(getString(R.string.processmail1));
        }
        if (notInContacts) {
            Log.e("MAIN", "ProcessMail - sender not in contacts.");
            logger.c("ProcessMail - sender not in contacts.");
            showMessage(getString(R.string.processmail2));
        }

        if (badformat) {
            Log.e("MAIN", "ProcessMail - wrong format.");
            logger.c("ProcessMail - wrong format.");
            showMessage(getString(R.string.unknownformat2));
        }
        updateMailbox();
    }

    /**
     * Below Android M, or when the permission is already granted, this returns true at once.
     * Otherwise it starts the runtime request and returns false, and the user's answer arrives
     * later through the activity's permission result callback with requestCode. Both paths record
     * a "diskpermission" value first.
     */
    public final boolean checkPermission(String permission, int requestCode) {
        logger.c("Main - CheckPermission");
        // On M and above permissions are requested at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                logger.a.d("diskpermission", Boolean.toString(false));
                requestPermissions(new String[]{permission}, requestCode);
                return false;
            }
        }
        logger.a.d("diskpermission", Boolean.toString(true));

        return true;
    }

    /**
     * Stores the user's report choice in canvasPrefs, then passes Boolean.TRUE to the core object
     * reached through d_2.b().a.g, whatever sendReports is.
     */
    @Override
    public void onOk2(boolean sendReports) {
        logger.c("Main - onReportOk");
        canvasPrefs.setSendReports(sendReports);
        c.c.e.o.e.k.w core = d_2.b().a.g;
        core.w_2.b(Boolean.TRUE);
        d0<Void> collectionTask = core.x.a;
    }

    /**
     * Shows the chat button again and hides the chat box and message list.
     */
    public final void hideChat() {
        findViewById(R.id.chatbtn).setVisibility(View.VISIBLE);
        findViewById(R.id.edittext_chatbox).setVisibility(View.GONE);
        findViewById(R.id.chatlist).setVisibility(View.GONE);
        chatOpen = false;
    }

    /**
     * Fills the contact intent with the address stored under the remote config key "billing". If
     * no installed app can handle the intent, the address is shown in a message instead of opening
     * a chooser.
     */
    @Override
    public void onBilling() {
        logger.c("Main - onFinishContactBilling");
        analytics.a("event_billhelp", null);

        Intent i = generateContactIntent();
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{remoteConfig.d("billing")});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Billing issue with DrawPortal");
        if (i.resolveActivity(getPackageManager()) == null) {
            showMessage(getString(R.string.main_65) + " " +
                    remoteConfig.d("billing"));
        } else {
            startActivity(Intent.createChooser(i, getString(R.string.main_66)));
        }
    }

    /**
     * Removes each listed dialog fragment that is present, using one transaction per fragment, so
     * a missing tag is simply skipped. Fragments with other tags, such as "nickname" from
     * showNotice, stay open.
     */
    public final void closeDialogs() {
        logger.c("Main - CloseDialogs");

        b.m.a.j ft = r1();
        Fragment df = ft.b("newcanvas");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("showtutorial");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("About");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("Share");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("Settings");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("Purchase");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("openfile");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("invite");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("login");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("savefile");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
        df = ft.b("Mailbox");
        if (df != null) {
            b.m.a.r transaction = new b.m.a.a_2((b.m.a.k) ft);
            transaction.h(df);
            transaction.e();
        }
    }

    /**
     * Both branches show the same title and text; linkOnly only selects dialog id 19 over 18 for
     * showDialog.
     */
    @Override
    public void onInvite(boolean linkOnly) {
        logger.c("Main - onShareInvite");

        if (linkOnly) {
            showDialog(getString(R.string.main_77), getString(R.string.sharelinkmsg), 19);
        } else {
            showDialog(getString(R.string.main_77), getString(R.string.sharelinkmsg), 18);
        }
    }

    /**
     * Hides the menu and every tool panel. The layer controls stay visible only during a network
     * session and are hidden otherwise.
     */
    public final void setupToolbar() {

        hideView(R.id.menuscroll);

        active = false;
        hideToolViews();
        hideToolPanels();
        showAndHide(R.id.curtool, R.id.toolscroll);
        if (canvasView.isNetworkSession()) {
            showAndHide(R.id.curlayer, R.id.layerlayout);
        } else {
            findViewById(R.id.curlayer).setVisibility(View.GONE);
            findViewById(R.id.layerlayout).setVisibility(View.GONE);
        }
    }

    /**
     * connected is stored before anything else, and open dialogs are closed before the canvas mode
     * and menus change.
     */
    @Override
    public void setSubscribed(boolean connectionSuccess) {
        logger.c("Main - ConnectionMade. socket: " + connectionSuccess);

        this.connected = connectionSuccess;

        closeDialogs();
        // The canvas enters network-session mode only when the socket check passes; otherwise the
        // state is only logged.
        if (this.isSocketConnected()) {
            TaskRunner connService = getActiveBackend();
            this.canvasView.setNetworkSession(true, connService.isFinished(), this.firebaseService.session.user.name);
        } else {
            logger.c("ConnectionMade - but no ConnService");
        }
        adjustMenus();
        this.canvasView.invalidate();
        analytics.a("event_connect", null);
        // When the connection failed, a new ChatList is created, stored in chatAdapter and set on
        // the chat list view. A missing chatlist view throws instead of failing silently later.
        if (!connected) {
            ListView lv = (ListView) findViewById(R.id.chatlist);
            ChatList adapter = chatAdapter = new ChatList(this);
            if (lv == null) {
                throw new IllegalArgumentException("Chat SetAdapter - view is null");
            }
            lv.setAdapter(adapter.adapter);
        }
    }

    /**
     * brushPanelOpen is cleared before updateChatButton runs, so that call already sees the panel
     * as closed. The brush preview is redrawn last, using the current brushSize.
     */
    public final void hideToolPanels() {
        brushPanelOpen = false;
        updateChatButton();
        findViewById(R.id.brushsize).setVisibility(View.GONE);
        findViewById(R.id.colorscroll).setVisibility(View.GONE);
        findViewById(R.id.alphachannel).setVisibility(View.GONE);
        findViewById(R.id.blurmask).setVisibility(View.GONE);

        updatePauseButton();

        this.canvasView.drawBrushPreview((ImageView) findViewById(R.id.curcolor), this.brushSize);
    }

    /**
     * Shows the nickname picker with text under "errormsg". It uses the tag "nickname", which
     * closeDialogs does not remove.
     */
    @Override
    public void showNotice(String text) {
        b.m.a.j manager = r1();
        NickDialog dialog = new NickDialog();

        Bundle b = new Bundle();
        b.putString("title", "Pick nickname");
        b.putString("errormsg", text);
        dialog.f0(b);
        dialog.p0(manager, "nickname");
    }

    /**
     * The verification result is reported later through the callback below, which is tied to this
     * activity. setLoading(false) runs right away, before that result arrives.
     */
    @Override
    public void handleAuthUser(c.c.e.m.i user) {
        // get the user's email and send a verification email through firebase auth
        final String email = ((t0) user).e.d;
        logger.c("Main - EmailVerify: " + email);
        FirebaseAuth.getInstance(user.X()).n(user, false).j(new w0(user)).b(this, new c.c.b.b.m.c_2<Void>() {
            @Override
            public void a(c.c.b.b.m.g_2 task) {
                if (task.p()) {
                    showMessage2(getString(R.string.main_21));
                } else {
                    logger.d(new Utils.EmailVerifyException("Failed to send email verification: " + email));
                    showMessage(getString(R.string.main_22));

                }
            }
        });

        setLoading(false);
    }

    /**
     * Only works when src currently holds a BitmapDrawable; any other drawable throws
     * ClassCastException. dest receives the same Bitmap object, not a copy.
     */
    public final void copyImageView(int src, int dest) {
        Bitmap bitmap = ((BitmapDrawable)((ImageView) findViewById(src)).getDrawable()).getBitmap();

        ImageView iv = findViewById(dest);
        iv.setImageBitmap(bitmap);
    }

    /**
     * Handles two broadcast actions. A new token is written to the database only when a user is
     * logged in and the token is non-empty. A received message is forwarded to the activity and
     * then handled by handleFcmAction.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }

            if (action.equals("com.jallelio.drawportal.onNewToken")) {
                Bundle b = intent.getExtras();
                if (b == null) {
                    return;
                }
                String token = b.getString("FCMtoken");

                AccountManager manager = firebaseService;

                if(manager != null && manager.isLoggedIn() &&
                        token != null && !token.isEmpty()) {
                    // The token is written through the database chain with the keys "users", the
                    // user's firebaseId and "fcmtok".
                    AccountManager.getDatabase().b("users").j(manager.firebaseId).j("fcmtok").m(token);
                }
            } else if (action.equals("com.jallelio.drawportal.onMessageReceived")) {
                MainActivity.forwardNewIntent(MainActivity.this, intent);
                handleFcmAction();
            }
        }
    }
}
