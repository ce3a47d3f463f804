/*
 * Main drawing screen: it answers the dialog callbacks, shows and hides the tool, color and chat
 * panels, and tracks which tool is selected in `curToolId`. It binds to `CanvasSocketService`
 * through `serviceConnection`, and other code must check `serviceBound` before using
 * `socketService`. Purchases go by item id to a subscription or product check, which reports to
 * listeners built with the user id and `pldInterval`. Tutorial steps are `Runnable`s taken one at
 * a time from `tutorialIterator` and posted on `handler`. Parcel data is saved to private files
 * with a length prefix.
 */
package com.jallelio.drawportal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import b.b.k.h_2;

import c.a.a.a.k;
import app.resources.color.e_2;
import c.c.b.b.e.l.c_2;
import c.c.b.b.h.i.ij;
import c.c.b.b.m.d0;
import c.c.e.o.d_2;
import app.drawing.AccountManager;
import app.drawing.AutoScrollHorizontalTask;
import app.drawing.AutoScrollVerticalTask;
import app.drawing.ChatList;
import app.drawing.ColorCycleRunnable;
import app.drawing.DrawTool2;
import app.drawing.ProductCheckListener;
import app.drawing.RemoteConfig;
import app.drawing.ServiceCallbacks;
import app.drawing.SessionState;
import app.drawing.SignOutFailureListener;
import app.drawing.SoundPlayer;
import app.drawing.SubscriptionCheckListener;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener, SaveFileDialog.SaveListener, InviteDialog.InviteListener, LoginDialog.LoginListener,
        AcceptDialog.AcceptListener, NickDialog.NickListener, ServiceCallbacks, CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k, PurchaseDialog.PurchaseListener,
        OpenFileDialog.OpenListener, ShareDialog.ShareListener, SettingsDialog.SettingsListener, AboutDialog.AboutListener, CrashReportDialog.CrashReportListener,
        TutorialDialog.TutorialListener, NotifyDialog.NotifyListener, MailboxDialog.MailboxListener, MessageDialog2.MessageListener, NewContactDialog.NewContactListener,
        FindFriendDialog.FindFriendListener {

    public boolean gotFcmMessage;
    public boolean imageLoaded;
    public boolean toolsOpen;
    public boolean configLoaded;
    public boolean babyMode;
    public boolean showNotify;
    public boolean chatOpen;
    public boolean showTutorial;
    public boolean brushPanelOpen;
    public RemoteConfig dbConfig;
    public boolean connected;
    public boolean pendingInvite;
    public int canvasWidth;
    public boolean subscribed;
    public long lastEventTime;
    public boolean nudgedAccount;
    public SoundPlayer chatHandler;
    public boolean canAcceptLinks;
    public boolean autoSave;
    public boolean logsSent;
    public boolean isCounterReset;
    public c.c.b.b.a.h_2 adManager;
    /**
     * Tutorial state: `postNextRunnable` advances `tutorialIterator`, keeps the posted step in
     * `currentRunnable`, and calls `exitTutorial` once the iterator is null or used up.
     */
    public ArrayList<Runnable> pendingRunnables;
    public c.c.b.b.a.l adLoader;
    public Iterator<Runnable> tutorialIterator;
    public int canvasHeight;
    public Runnable currentRunnable;
    public int bannerHeight;
    public String fcmTitle;
    public int launchCounter;
    public String fcmMessage;
    public int dialogFlow;
    public String countryCode;
    public c.c.e.f0.g_2 firebaseConfig;
    public long eventInterval;
    public String activeBackend;
    public int colorIndex;
    public long pldInterval;
    public boolean invitesDisabled;
    public c.a.a.a.d_2 billingClient;
    public boolean showedUpdate;
    public boolean showedUpdateFlow;
    public boolean fetchingMail;
    public boolean showedFirstInvite;
    public boolean checkWarning;
    public boolean showedUpdateFlow2;
    public String lastInvite;
    public ContactList contactList;
    public String curFile;
    public ContactList.Contact selectedContact;
    public ChatList chatAdapter;
    public List<e_2.d_2> authProviders;
    public CanvasPrefs canvasPrefs;
    public boolean isResumed;
    public c.a.a.a.h_2 contactAdapter;
    public List<c.a.a.a.j> contactItems;
    public Toast toast;
    public String deleteFileName;
    public String lastContactUid;
    public String lastContactName;
    public String fcmTitle2;
    public ArrayList<SessionState> toolPacks;
    public CanvasView canvasView;
    public boolean showedInvite;
    /**
     * View id of the highlighted tool button, or 0 when none is highlighted; `selectToolPack`
     * clears the old highlight only when this is non-zero.
     */
    public int curToolId;
    public boolean allowPrompt;
    public int fcmAction;
    public BroadcastReceiver broadcastReceiver;
    public int brushSize;
    public c.c.b.d.a.a.b_2 updateMgr;
    public CanvasSocketService socketService;
    public c.c.b.d.a.d.b_2 adConsentManager;
    public AccountManager firebaseService;
    public c.c.b.d.a.a.a_2 updateInfo;
    public boolean serviceBound;
    public boolean allowDownload;
    public boolean chatEnabled = false;
    public boolean firstRun = false;
    /**
     * Built with no looper argument, so it runs its posts on the looper of the thread that
     * constructs the activity.
     */
    public final Handler handler = new Handler();
    /**
     * Item-id lists used by `checkPurchase` to route a purchase; `ownedSkus` is tested first, so
     * an id in both lists takes the subscription path.
     */
    public List<String> freePackIds = new ArrayList<>();
    public List<String> ownedSkus = new ArrayList<>();
    public List<String> allPackIds = new ArrayList<>();
    public Map<String, Integer> packDrawables = new HashMap<>();
    public List<c.a.a.a.l> contacts = new ArrayList<>();
    public List<c.a.a.a.l> pendingContacts = new ArrayList<>();
    public Map<Integer, Integer> colorIdsByIndex = new HashMap<>();
    public Map<String, Integer> buttonIds = new HashMap<>();
    public d_2 logger = d_2.b();
    public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

    /**
     * Keeps the bound service reference and `serviceBound` in step: both are set on connect and
     * both cleared on disconnect.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName serviceName, IBinder binder) {
            // The cast only succeeds for the in-process binder returned by `CanvasSocketService`;
            // any other binder type throws `ClassCastException` here.
            CanvasSocketService.LocalBinder localBinder = (CanvasSocketService.LocalBinder) binder;
            Log.v("BINDER", "GETSERVICE");
            socketService = localBinder.getService();
            // `serviceBound` becomes true only when `getService` returned a non-null instance.
            if (socketService != null) {
                serviceBound = true;
                // wait until the service releases its lock
                synchronized (socketService.lock) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            socketService = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
        }
    };

    /**
     * Static wrappers like this one let helper classes outside the activity reach its instance
     * methods.
     */
    public static void runCheckFcmMessage(MainActivity activity, Intent intent) {
        activity.checkFcmMessage(intent);
    }

    /**
     * Builds a sign-out chain: a task from the credentials client's `g` field gets a continuation
     * from `helper`. That task and `helper.f(activity)` go to `ij.r2`, and a second continuation
     * from `helper` is chained on. Only failures are observed, through `SignOutFailureListener`.
     */
    public static void signOutFirebase(MainActivity activity) {
        activity.logger.c("Main - AuthUISignOut");

        e_2 helper = e_2.d();
        c.c.b.b.e.l.b_2 credentialsClient = a.a.b.a.a_2.S(activity);
        c_2 client = credentialsClient.g;
        // Fails fast with that message when the credentials client's `g` is null, before any task
        // is built.
        c.c.b.b.e.m.r.o(client, "client must not be null");
        c.c.b.b.m.g_2 googleSignOutTask = c.c.b.b.e.m.s.a(client.i(new c.c.b.b.h.d.k(client)))
                .h(new c.b.a.a.c_2(helper));
        c.c.b.b.m.g_2 signOutTask = ij.r2(helper.f(activity), googleSignOutTask).h(new c.b.a.a.d_2(helper));

        SignOutFailureListener failureListener = new SignOutFailureListener(activity);
        ((d0) signOutTask).e(c.c.b.b.m.i.a, failureListener);
    }

    public static void runExitTutorial(MainActivity activity) {
        activity.exitTutorial();
    }

    public static void runHideToolViews(MainActivity activity) {
        activity.hideToolViews();
    }

    /**
     * Throws on a null pack. Otherwise it looks up the pack's tool for the canvas's current paint
     * and moves the highlight from the old button to the pack's button. When `apply` is true it
     * also adds the tool to the canvas and shows the pack's icon in the current-tool view.
     */
    public static void selectToolPack(MainActivity activity, SessionState pack, boolean apply) {
        if (pack == null) {
            throw new IllegalArgumentException("SelectToolPackTool - pack is null");
        }
        DrawTool2 selectedTool = pack.findItem(activity.canvasView.getCurrentPaint());

        if (selectedTool != null) {
            // A zero id means nothing is highlighted yet, and `findViewById(0)` would not find a
            // view to reset.
            if (activity.curToolId != 0) {
                activity.findViewById(activity.curToolId).setBackgroundResource(0);
            }
            // The pack's `value` serves both as a view id for the highlight and as the key into
            // `pack.drawables` below.
            int selectedValue = activity.curToolId = pack.value;
            String selectedKey = Integer.toString(selectedValue);

            activity.logger.a.d("MainCurToolID", selectedKey);

            activity.findViewById(activity.curToolId).setBackgroundResource(R.drawable.toolselectback);
            if (apply) {
                activity.canvasView.addTool(selectedTool);
            }
            // A pack with no drawable for its value falls back to 0, which clears the current-tool
            // image instead of throwing on unboxing.
            Integer drawable = pack.drawables.get(pack.value);
            int toolDrawResId = drawable != null ? drawable : 0;
            ((ImageView) activity.findViewById(R.id.curtool)).setImageResource(toolDrawResId);
        } else {
            // With no matching tool the previous selection, highlight and canvas tools stay
            // unchanged; only the exception is logged.
            activity.logger.d(new Utils.ToolPackException("Main - SelectToolPackTool " + pack.getOffset() + " returned null tool."));
        }
    }

    public static void runSetupToolbar(MainActivity activity) {
        activity.setupToolbar();
    }

    public static void hideView(MainActivity activity, int viewId) {
        activity.findViewById(viewId).setVisibility(View.GONE);
    }

    public static void runShowAndHide(MainActivity activity, int viewId, int viewId2) {
        activity.showAndHide(viewId, viewId2);
    }

    public static void showView(MainActivity activity, int viewId) {
        activity.findViewById(viewId).setVisibility(View.VISIBLE);
    }

    public static void openChatBox(MainActivity activity) {
        ImageView chatBtn = activity.findViewById(R.id.chatbtn);
        chatBtn.setVisibility(View.GONE);
        // Resetting to the blue icon clears the red unread marker that `showError` sets while the
        // chat is closed.
        chatBtn.setImageResource(R.drawable.chatblue);

        View view = activity.findViewById(R.id.chatlist);
        view.setVisibility(View.VISIBLE);

        EditText editText = activity.findViewById(R.id.edittext_chatbox);
        editText.setVisibility(View.VISIBLE);
        // Focus is requested first because `showSoftInput` with `SHOW_IMPLICIT` acts on the
        // focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        activity.chatOpen = true;

        activity.postMessage(activity.getString(R.string.main_35));
    }

    /**
     * Opens the color panel and starts an auto-scroll sized to its orientation. It hides the chat
     * and pause buttons, shows the brush controls unless `babyMode` is set, draws the brush
     * preview, closes the tool panel if it is open, and starts a color-cycle runnable after 300
     * ms.
     */
    public static void showColorPanel(MainActivity activity) {
        activity.brushPanelOpen = true;

        View view = activity.findViewById(R.id.colorscroll);
        view.setVisibility(View.VISIBLE);

        // The layout may place the colors in a vertical or a horizontal scroll view, so the
        // matching scroll task is chosen by runtime type.
        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            scrollView.postDelayed(new AutoScrollVerticalTask(activity, scrollView), 50L);
        } else {
            HorizontalScrollView scrollView = (HorizontalScrollView) view;
            scrollView.postDelayed(new AutoScrollHorizontalTask(activity, scrollView), 50L);

        }
        View chatButton = activity.findViewById(R.id.chatbtn);
        chatButton.setVisibility(View.GONE);

        activity.findViewById(R.id.pausetools).setVisibility(View.GONE);

        if (!activity.babyMode) {
            activity.findViewById(R.id.blurmask).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.brushsize).setVisibility(View.VISIBLE);

            SeekBar seekBar = activity.findViewById(R.id.alphachannel);
            seekBar.setVisibility(View.VISIBLE);
            // OR-ing in the alpha byte tints the track with the opaque form of the paint color;
            // for example, 0x40FF0000 becomes 0xFFFF0000.
            seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(activity.canvasView.currentPaint.getColor() | 0xff000000));
        }
        activity.canvasView.drawBrushPreview((ImageView) activity.findViewById(R.id.curcolor),
                activity.brushSize);

        // The color and tool panels are not left open together; opening colors collapses the
        // tools.
        if (activity.toolsOpen) {
            activity.showAndHide(R.id.curtool, R.id.toolscroll);
            activity.hideToolViews();
        }
        activity.findViewById(R.id.curcolor).postDelayed(new ColorCycleRunnable(activity), 300L);
    }

    public static void runSetColor3(MainActivity activity, ImageView imageView, boolean longClicked) {
        activity.setColor3(imageView, longClicked);
    }

    /**
     * Returns false and leaves the iterator untouched while the activity is not resumed, so the
     * caller can retry later. Otherwise it returns true after either ending the tutorial or
     * posting the next step `counter` milliseconds later.
     */
    public static boolean postNextRunnable(MainActivity activity, int counter) {
        if (!activity.isResumed) {
            return false;
        }
        if (activity.tutorialIterator == null || !activity.tutorialIterator.hasNext()) {
            activity.exitTutorial();
        } else {
            Runnable nextRunnable = activity.tutorialIterator.next();
            activity.currentRunnable = nextRunnable;

            activity.handler.postDelayed(nextRunnable, counter);
        }
        return true;
    }

    /**
     * Routes one purchase by package name, purchase state and item id. A foreign package or a
     * state of 4 only records the id through `saveSetting` for the current user. A normal purchase
     * of a known id starts an asynchronous check whose listener gets the item id, user id,
     * `pldInterval` and an optional token.
     */
    public static void checkPurchase(MainActivity activity, c.a.a.a.j purchase) {
        activity.logger.c("Main - CheckPurchase: " + purchase.d() + " acked: " + purchase.e() + " token: " + purchase.c());

        final String uid = activity.firebaseService.userId;

        final long interval = activity.pldInterval;

        // On a package mismatch the text is logged and also reported as an exception, and no
        // server check runs.
        if (!purchase.b().equals(activity.getPackageName())) {

            activity.logger.c("CheckPurchase - package name mismatch. Local: " + activity.getPackageName() + " P: " + purchase.b());
            activity.logger.d(new Utils.PackageException("CheckPurchase - package name mismatch. Local: " + activity.getPackageName() + " P: " + purchase.b()));

            activity.saveSetting(uid, purchase.d());
            return;
        }
        // purchase state 4 marks a pending purchase
        int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
        // A missing `purchaseState` reads as 1 and so takes the normal path; only exactly 4
        // becomes 2.
        if (purchaseState == 1) {
            if (activity.ownedSkus.contains(purchase.d())) {
                final String subscriptionId1 = purchase.d();
                final String orderId1 = purchase.c();
                // The listener receives the value of `c()` only while `e()` is false; once `e()`
                // is true it gets null.
                final String token = (!purchase.e()
                        ? orderId1 : null);
                c.c.b.b.m.g_2<String> tcs = activity.checkSubscription(orderId1, purchase.b(), subscriptionId1);

                tcs.b(activity, new SubscriptionCheckListener(activity, subscriptionId1, uid, token, interval));

            } else if (activity.freePackIds.contains(purchase.d())) {
                final String subscriptionId1 = purchase.d();
                final String orderId1 = purchase.c();
                final String token = (!purchase.e()
                        ? orderId1 : null);
                c.c.b.b.m.g_2<String> tcs = activity.checkProduct(orderId1, purchase.b(), subscriptionId1);

                tcs.b(activity, new ProductCheckListener(activity, subscriptionId1, uid, token, interval));

            } else {
                // Ids in neither list are only logged; nothing is saved for them.
                activity.logger.c("Purchase for unknown item: " + purchase.d());
            }
        } else {
            activity.logger.c(purchase.d() + " is pending");
            activity.saveSetting(uid, purchase.d());
        }
    }


    /**
     * Does nothing when `firebaseService` has no account. Otherwise it runs one server check per
     * key for the current user, passing `sendOnly` in both flag positions.
     */
    public static void startServerPurchaseChecks(MainActivity activity, Set<String> keys, boolean sendOnly) {
        if (activity.firebaseService.hasAccount()) {
            activity.logger.c("Main - StartServerPurchaseChecks: " + keys + " agro: " + sendOnly);
            for (String key : keys) {
                AccountManager service = activity.firebaseService;
                service.checkServer(service.userId, key, null, sendOnly, sendOnly, 2);
            }
        }
    }

    /**
     * XORs each char of `a` with a char of `b`, cycling through `b` with index `o`, so the result
     * always has the length of `a`. For `a` of length 5 and `b` of length 2, `b` is read at
     * 0,1,0,1,0. Null or empty input throws, which also keeps `b.charAt(0)` in range.
     */
    public static String xorStrings(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty())
            throw new IllegalArgumentException("C: illegal arguments");

        int o = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char condition = (char)(a.charAt(i) ^ b.charAt(o));
            sb.append(condition);
            o++;
            if (o >= b.length()) {
                o = 0;
            }
        }
        return sb.toString();
    }

    @Override
    public void onOk(boolean checkMeDaddy) {
        SharedPreferences.Editor editor = canvasPrefs.prefs.edit();
        editor.putBoolean("ShowNotify", !checkMeDaddy);
        editor.commit();
        goToNotificationSettings();
    }

    @Override
    public void deleteAllDrawings() {
        logger.c("MAIN - onMailboxDeleteAll");
        // Asks for confirmation instead of deleting; the dialog is tagged 15 for the confirm
        // callback.
        showDialog(getString(R.string.deletealldrawings), getString(R.string.deletealldrawings2), 15);
    }

    /**
     * Shows the pause button only when at least one tool is visible, can draw and is dirty. It
     * shows the play image while the canvas animation runs and the pause image otherwise.
     */
    public final void updatePauseButton() {
        View view = findViewById(R.id.pausetools);
        boolean visible = false;

        // Iterates under the tools list's monitor, so it does not overlap other code that locks
        // the same list.
        synchronized (canvasView.tools) {
            for (DrawTool2 tool : canvasView.tools) {
                if (tool.visible && tool.canDraw() && tool.isDirty()) {
                    visible = true;
                    break;
                }
            }
        }

        if (visible) {
            if (canvasView.animationRunnable.running.get()) {
                view.setBackgroundResource(R.drawable.play);
            } else {
                view.setBackgroundResource(R.drawable.pause);
            }
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Searches `pendingContacts` before `contacts` and returns the `c()` of the first entry whose
     * `b()` equals the sku. When nothing matches it returns the sku itself, so callers always get
     * a non-null label for a non-null sku.
     */
    public final String mapSkuToName(String sku) {
        for (c.a.a.a.l contact : pendingContacts) {
            if (contact.b().equals(sku)) {
                return contact.c();
            }
        }
        for (c.a.a.a.l contact : contacts) {
            if (contact.b().equals(sku)) {
                return contact.c();
            }
        }
        return sku;
    }

    @Override
    public void showError(String rawData) {
        // Null or empty text is ignored, so no blank chat rows are added.
        if (rawData == null || !(rawData.length() > 0)) {
            return;
        }
        ChatList chat = chatAdapter;
        // The adapter is notified after the list change, and the list is then moved to its top.
        chat.messages.add(new ChatList.ChatMessage(rawData, true));
        chat.adapter.notifyDataSetChanged();

        ((ListView) findViewById(R.id.chatlist)).setSelectionAfterHeaderView();

        // mark unread messages while the chat is closed
        if (!chatOpen) {
            ((ImageView) findViewById(R.id.chatbtn)).setImageResource(R.drawable.chatred);
        }
    }

    @Override
    public void writeParcelData(Parcel fileDescriptor, String id) {
        try {
            FileOutputStream fileOutputStream = openFileOutput(id, Context.MODE_PRIVATE);
            try {
                final int capacity = 4;
                byte[] saveData = fileDescriptor.marshall();
                ByteBuffer buffer = ByteBuffer.allocate(capacity);
                buffer.asIntBuffer().put(saveData.length);
                fileOutputStream.write(buffer.array());
                fileOutputStream.write(saveData);
                fileOutputStream.flush();
            } catch (Throwable t) {
                try {
                    fileOutputStream.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e("MAIN", "SaveParcelData IO exception: " + e);
            logger.c("MAIN SaveParcelData IO exception: " + e);
            logger.d(new Utils.SaveParcelDataException("SaveParcelDataException"));
        }
    }

}
