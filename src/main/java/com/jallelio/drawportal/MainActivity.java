/*
 * Main drawing screen: it answers the dialog callbacks, shows and hides the tool, color and chat
 * panels, and tracks which tool is selected in `curToolId`. It binds to `CanvasSocketService`
 * through `serviceConnection`, and other code must check `serviceBound` before using
 * `socketService`. Purchases go by item id to a subscription or product check, which reports to
 * listeners built with the user id and `pldInterval`. Tutorial steps are `Runnable`s taken one at
 * a time from `tutorialIterator` and posted on `handler`. Parcel data is saved to private files
 * with a length prefix.
 *
 * Ties subscription state, push-message handling, email-link sign-in, and version and install
 * checks to the rest of the app by implementing many dialog and service listener interfaces.
 * Account state comes from firebaseService and purchase records from canvasPrefs.
 * refreshSubscriptionUi and saveSetting both read these to decide ads, the subscription state and
 * which pack buttons listed in buttonIds are visible. handleEvent receives a RemoteConfig, stores
 * intervals with lower floors, then runs the min-version, max-version and package/source checks it
 * enables. Each failing check reports an analytics event, shows an error and finishes the activity
 * ten seconds later. checkFcmMessage fills fcmTitle, fcmMessage and fcmAction from an intent's
 * extras for later use.
 *
 * MainActivity is the drawing app's main screen and the single listener for its many dialogs and
 * for the backend service callbacks. After sign-in, loadUser loads the user's contacts from a
 * private file. It then either prompts an invite or opens a drawing with a pending contact, and
 * starts billing setup when needed. Incoming drawings reach showDrawings, which checks each one
 * against that contact list and stores the valid ones as per-sender files before refreshing the
 * mailbox. Connection results switch the canvas into a network session and rebuild menus and chat,
 * while MessageReceiver handles token and message broadcasts.
 *
 * Acts as the app's main screen and as the single receiver for results from its many dialogs,
 * turning each result into work on the drawing view, the account backend, billing or the network
 * session. Purchase updates flow from handlePurchaseUpdates through per-item checks that report to
 * callbacks holding this activity. Dialog results such as new canvas, save, login, nickname and
 * invite arrive through the listener methods. State is shared through public fields: connected,
 * socketService and firebaseService decide which backend isSocketConnected asks, and curFile,
 * pendingSave, allowPrompt and allowDownload carry save choices to later steps. Most methods
 * assume firebaseService and canvasView are already set.
 *
 * Runs the drawing screen and receives events from the dialogs, the canvas and the socket service
 * through the many listener interfaces it implements. loadAds builds or tears down the banner view
 * held in adManager (inside the banCon container) and the adLoader object, as remoteConfig
 * decides, and counts ad events in firebaseService's stats. openBitmap replaces the canvas picture
 * while holding the canvas's drawLock and tools locks, then resets tools and network state.
 * setDrawingIndex merges the canvas's two layers on the UI thread, but only while the drawing
 * number still matches. Callbacks that may arrive off the UI thread post their work with
 * runOnUiThread, and isResumed decides whether they show a dialog or call saveImage.
 *
 * Walks the user through the drawing screen as a timed chain of steps, started from onOkClicked.
 * That method saves whether the walkthrough should appear again and resets tool tips, any visible
 * toast and the toolbar. It then fills pendingRunnables with 58 Runnables and posts the first one
 * through handler. Every step first calls postNextRunnable with the activity and a delay, and does
 * its own work only if that returns true. That work is to pass one tutorial string to showToast or
 * saveImage, often after opening or closing a panel. Steps depend on earlier ones, because some
 * show views that later steps hide again.
 *
 * Main drawing screen that receives callbacks from the dialogs and services it implements and
 * routes each to the right shared object: canvasView for tool, brush and colour changes,
 * firebaseService for account, notification, contact and server-check work, billingClient for
 * purchases, and canvasPrefs or the app's private files for settings, sessions, contacts and
 * metrics. Every callback assumes these fields are already set; several check firebaseService
 * readiness or login state first and quietly return otherwise. Messages reach the user through
 * toasts posted on the UI thread or through error dialogs. The inner MessageReceiver turns
 * broadcast intents into a stored token update or a forwarded message.
 *
 * Main drawing screen: it listens for the canvas and for every dialog it opens, switches drawing
 * tools and tool packs, builds invite share links, starts the gallery picker, shows ads and reacts
 * to push-message broadcasts. Tool selection relies on shared state: curToolId holds the
 * highlighted view, toolPacks maps pack views to their tools, and colorIdsByIndex gives the image
 * for the current-tool button. showAd ends by opening the dialog recorded in dialogFlow.
 * MessageReceiver either stores a new token for the signed-in user or passes the intent to
 * forwardNewIntent and then handleFcmAction.
 *
 * Serves as the main screen and as the single listener for many dialogs, the canvas view and a
 * backend service, turning their callbacks into app actions. A confirmation dialog reports only an
 * integer id. onConfirm switches on that id and acts on fields such as deleteFileName,
 * contactToDelete or mailFileToDelete, which are set before the dialog is shown and cleared once
 * handled. Account and partner work goes through firebaseService, which writes to Realtime Database
 * shards and Firestore and reports each failure through its own listener object. Results from
 * other activities (gallery pick, sign-in, in-app update) arrive in onActivityResult, keyed by
 * request code.
 *
 * Sets up the main drawing screen. onCreate registers pack data, sign-in providers and
 * remote-config defaults, inflates the layout, and wires every palette, menu, layer and chat
 * control to a listener object that holds this activity. When a saved bundle exists, it restores
 * canvas, tool, chat and account-session state and restarts the session listeners. Otherwise it
 * handles the launch intents and counts the launch. Both paths then resync the layer buttons,
 * close the chat views and start an app-update check, and many fields are public because the
 * listener classes and dialogs read and change them through the activity.
 *
 * Runs the main drawing screen and ties the canvas view, the account layer built on Firebase, the
 * socket service, billing, app updates and push messages to the activity lifecycle. onResume
 * restarts the canvas renderer and tools, registers the message receiver, and restarts the account
 * listeners and workers. It then replays work held back while paused: a queued dialog, a pending
 * purchase update, an install prompt, the tutorial and the pack buttons. onPause undoes those
 * steps and records session usage metrics, and onDestroy frees the canvas bitmaps and unbinds the
 * socket service. onResume and onPause must stay paired, since each relies on what the other
 * registered or started.
 *
 * Main drawing screen that owns the canvas view, the account backend and the session flags, and
 * receives the answers of every dialog it opens. Each dialog opener builds an argument Bundle,
 * does nothing when a dialog with the same tag is already up, and gets results back through the
 * listener methods here. Delete requests keep the target name in a field and wait for a confirm
 * dialog identified by a numeric code. onSaveInstanceState writes the canvas buffers to a private
 * file and the canvas, backend and activity state to the Bundle. showMailboxDialog also starts an
 * asynchronous Firestore query for mail before it opens the mailbox.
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
import c.a.a.a.k;
import app.resources.color.e_2;
import c.c.b.b.e.l.c_2;
import c.c.b.b.h.i.ij;
import c.c.b.b.m.d0;
import c.c.e.o.d_2;
import app.drawing.AccountManager;
import app.drawing.SetDefaultsFailureListener;
import app.drawing.NickCheckRunnable;
import app.drawing.NicknameUpdateListener;
import app.drawing.IndexFailureListener;
import app.drawing.AutoScrollHorizontalTask;
import app.drawing.AutoScrollVerticalTask;
import app.drawing.ChatList;
import app.drawing.ColorCycleRunnable;
import app.drawing.DrawTool2;
import app.drawing.RemoteConfig;
import app.drawing.ServiceCallbacks;
import app.drawing.SessionState;
import app.drawing.SignOutFailureListener;
import app.drawing.SoundPlayer;
import app.dialogs.AboutDialog;
import app.dialogs.AcceptDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.CrashReportDialog;
import app.dialogs.FindFriendDialog;
import app.dialogs.InviteDialog;
import app.dialogs.LoginDialog;
import app.dialogs.MailboxDialog;
import app.dialogs.PrivateMessageDialog;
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
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;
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
import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import c.c.b.b.h.l.i0;
import c.c.e.m.a0.t0;
import app.drawing.ReviewFlowFailureListener;
import app.drawing.ReviewSuccessListener;
import app.dialogs.DrawingComparator;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.auth.FirebaseAuth;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import app.drawing.TaskRunner;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import app.drawing.BillingSetupListener;
import c.c.e.m.w0;
import java.io.ObjectOutputStream;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import c.c.e.v.a0;
import app.drawing.SendDrawingListener;
import com.google.firebase.firestore.FirebaseFirestore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import android.graphics.Point;
import app.drawing.InviteQueryListener;
import app.drawing.InviteTimeoutTask;
import app.drawing.ListenerRegistry;
import java.util.HashSet;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import app.ads.banner.hm2;
import app.ads.banner.ul2;
import c.c.e.v.f0.y;
import android.graphics.Canvas;
import app.dialogs.MessageDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import app.drawing.ContactQueryCallback;
import app.drawing.FindContactListener;
import android.view.ViewStub;
import app.ads.banner.fm2;
import app.drawing.BlurPaint;
import app.drawing.brush.AirBrush;
import app.drawing.brush.BlobBrush;
import app.drawing.brush.Eraser;
import app.drawing.brush.GradientTool;
import app.drawing.brush.HighlightBrush;
import app.drawing.brush.MultiTouchBrush;
import app.drawing.brush.PanZoomTool;
import app.drawing.brush.PencilTool;
import app.drawing.brush.RainbowBrush;
import app.drawing.brush.SmartDropBrush;
import app.drawing.brush.SnailBrush;
import app.drawing.brush.Spray;
import android.provider.MediaStore;
import app.drawing.AddPartnerFailureListener;
import app.drawing.CfsErrorListener;
import app.drawing.ErrorCode1Listener;
import app.drawing.ErrorCode2Listener;
import app.drawing.ErrorCode4Listener;
import app.drawing.NamedEntry;
import app.drawing.PartnerFieldFailureListener;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.UserCancellationException;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import android.content.IntentSender;
import android.view.Window;
import app.drawing.AboutClickListener;
import app.drawing.AlphaBlendClickListener;
import app.drawing.AlphaSeekListener;
import app.drawing.AuthStateListener;
import app.drawing.BabyModeListener;
import app.drawing.BrushSizeListener;
import app.drawing.CanvasClickListener;
import app.drawing.ChatSendListener;
import app.drawing.ChatTextWatcher;
import app.drawing.ClearClickListener;
import app.drawing.ColorBadgeClickListener;
import app.drawing.ColorSeekListener;
import app.drawing.CurColorClickListener;
import app.drawing.DefaultsSuccessListener;
import app.drawing.DrawingHost;
import app.drawing.FetchCompleteListener;
import app.drawing.FlattenClickListener;
import app.drawing.LoginCheckClickListener;
import app.drawing.MenuClickListener;
import app.drawing.ModeClickListener;
import app.drawing.PauseToggleListener;
import app.drawing.PurchaseClickListener;
import app.drawing.ResetClickListener;
import app.drawing.SaveFileClickListener;
import app.drawing.SelectBottomLayerClickListener;
import app.drawing.SelectTopLayerClickListener;
import app.drawing.SessionInfo;
import app.drawing.SettingsClickListener;
import app.drawing.ShareClickListener;
import app.drawing.ShowLayersClickListener;
import app.drawing.SignInClickListener;
import app.drawing.SizeClickListener;
import app.drawing.ToggleClickListener;
import app.drawing.ToolClickListener;
import app.drawing.ViewIdClickListener;
import app.pack.ClipartPack;
import app.pack.FloraPack;
import app.pack.MagicFingersPack;
import app.pack.PartyPack;
import app.pack.PostcardPack;
import app.pack.SkyPack;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import app.drawing.BaseWorker;
import c.c.e.v.f0.h0;
import app.drawing.CancelledListener;
import app.drawing.FirestoreDrawingsListener;
import app.drawing.MailFetchFailureListener;

public class MainActivity extends AppCompatActivity implements NewCanvasDialog.NewCanvasListener, SaveFileDialog.SaveListener, InviteDialog.InviteListener, LoginDialog.LoginListener,
        AcceptDialog.AcceptListener, NickDialog.NickListener, ServiceCallbacks, CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k, PurchaseDialog.PurchaseListener,
        OpenFileDialog.OpenListener, ShareDialog.ShareListener, SettingsDialog.SettingsListener, AboutDialog.AboutListener, CrashReportDialog.CrashReportListener,
        TutorialDialog.TutorialListener, NotifyDialog.NotifyListener, MailboxDialog.MailboxListener, PrivateMessageDialog.MessageListener, NewContactDialog.NewContactListener,
        FindFriendDialog.FindFriendListener {

    /**
     * Persisted under keys that do not follow the field names: dialogShown as gotdynalink,
     * gotFcmMessage as gotFCMmsg and imageLoaded as showedAC, so any reader of the Bundle must use
     * those keys.
     */
    public boolean gotFcmMessage;
    public boolean imageLoaded;
    public boolean toolsOpen;
    /**
     * Overwritten in onOkClicked with whatever isCounterReset held at that moment.
     */
    public boolean configLoaded;
    /**
     * Restored from BabyMode; updateBabyMode applies the value once onCreate has finished restoring.
     */
    public boolean babyMode;
    public boolean showNotify;
    // When set, the next onResume offers the tutorial dialog once; otherwise onResume runs the
    // next step of tutorialIterator, if any, one second later.
    public boolean showTutorial;
    /**
     * Cleared by hideToolPanels before it refreshes the chat and pause buttons.
     */
    public boolean brushPanelOpen;
    public boolean menuOrientation;
    public boolean hideUndoOnLayers;
    public RemoteConfig dbConfig;
    /**
     * Restored from the IsSocketSession bundle key; false on a fresh launch.
     */
    public boolean connected;
    public boolean pendingInvite;
    public int canvasWidth;
    /**
     * Read by isReady, by the ad and visibility decisions, and by handleEvent to choose between
     * the subscriber and free event intervals.
     */
    public boolean subscribed;
    public long lastEventTime;
    public boolean nudgedAccount;
    /**
     * Set to true at the start of every loadUser call, even when that call returns early because
     * no user is logged in.
     */
    public boolean canAcceptLinks;
    /**
     * Set to true by pauseSync and persisted under the key DisPur, not under a key matching the
     * field name.
     */
    public boolean autoSave;
    /**
     * Set by onReport after the first user-generated report, so later calls skip the report and
     * the message.
     */
    public boolean logsSent;
    /**
     * Read once and then cleared by onOkClicked, so a second call copies false into configLoaded.
     */
    public boolean isCounterReset;
    public c.c.b.b.a.h_2 adManager;
    /**
     * Tutorial state: `postNextRunnable` advances `tutorialIterator`, keeps the posted step in
     * `currentRunnable`, and calls `exitTutorial` once the iterator is null or used up.
     */
    public ArrayList<Runnable> pendingRunnables;
    public c.c.b.b.a.l adLoader;
    /**
     * Created from pendingRunnables only after the list is full; adding to the list after that
     * would make this ArrayList iterator throw ConcurrentModificationException on its next use.
     */
    public Iterator<Runnable> tutorialIterator;
    public int canvasHeight;
    public Runnable currentRunnable;
    /**
     * Pixel height of the banner, taken from the ad size; it keeps its old value when that height
     * comes back as zero or less.
     */
    public int bannerHeight;
    /**
     * Results of checkFcmMessage. After a message with content, both strings are non-null and
     * fcmAction is 1, 2 or 3; with no usable content, fcmAction is 0.
     */
    public String fcmTitle;
    public int launchCounter;
    public String fcmMessage;
    /**
     * Written only through setDialogFlow, which also records each new value under the
     * "mDialogFlow" key.
     */
    public int dialogFlow;
    public String countryCode;
    /**
     * Used as a child index into the colorpalette layout when restoring; read from CurColorIndex.
     */
    public int colorIndex;
    /**
     * Read once per purchase update and passed unchanged to every SubCheckCallback and
     * ProductCheckCallback created for that update.
     */
    public long pldInterval;
    /**
     * Set to true by startSync and saved under the key DisCon.
     */
    public boolean invitesDisabled;
    /**
     * c() gates the whole purchase flow in onBuy, b("subscriptions") must answer 0 before a
     * subscription entry can be bought, and d() starts the purchase with this activity.
     */
    public c.a.a.a.d_2 billingClient;
    // Set once the install prompt has been shown, so later resumes of this activity instance don't
    // show it again.
    public boolean showedUpdate;
    /**
     * Set only after an update flow has actually launched, so the update listener never starts it
     * twice; carried across recreation in the bundle.
     */
    public boolean showedUpdateFlow;
    /**
     * Guards showMailboxDialog so that no second mail query starts while this is true.
     */
    public boolean fetchingMail;
    public boolean showedFirstInvite;
    public boolean checkWarning;
    public boolean showedUpdateFlow2;
    /**
     * Holds the most recent invite target; onInviteUser sets it before checking whether the
     * account is ready, so it changes even when that invite then reports an error.
     */
    public String lastInvite;
    /**
     * Serialized whole by saveContacts and consulted in onContactSubmit, where a null value is
     * tolerated.
     */
    public ContactList contactList;
    /**
     * Base file name without extension; confirm id 8 saves it as curFile + ".png".
     */
    public String curFile;
    public ContactList.Contact selectedContact;
    public ChatList chatAdapter;
    /**
     * Always holds exactly three providers, built in onCreate; Arrays.asList gives a fixed-size
     * list, so entries can be replaced but not added.
     */
    public List<e_2.d_2> authProviders;
    /**
     * Holds the prefs object that onOkClicked edits to store the ShowTutorial flag; it must be set
     * before the tutorial starts, because that method dereferences it straight away.
     */
    public CanvasPrefs canvasPrefs;
    /**
     * Read by showMessage to choose between a dialog and saveImage.
     */
    public boolean isResumed;
    // Purchase update that arrived while paused.
    public c.a.a.a.h_2 contactAdapter;
    // Held together with contactAdapter and handed to handlePurchaseUpdates on the next onResume,
    // then both are cleared.
    public List<c.a.a.a.j> contactItems;
    /**
     * onOkClicked cancels this toast before the tutorial starts, so an earlier message cannot
     * overlap the first step.
     */
    public Toast toast;
    /**
     * Base name without ".png". Confirm id 10 deletes the file, then nulls this field, so a
     * repeated confirm does nothing.
     */
    public String deleteFileName;
    public String lastContactUid;
    public String lastContactName;
    public String fcmTitle2;
    /**
     * Starts as the packs built in onCreate, whose icon maps feed colorIdsByIndex; on restore it is
     * replaced by the parcelled list.
     */
    public ArrayList<SessionState> toolPacks;
    /**
     * onSaveInstanceState reads its buffers, locks and state, so it must be set before the
     * activity can be saved; a null here makes the save throw NullPointerException.
     */
    public CanvasView canvasView;
    public boolean showedInvite;
    /**
     * View id of the highlighted tool button, or 0 when none is highlighted; `selectToolPack`
     * clears the old highlight only when this is non-zero.
     */
    public int curToolId;
    /**
     * Passed unchanged as the second argument to saveFile by confirm id 8, with allowDownload as
     * the third.
     */
    public boolean allowPrompt;
    public int fcmAction;
    // Receives FCM broadcasts while resumed.
    public BroadcastReceiver broadcastReceiver;
    /**
     * Brush size shared between the size SeekBar and the brush preview; the tutorial step that
     * sets the bar to 50 also writes 50 here before drawing the preview, so the two agree.
     */
    public int brushSize;
    // Service to control all network activity.
    public CanvasSocketService socketService;
    /**
     * Owns the account and partner session state; the restore branch of onCreate writes its saved
     * fields into it directly.
     */
    public AccountManager firebaseService;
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
    /**
     * Starts with the subscription SKU as its only entry.
     */
    public List<String> ownedSkus = new ArrayList<>();
    /**
     * Pack ids that become visible without a purchase while remoteConfig answers true for "ac";
     * see refreshSubscriptionUi.
     */
    public List<String> allPackIds = new ArrayList<>();
    /**
     * The drawable resource ID for each pack.
     */
    public Map<String, Integer> packDrawables = new HashMap<>();
    /**
     * onBuy searches contacts for an entry whose b() equals the sku first and falls back to
     * pendingContacts only when nothing matches.
     */
    public List<c.a.a.a.l> contacts = new ArrayList<>();
    public List<c.a.a.a.l> pendingContacts = new ArrayList<>();
    /**
     * Despite the name, keys are tool view ids and values are the drawable ids of their icons;
     * filled in onCreate from the defaults and then from every tool pack.
     */
    public Map<Integer, Integer> colorIdsByIndex = new HashMap<>();
    /**
     * Maps a pack or SKU string to the view id of its button; refreshSubscriptionUi and
     * saveSetting walk it to set visibility, skipping entries whose id is null or whose view is
     * not found.
     */
    public Map<String, Integer> buttonIds = new HashMap<>();
    public d_2 logger = d_2.b();
    public FirebaseAnalytics analytics;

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
    public int selectedIndex;

    /**
     * When true, loadUser calls handleDynaLink after the contacts are loaded.
     */
    public boolean dialogShown;
    /**
     * Set to true by the tutorial step that reveals the menu scroll view; nothing in onOkClicked
     * sets it back to false.
     */
    public boolean active;


    public c.c.e.f0.g_2 remoteConfig;

    public long lastSaveTime;
    public boolean dialogOpen;

    public int pendingCount;
    public String contactToDelete;
    public String pendingName;

    public int curTool;

    // appUpdateManager is needed whenever updateListener is set, since onResume registers the
    // listener with it and onPause unregisters it.
    public c.c.b.d.a.a.b_2 appUpdateManager;

    public List<String> pendingMessages = new ArrayList<>();
    public int pendingIndex;
    public String fcmSenderName;
    public String fcmSenderUid;
    public boolean collisionWarned;
    /**
     * When true, the next save through onSave clears it and calls
     * firebaseService.handlePendingInvite; on the local path this replaces the usual afterFileSaved
     * step. Confirm id 8 consumes it the same way.
     */
    public boolean pendingSave;
    public String pendingFile;

    /**
     * Broadcast action for a new push token; MessageReceiver reads the token from the "FCMtoken"
     * extra.
     */
    public static final String ACTION_ON_NEW_TOKEN = "com.jallelio.drawportal.onNewToken";
    /**
     * Broadcast action for an incoming push message; MessageReceiver forwards the whole intent.
     */
    public static final String ACTION_ON_MESSAGE = "com.jallelio.drawportal.onMessageReceived";

    /**
     * Delay in milliseconds before each step of the scroll hint in selectTool, since postDelayed
     * takes milliseconds.
     */
    public static final int TOOLVIEWDELAY = 50;
    /**
     * Distance in pixels that the scroll hint moves a tool-pack view before moving it back.
     */
    private static final long SLIDE_OFFSET = 20;

    /**
     * Request code used by shareLink, only when chooser is true, so the share result returns to
     * this activity.
     */
    public static final int REQUEST_SHARELINK = 11;
    /**
     * Request code given to the confirmation dialog in deleteDrawing; mailFileToDelete holds the
     * drawing it refers to.
     */
    public static final int REQUEST_DELETEFILE = 14;
    public boolean tutorialRun;
    /**
     * Confirm id 9 completes the update only when this is non-null.
     */
    public c.c.b.d.a.a.a_2 appUpdateInfo;
    /**
     * Used as the full file name with no extension added, unlike deleteFileName.
     */
    public String mailFileToDelete;
    /**
     * Null means no install listener is registered; onActivityResult unregisters it and nulls it
     * after a failed or cancelled update.
     */
    public c.c.b.d.a.d.b_2 updateListener;
    public boolean initialized = false;
  /**
   * True if orientation is horizontal.
   */
  public boolean hasFlagB;
  /**
   * True if the chat panel is open.
   */
  public boolean chatOpen;
  public int appVersion;
  /**
   * Copy of the remote value ei, clamped in onCreate so it is never below 500.
   */
  public long eventInterval;
  public String nickChosen;
  public boolean brushBrowsing;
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
    public SoundPlayer soundPlayer;
    public boolean hasEmailSignIn;

    public String inviteUid;



    /**
     * Static wrappers like this one let helper classes outside the activity reach its instance
     * methods.
     */
    public static void forwardNewIntent(MainActivity activity, Intent intent) {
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
            // `pack.cache` below.
            int selectedValue = activity.curToolId = pack.value;
            String selectedKey = Integer.toString(selectedValue);

            activity.logger.a.d("MainCurToolID", selectedKey);

            activity.findViewById(activity.curToolId).setBackgroundResource(R.drawable.toolselectback);
            if (apply) {
                activity.canvasView.setTool(selectedTool);
            }
            // A pack with no drawable for its value falls back to 0, which clears the current-tool
            // image instead of throwing on unboxing.
            Integer drawable = pack.cache.get(pack.value);
            int toolDrawResId = drawable != null ? drawable : 0;
            ((ImageView) activity.findViewById(R.id.curtool)).setImageResource(toolDrawResId);
        } else {
            // With no matching tool the previous selection, highlight and canvas tools stay
            // unchanged; only the exception is logged.
            activity.logger.d(new Utils.ToolPackException("Main - SelectToolPackTool " + pack.getOffset() + " returned null tool."));
        }
    }

    /**
     * Called by the menu listeners before they act: closes the menu and the tool and colour
     * panels.
     */
    public static void handleMenuClick(MainActivity activity) {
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
            activity.toolsOpen = false;
        }
        activity.findViewById(R.id.curcolor).postDelayed(new ColorCycleRunnable(activity), 300L);
    }

    public static void runSetColorFromButton(MainActivity activity, ImageView imageView, boolean update) {
        activity.setColorFromButton(imageView, update);
    }

    /**
     * Returns false and leaves the iterator untouched while the activity is not resumed, so the
     * caller can retry later. Otherwise it returns true after either ending the tutorial or
     * posting the next step `delay` milliseconds later.
     */
    public static boolean postNextRunnable(MainActivity activity, int delay) {
        if (!activity.isResumed) {
            return false;
        }
        if (activity.tutorialIterator == null || !activity.tutorialIterator.hasNext()) {
            activity.exitTutorial();
        } else {
            Runnable nextRunnable = activity.tutorialIterator.next();
            activity.currentRunnable = nextRunnable;

            activity.handler.postDelayed(nextRunnable, delay);
        }
        return true;
    }

    /**
     * Unlocks a purchase that Play holds for the signed-in user, then has the server check it.
     */
    public static void unlockPurchase(MainActivity activity, com.android.billingclient.api.Purchase purchase) {
        activity.canvasPrefs.setPurchase(activity.firebaseService.userId, purchase.d(), true);
        activity.refreshSubscriptionUi();
        checkPurchase(activity, purchase);
    }

    /**
     * Routes one purchase by package name, purchase state and item id. A foreign package or a
     * state of 4 only records the id through `saveSetting` for the current user. A normal purchase
     * of a known id starts an asynchronous check whose listener gets the item id, user id,
     * `pldInterval` and an optional token.
     */
    public static void checkPurchase(MainActivity activity, com.android.billingclient.api.Purchase purchase) {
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

                tcs.b(activity, new SubCheckCallback(activity, subscriptionId1, uid, token, interval));

            } else if (activity.freePackIds.contains(purchase.d())) {
                final String subscriptionId1 = purchase.d();
                final String orderId1 = purchase.c();
                final String token = (!purchase.e()
                        ? orderId1 : null);
                c.c.b.b.m.g_2<String> tcs = activity.checkProduct(orderId1, purchase.b(), subscriptionId1);

                tcs.b(activity, new ProductCheckCallback(activity, subscriptionId1, uid, token, interval));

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
        if (activity.firebaseService.isLoggedIn()) {
            activity.logger.c("Main - StartServerPurchaseChecks: " + keys + " agro: " + sendOnly);
            for (String key : keys) {
                AccountManager service = activity.firebaseService;
                service.serverCheck(service.userId, key, null, sendOnly, sendOnly, 2);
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
            if (canvasView.animationRunnable.paused.get()) {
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

    public final void applySettings(boolean recycle, boolean analytics, boolean tips, boolean logging, boolean lefty) {
        logger.c("Main - ApplySettings");
        if (recycle) {
            showView(MainActivity.this, R.id.recycle);
        } else {
            hideView(R.id.recycle);
        }
        canvasView.setLefty(lefty);
        if (lefty) {
            setBottomEndGravity(R.id.toolscroll);
            setBottomEndGravity(R.id.curtool);
            setBottomStartGravity(R.id.chatbtn);
            if (hasFlagB) {
                findViewById(R.id.brushsize).setScaleX(1F);
                findViewById(R.id.alphachannel).setScaleX(1F);
                findViewById(R.id.blurmask).setScaleX(1F);
            }
            for (SessionState pack : toolPacks) {
                setBottomEndGravity(pack.getCapacity());
            }
            setBottomStartGravity(R.id.curcolor);
            setBottomStartGravity(R.id.colorscroll);

            FrameLayout.LayoutParams params = getFrameLayoutParams(R.id.brushsize);
            params.gravity = Gravity.END | Gravity.BOTTOM;
            if (params.getMarginStart() != 0) {
                params.setMarginEnd(params.getMarginStart());
            }
            params.setMarginStart(0);
            findViewById(R.id.brushsize).setLayoutParams(params);

            params = getFrameLayoutParams(R.id.alphachannel);
            params.gravity = Gravity.END | Gravity.BOTTOM;
            if (params.getMarginStart() != 0) {
                params.setMarginEnd(params.getMarginStart());
            }
            params.setMarginStart(0);
            findViewById(R.id.alphachannel).setLayoutParams(params);

            params = getFrameLayoutParams(R.id.blurmask);
            params.gravity = Gravity.END | Gravity.BOTTOM;
            if (params.getMarginStart() != 0) {
                params.setMarginEnd(params.getMarginStart());
            }
            params.setMarginStart(0);
            findViewById(R.id.blurmask).setLayoutParams(params);
        } else {
            setBottomStartGravity(R.id.toolscroll);
            setBottomStartGravity(R.id.curtool);
            setBottomEndGravity(R.id.chatbtn);
            if (hasFlagB) {
                findViewById(R.id.brushsize).setScaleX(-1F);
                findViewById(R.id.alphachannel).setScaleX(-1F);
                findViewById(R.id.blurmask).setScaleX(-1F);
            }
            for (SessionState pack : toolPacks) {
                setBottomStartGravity(pack.getCapacity());
            }
            setBottomEndGravity(R.id.curcolor);
            setBottomEndGravity(R.id.colorscroll);

            FrameLayout.LayoutParams params = getFrameLayoutParams(R.id.brushsize);
            params.gravity = Gravity.START | Gravity.BOTTOM;
            if (params.getMarginEnd() != 0) {
                params.setMarginStart(params.getMarginEnd());
            }
            params.setMarginEnd(0);
            findViewById(R.id.brushsize).setLayoutParams(params);

            params = getFrameLayoutParams(R.id.alphachannel);
            params.gravity = Gravity.START | Gravity.BOTTOM;
            if (params.getMarginEnd() != 0) {
                params.setMarginStart(params.getMarginEnd());
            }
            params.setMarginEnd(0);
            findViewById(R.id.alphachannel).setLayoutParams(params);

            params = getFrameLayoutParams(R.id.blurmask);
            params.gravity = Gravity.START | Gravity.BOTTOM;
            if (params.getMarginEnd() != 0) {
                params.setMarginStart(params.getMarginEnd());
            }
            params.setMarginEnd(0);
            findViewById(R.id.blurmask).setLayoutParams(params);
        }
        ((FrameLayout) findViewById(R.id.mainlayout)).requestLayout();

        isCounterReset = tips;
        canvasView.setToolTips(tips);
        // Enables or disables analytics collection on the measurement executor
        i0 measurement = FirebaseAnalytics.getInstance(this).a;
        Boolean collectionEnabled = analytics;
        measurement.c_4.execute(new c.c.b.b.h.l.f_2(measurement, collectionEnabled));
        d_2.b().e(logging);
    }

    public final void showAndHide(int show, int gone) {
        findViewById(show).setVisibility(View.VISIBLE);
        findViewById(gone).setVisibility(View.GONE);
    }

    @Override
    public void onWebsite() {
        analytics.a("event_gotosite", null);
        logger.c("Main - onFinishSite");
        String url = "https://jallelio.com/about-drawportal/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        if (i.resolveActivity(getPackageManager()) == null) {
            String error = getString(R.string.main_62) + " " + url;
            showMessage(error);
        } else {
            startActivity(Intent.createChooser(i, getString(R.string.about_drawportal)));
        }
    }

    public final void applySubConfig() {
        logger.c("Main - ApplySubConfig - sub: " + subscribed);
        if (subscribed) {
            if (remoteConfig != null) {
                eventInterval = remoteConfig.c("s_ei");
                firebaseService.coreDBService.loadConfig(remoteConfig, true);
            }
            RemoteConfig session = firebaseService.remoteConfig;
            if (session != null) {
                firebaseService.coreDBService.applyConfig(session, true);
            }
        } else {
            if (remoteConfig != null) {
                eventInterval = remoteConfig.c("ei");
                firebaseService.coreDBService.loadConfig(remoteConfig, false);
            }
            RemoteConfig session = firebaseService.remoteConfig;
            if (session != null) {
                firebaseService.coreDBService.applyConfig(session, false);
            }
        }
        if (dbConfig != null) {
            handleEvent(dbConfig);
        }
        long minEventInterval = 500;
        if (eventInterval < minEventInterval) {
            eventInterval = minEventInterval;
        }
        logger.a.d("mEI", Long.toString(eventInterval));
    }

    public final void postMessage(String s) {
        if (isCounterReset) {
            runOnUiThread(new ShowToastRunnable(this, Gravity.TOP, s, Toast.LENGTH_LONG));
        }
    }


    @Override
    public void onCanvasCancelled() {
        setDialogFlow(0);
    }

    @Override
    public void onNo(boolean inUI) {
        SharedPreferences.Editor spe = canvasPrefs.prefs.edit();
        spe.putBoolean("ShowFindFriend", !inUI);
        spe.commit();
    }

    // Asks for an in-app review once the usage count passes the stored threshold
    public final void requestReview() {
        long used = canvasPrefs.getLaunchCounter();
        long reqThreshold = 4;
        if (used > canvasPrefs.prefs.getLong("ReviewThreshold", reqThreshold)) {
            SharedPreferences.Editor spe = canvasPrefs.prefs.edit();
            spe.putLong("ReviewThreshold", used + 15);
            spe.commit();
            PlayCoreDialogWrapperActivity.a(this);

            Context applicationContext = getApplicationContext();
            if (applicationContext == null) {
                applicationContext = this;
            }
            // Create a manager to deal with the Google Play API
            final c.c.b.d.a.g.c_2 reviewManager = new c.c.b.d.a.g.c_2(new c.c.b.d.a.g.g_2(applicationContext));
            // Ask the API to send over a review task.
            c.c.b.d.a.g.g_2 reviewService = reviewManager.a;
            c.c.b.d.a.g.g_2.c.b(4, "requestInAppReview (%s)", new Object[]{reviewService.b});
            c.c.b.d.a.i.m taskSource = new c.c.b.d.a.i.m<>();
            reviewService.a.a(new c.c.b.d.a.g.e_2(reviewService, taskSource, taskSource));
            c.c.b.d.a.i.p reviewTask = taskSource.a;

            // Once the task is done check if it was successful
            c.c.b.d.a.i.a_2 completeListener = new ReviewRequestListener(this, reviewManager);
            Executor executor = c.c.b.d.a.i.d_2.a;
            reviewTask.b.a(new c.c.b.d.a.i.f_2<>(executor, completeListener));
            reviewTask.e();
        }
    }

    public final void hideLockedViews() {
        logger.c("Main - TOP");
        for (String resourceName : buttonIds.keySet()) {
            Integer id = buttonIds.get(resourceName);
            if (id != null) {
                View view = findViewById(id);
                if (view != null && (!allPackIds.contains(resourceName) || !remoteConfig.a("ac"))) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDrawing(boolean takeScreenShot) {
        logger.c("Main - onShareDrawing");
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 254)) {
            return;
        }
        ContentResolver cr = getContentResolver();
        String fileName = "DrawPortalShare" + (Long.toString(new Random().nextInt(10000000)));

        Uri uri = canvasView.saveDrawingToGallery(cr, fileName, canvasView.isMyLayerOnTop(), true);
        if (uri == null) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        if (i.resolveActivity(getPackageManager()) == null) {
            String error = getString(R.string.main_71);
            showMessage(error);
        } else {
            String title = getString(R.string.main_72);
            if (takeScreenShot) {
                startActivityForResult(Intent.createChooser(i, title), 11);
            } else {
                startActivity(Intent.createChooser(i, title));
            }
        }
    }

    public final void updateBabyMode() {
        logger.a.d("babymode", Boolean.toString(babyMode));
        adjustMenus();
        View view = findViewById(R.id.hand);
        if (babyMode) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public final void updateMailbox() {
        logger.c("MAIN - UpdateMailbox");

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Mailbox");
        String prefix = firebaseService.userId;
        if (fragment != null) {
            // Open the drawings and show them in the mailbox
            String[] filenames = fileList();
            int maxFilenames = 10;
            ArrayList<MailboxDialog.DrawingDetails> drawings = new ArrayList<>(maxFilenames);
            for (String filename : filenames) {
                if (filename.contains(prefix + "mail")) {
                    try (FileInputStream fis = openFileInput(filename);
                         ObjectInputStream ois = new ObjectInputStream(fis)) {
                        Map bitmaps = (Map) ois.readObject();
                        String title = (String) bitmaps.get("fromName") + (Long) bitmaps.get("TS");
                        String details = getString(R.string.drawingdetails,
                                (String) bitmaps.get("fromName"),
                                DateFormat.getDateTimeInstance().format(new Date((Long) bitmaps.get("TS"))));
                        drawings.add(new MailboxDialog.DrawingDetails(title, details, filename));
                    } catch (IOException ioe) {
                        Log.e("MAIN", "UpdateMailbox - Couldn't open file: " + filename);
                        logger.c("UpdateMailbox - IO exception for " + filename + " : " + ioe);
                    } catch (ClassNotFoundException | ClassCastException e) {
                        Log.e("MAIN", "UpdateMailbox - class cast e: " + e);
                        logger.c("UpdateMailbox - class cast e: " + e);
                        logger.d(new Utils.UpdateMailboxException("Class cast exception."));
                    }
                }
            }
            MailboxDialog mailboxDialog = (MailboxDialog) fragment;
            Collections.sort(drawings, new DrawingComparator(mailboxDialog));
            mailboxDialog.getArguments().putSerializable("drawings", drawings);
            mailboxDialog.drawingSpinner.setAdapter(new ArrayAdapter<>(
                    mailboxDialog.getDialog().getContext(), android.R.layout.simple_list_item_1, drawings));
            mailboxDialog.deleteAllButton.setEnabled(drawings.size() > 0);
            mailboxDialog.deleteButton.setEnabled(drawings.size() > 0);
            mailboxDialog.openButton.setEnabled(drawings.size() > 0);
        }
    }


    @Override
    public void setLoading(boolean reLogin) {
        logger.c("Main - SignOut");
        firebaseService.signOut();
        refreshUi();

        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        c.c.e.m.i user = firebaseAuth.f;
        if (user == null || !user.L()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.signOutFirebase(MainActivity.this);
                    if (reLogin) {
                        doLogin();
                    }
                    String saved = getString(R.string.signedout);
                    saveImage(saved, Gravity.CENTER, 0);
                }
            }, 1000);
        } else {
            final String uid = ((t0) user).e.d;
            new Handler().postDelayed(new DeleteAccountRunnable(this, uid, reLogin), 1000);
        }
    }

    public final void catchDynaLink(Intent intent) {
        logger.c("Main - CatchDynaLink");
        c.c.e.r.c.f_2 firebaseInstance = (c.c.e.r.c.f_2) c.c.e.r.a_2.a();
        c.c.b.b.m.g_2 task = firebaseInstance.a.g(1, new
                c.c.e.r.c.j(firebaseInstance.b, intent.getDataString()));
        c.c.e.r.b_2 dynamicLink = null;
        c.c.e.r.c.a_2 dynamicLinkData = c.c.b.b.e.m.r.F(intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA",
                c.c.e.r.c.a_2.CREATOR);
        if (dynamicLinkData != null) {
            dynamicLink = new c.c.e.r.b_2(dynamicLinkData);
        }
        if (dynamicLink != null) {
            task = ij.H0(dynamicLink);
        }
        task.f(this, new c.c.b.b.m.e_2() {
            @Override
            public void b(Object o) {
                c.c.e.r.b_2 pendingDynamicLinkData = (c.c.e.r.b_2) o;
                if (pendingDynamicLinkData == null) {
                    logger.c("CatchDynaLink - pendingDynamicLinkData is null");
                    Log.e("MAIN", "DYNALINK data null");
                    return;
                }
                // Get deep link from result (may be null if no link is found)
                Uri deepLink = null;
                c.c.e.r.c.a_2 dynamicLink = pendingDynamicLinkData.a;
                if (dynamicLink != null) {
                    String dl = dynamicLink.e;
                    if (dl != null) {
                        deepLink = Uri.parse(dl);
                    }
                }
                if (deepLink != null) {
                    logger.c("CatchDynaLink - link: " + deepLink.toString());
                    String email = deepLink.getQueryParameter("useremail");
                    String uid = deepLink.getQueryParameter("useruid");
                    if (email != null && !email.isEmpty() && uid != null && !uid.isEmpty()) {
                        selectedContact = new ContactList.Contact(email, uid);
                    }
                    if (isResumed && canAcceptLinks) {
                        handleDynaLink();
                    } else {
                        dialogShown = true;
                    }
                } else {
                    logger.c("CatchDynaLink - link is null");
                }
            }
        });
        task.d(this, new c.c.b.b.m.d_2() {
            @Override
            public void c(Exception e) {
                logger.c("CatchDynaLink - dynalink extraction failed: " + e);
                Log.e("MAIN", "DYNALINK e: " + e);
            }
        });
    }

    /**
     * Recomputes subscription-dependent UI. With no loaded user it takes the free path: ads on, no
     * subscription, locked views hidden, and the button loop is skipped. Otherwise the
     * subscription is the "basicsub1" purchase recorded for the current uid.
     */
    public final void refreshSubscriptionUi() {
        logger.c("Main - UA");
        if(!this.firebaseService.isLoggedIn()) {
            logger.c("Main - UAO");
            loadAds(true);
            setHasSub(false);
            applySubConfig();
            hideLockedViews();
            return;
        }

        boolean sub = this.canvasPrefs.hasPurchase(this.firebaseService.userId, "basicsub1");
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
                    if(this.canvasPrefs.hasPurchase(this.firebaseService.userId, pack) || this.subscribed || (this.allPackIds.contains(pack) && this.remoteConfig.a("ac"))) {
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
        // invite; with a null firebaseService the invite is dropped.
        if(this.pendingInvite) {
            this.pendingInvite = false;
            AccountManager firebaseService = this.firebaseService;
            if(firebaseService != null) { firebaseService.handlePendingInvite(); }
        }
    }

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
                // The email-link flag is set on firebaseService before the activity starts, so it
                // is already in place when the result arrives.
                firebaseService.setBusy(true);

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
        if(!this.firebaseService.isLoggedIn() || !uid.equals(this.firebaseService.userId)) {
            logger.c("Claw - wrong UID: " + this.firebaseService.userId);
            return;
        }

        if(this.canvasPrefs.hasPurchase(uid, ppSku)) {
            analytics.a("violation_clawback", null);
            this.firebaseService.metrics.claw += 1L;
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
                        if (this.canvasPrefs.hasPurchase(this.firebaseService.userId, pack)) {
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
        // the reply (confirm 16) goes to this sender
        fcmSenderName = bodyArg;
        fcmSenderUid = fcmSender;

        // Once content existed, callers can read both strings without null checks.
        if(this.fcmMessage == null) { this.fcmMessage = ""; }
        if(this.fcmTitle == null) { this.fcmTitle = ""; }
        logger.c("Main - CheckForFCMmsg action: " + this.fcmAction);
    }

    @Override
    public void onNewCanvas(long timestamp, int width, int height) {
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
                            getString(R.string.main_2), Gravity.CENTER, 1);
                } else {
                    logger.c("Main - ClientNewCanvas - canvas is null");
                }
            }
        });
    }

    @Override
    public void sendMessage(String contactName, String recipientUid, String message) {
        logger.c("MAIN - onSendPrivateMessage");
        AccountManager manager = this.firebaseService;
        if(manager != null && manager.isLoggedIn() && recipientUid != null && !recipientUid.isEmpty()
                && message != null && !message.isEmpty()) {
            AccountManager sender = this.firebaseService;
            if (sender.isLoggedIn() && !recipientUid.isEmpty() && !message.isEmpty()) {
                sender.sendNotification(recipientUid, sender.activityRef.get().getPackageName(),
                        "dpmessage", true,
                        sender.getUserName() + ": " + message,
                        false, sender.getUserName(), true);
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

    /**
     * Runs after sign-in. It loads contacts, decides whether an invite or a drawing comes next,
     * handles a pending link and starts billing when needed; enable controls only the
     * invite-or-drawing decision.
     */
    @Override
    public void loadUser(boolean enable) {
        canAcceptLinks = true;
        logger.c("Main - LoadUser");

        if (!firebaseService.isLoggedIn()) {
            logger.d(new Utils.LoginStatusException("Main - LoadUser - Not logged in"));
            return;
        }
        refreshSubscriptionUi();

        // With firebaseId "abc", the file read below is "abccontacts.fil", so each signed-in user
        // has a separate contacts file.
        String filename = firebaseService.userId + "contacts";
        // Reset first so a failed read ends with a fresh empty list instead of a list left over
        // from an earlier call.
        contactList = null;
        try (FileInputStream fis = openFileInput(filename + ".fil");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            contactList = (ContactList) ois.readObject();
        } catch (IOException e) {
            Log.w("MAIN", "Couldn't open contacts file for: " + filename + " " + e);
            logger.c("LoadUser - couldn't open contacts file: " + filename);
        } catch (ClassNotFoundException | ClassCastException e) {
            showErrorDialog(getString(R.string.main_25),
                    "Exception loading contacts for: " + firebaseService.userId + " " + e);
            logger.c("Exception loading contacts for: " + firebaseService.userId + " " + e);
            logger.d(new Utils.ContactsException("Exception loading contacts for: " + firebaseService.userId));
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
        if (firebaseService.isLoggedIn()) {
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

                    Timestamp tss = (Timestamp) error.get("TS");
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
                            long ti = tss.getSeconds() * 1000L + tss.getNanoseconds() / 1000000L;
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
                            String filename = firebaseService.userId + "mail" + fromUID + ti +
                                    ".fil";

                            try (FileOutputStream fos = openFileOutput(filename,
                                        Context.MODE_PRIVATE);
                                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                                oos.writeObject(mapData);
                                oos.flush();

                            } catch (IOException e) {
                                Log.e("MAIN", "ProcessMail - IO exception: " + e);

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
    public void onReportOk(boolean sendReports) {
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

        FragmentManager ft = getSupportFragmentManager();
        Fragment df = ft.findFragmentByTag("newcanvas");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("showtutorial");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("About");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("Share");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("Settings");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("Purchase");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("openfile");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("invite");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("login");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("savefile");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
        }
        df = ft.findFragmentByTag("Mailbox");
        if (df != null) {
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.remove(df);
            transaction.commit();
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
    public void onConnectionMade(boolean connectionSuccess) {
        logger.c("Main - ConnectionMade. socket: " + connectionSuccess);

        this.connected = connectionSuccess;

        closeDialogs();
        // The canvas enters network-session mode only when the socket check passes; otherwise the
        // state is only logged.
        if (this.isSocketConnected()) {
            TaskRunner connService = getActiveBackend();
            this.canvasView.setNetworkSession(true, connService.isFinished(), this.firebaseService.session.presence.name);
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
        FragmentManager manager = getSupportFragmentManager();
        NickDialog dialog = new NickDialog();

        Bundle b = new Bundle();
        b.putString("title", "Pick nickname");
        b.putString("errormsg", text);
        dialog.setArguments(b);
        dialog.show(manager, "nickname");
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
                    showAppMessage(getString(R.string.main_21));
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

    @Override
    public void sendDrawing(String toName, String toUid)
    {
        logger.c("Main - onMailboxSendDrawing");

        if(toName == null || toName.isEmpty() || toUid == null || toUid.isEmpty()) {
            return;
        }

        addContact(toName, toUid);

        analytics.a("event_send_drawing", null);

        CanvasView canvas = canvasView;
        canvas.logger.c("CanvasView PrepareDrawing");
        Bitmap bitmap = Bitmap.createBitmap(canvas.backBitmap.getWidth(), canvas.backBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            String error = canvas.getContext().getString(R.string.canvasview_4);
            canvas.logger.c("SaveDrawing - " + error);
            canvas.showMessage(error);
            bitmap = null;
        } else {
            canvas.renderDrawing(bitmap, canvas.isMyLayerOnTop(), false);
        }

        if (bitmap == null) {
            return;
        }

        AccountManager service = firebaseService;
        service.logger.c("CFS - SendDrawing: " + toUid);
        if (!service.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "SendDrawing - user fields empty");
            service.logger.c("SendDrawing - ERROR not logged in!");
            service.showError(service.getString(R.string.senddrawing1));
            return;
        }

        SessionInfo.DrawingData drawingData = new SessionInfo.DrawingData();
        drawingData.w = bitmap.getWidth();
        drawingData.h = bitmap.getHeight();
        drawingData.df = 0L;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(100000);
        if (!bitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream)) {
            Log.e("FIREBASESERVICE", "SendDrawing - couldn't compress drawing.");
            service.logger.c("SendDrawing - couldn't compress drawing.");
            service.showError(service.getString(R.string.senddrawing5));
        } else if (stream.size() > c.c.e.f0.g_2.b().c("mds")) {
            // the size limit comes from remote config
            Log.e("FIREBASESERVICE", "SendDrawing - drawing too big.");
            service.logger.c("SendDrawing - drawing too big.");
            service.showError(service.getString(R.string.senddrawing6));
        } else {
            byte[] bytes = stream.toByteArray();
            ArrayList list = drawingData.fd = new ArrayList<>(1);
            ij.J(bytes, "Provided bytes array must not be null.");
            list.add(new c.c.e.v.a_2(c.c.i.i.k(bytes)));

            Map<String, Object> map = new HashMap<>();
            map.put("fromName", service.getUserName());
            map.put("fromUid", service.userId);
            map.put("TS", c.c.e.v.k.a);
            map.put("data", drawingData);

            // Read the recipient's drawing document; the listeners carry on with the result.
            FirebaseFirestore firestore = FirebaseFirestore.b();
            c.c.e.v.f_2 docRef = firestore.a("users").d(toUid).b("drawings").d("0");
            a0 source = a0.DEFAULT;
            c.c.b.b.m.h_2 resultSource = new c.c.b.b.m.h_2<>();
            c.c.b.b.m.h_2 registrationSource = new c.c.b.b.m.h_2<>();
            c.c.e.v.f0.r.a_2 options = new c.c.e.v.f0.r.a_2();
            options.a = true;
            options.b = true;
            options.c = true;
            c.c.e.v.q registration = docRef.a(c.c.e.v.k0.m.b, options, null,
                    new c.c.e.v.d_2(resultSource, registrationSource, source));
            registrationSource.a.t(registration);
            c.c.b.b.m.g_2 task = resultSource.a;
            task.f(service.activityRef.get(), new SendDrawingListener(service, firestore, toUid, map, toName));
            task.d(service.activityRef.get(), new IndexFailureListener(service));
        }
    }

    public final void doLogin() {
        logger.c("Main - DoLogin");
        firebaseService.setBusy(true);

        e_2 authUi = e_2.d();
        e_2.c_2 builder = authUi.new e_3(null);
        builder.b(authProviders);
        builder.e = false;
        builder.f = false;
        builder.b = R.drawable.storeicon;
        Intent signInIntent = builder.a();
        startActivityForResult(signInIntent, 100);
    }

    @Override
    public void onCollision() {
        logger.c("CheckCollision");
        analytics.a("violation_collision", null);
        if (collisionWarned) {
            // second collision: close the app after a short delay
            showMessage(getString(R.string.main_7));
            new Handler().postDelayed(() -> MainActivity.this.finish(), 5000L);
            return;
        }
        showMessage(getString(R.string.main_8));
        collisionWarned = true;
    }

    @Override
    public void onYoutube() {
        analytics.a("event_gotoyoutube", null);
        logger.c("Main - onGoToYoutube");
        final String url = "https://www.youtube.com/channel/UCexampleChannel00000000";
        Intent likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        likeIng.setPackage("com.google.android.youtube");
        if (likeIng.resolveActivity(getPackageManager()) == null) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(webIntent, getString(R.string.about_drawportal)));
        } else {
            startActivity(likeIng);
        }
    }

    public final void exitTutorial() {
        logger.c("Main - ExitTutorial");
        if (currentRunnable != null) {
            handler.removeCallbacks(currentRunnable);
        }

        tutorialIterator = null;
        if (pendingRunnables != null) {
            pendingRunnables.clear();
        }
        pendingRunnables = null;
        currentRunnable = null;

        setupToolbar();

        hideView(R.id.exit);
        isCounterReset = configLoaded;
        canvasView.setToolTips(isCounterReset);
        showView(MainActivity.this, R.id.undo);

        SeekBar blurMask = this.findViewById(R.id.blurmask);
        blurMask.setProgress(0);

        canvasView.setBrushSoftness(0);
        canvasView.drawBrushPreview(this.findViewById(R.id.curcolor), brushSize);
    }

    @Override
    public void openDrawing(String uid)
    {
        logger.c("Main - onMailboxOpenDrawing");

        try (FileInputStream fis = openFileInput(uid); ObjectInputStream input = new ObjectInputStream(fis)) {
            Map map1 = (Map) input.readObject();
            byte[] data = (byte[]) map1.get("data");
            ByteArrayInputStream in = new ByteArrayInputStream(data);

            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                openBitmap(bitmap);
                curFile = null;
                bitmap.recycle();
            } else {
                showErrorDialog(getString(R.string.main_40), "OpenFile - couldn't decode bitmap.");
                logger.c("OpenFile - couldn't decode bitmap.");
            }
            in.close();

        } catch (IOException e) {
            final String ioError = "IO exception opening drawing from file: ";
            logger.c(ioError + e);
            showErrorDialog(getString(R.string.main_79), ioError + e);
            logger.d(new Utils.CRException("Failed to get bitmap from file. " + e.getMessage()));
        } catch (ClassNotFoundException | ClassCastException e) {
            Log.e("MAIN", "onMailboxOpenDrawing - Class cast exception: " + e);
            logger.c("onMailboxOpenDrawing - Class cast exception: " + e);
            logger.d(new Utils.MailboxOpenDrawingException("Class cast exception."));
        }
    }

    public TaskRunner getActiveBackend() {
        if (connected) {
            return socketService;
        } else {
            return firebaseService;
        }
    }

    @Override
    public void onDismissed(int id)
    {
        logger.c("Main - onSimpleCancel: " + id);
        setDialogFlow(0);
        if (pendingSave) {
            pendingSave = false;
            if (firebaseService != null) {
                firebaseService.cancel();
            }
        }
    }

    public final void goToNotificationSettings() {
        logger.c("Main - GoToNotificationSettings");
        Intent i = new Intent();

        i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        i.putExtra("app_package", getPackageName());
        i.putExtra("app_uid", getApplicationInfo().uid);

        i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void refreshUi()
    {
        canAcceptLinks = true;
        logger.c("Main - UnloadUser");

        if (billingClient != null) {
            billingClient.a();
        }
        billingClient = null;

        logger.c("Main - UAO");
        loadAds(true);
        setHasSub(false);
        closeDialogs();
        hideLockedViews();
        contactList = null;
        if(dialogShown) {
            handleDynaLink();
        }
    }

    @Override
    public Parcel readParcel(String fileName) {

        Parcel result = Parcel.obtain();
        try (DataInputStream in = new DataInputStream(openFileInput(fileName))) {
            // first read the size
            int size = in.readInt();

            byte[] arr = new byte[size];
            in.readFully(arr);
            result.unmarshall(arr, 0, size);
            result.setDataPosition(0);

        } catch (IOException e) {
            Log.e("MAIN", "GetParcelData IO exception: " + e);
            logger.c("MAIN GetParcelData IO exception: " + e);
            logger.d(new Utils.GetParcelDataException("GetParcelDataException"));
            result.recycle();
            return null;
        }

        return result;
    }

    public final void handleDynaLink() {

        logger.c("Main - HandleDynaLink");

        if (firebaseService.isLoggedIn() || FirebaseAuth.getInstance().f == null)
        {
            analytics.a("event_openlink", null);
            dialogShown = false;
            if (selectedContact == null) {
                if (firebaseService.isLoggedIn()) {
                    showDialog(getString(R.string.welcome),
                            getString(R.string.onboard1) + " " + getString(R.string.friend2) + " " + getString(R.string.onboard2), 11);
                } else {
                    showDialog(getString(R.string.welcome),
                            getString(R.string.onboard3) + " " + getString(R.string.friends) + " " + getString(R.string.onboard4), 12);
                }
            } else {
                logger.c("Main - HandleDynaLink - Got sender details");

                if (firebaseService.isLoggedIn()) {
                    if (contactList != null && contactList.hasContact(selectedContact.getName())) {
                        lastContactName = selectedContact.getName();
                        if (isSocketConnected()) {
                            showDialog(getString(R.string.main_51), getString(R.string.main_52), 11);
                        } else if (isLoggedIn()) {
                            showDialog(getString(R.string.main_51), getString(R.string.main_53), 11);
                        } else {
                            showInviteDialog();
                        }
                    } else {
                        updateDrawing(selectedContact.getName(), selectedContact.getUid(), true);
                    }
                } else {
                    showDialog(getString(R.string.welcome),
                            getString(R.string.onboard3) + " " + selectedContact.getName() + " " + getString(R.string.onboard4), 12);
                }
            }
        }
        else {
            logger.c("Main - HandleDynaLink - ignoring");
        }
    }

    public final c.c.b.b.m.g_2<String> checkProduct(String token, String packagename, String productId) {
        logger.c("Callable checkProduct for: " + productId);

        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("packagename", packagename);
        data.put("productid", productId);

        c.c.e.w.g_2 functions = c.c.e.w.g_2.a();
        c.c.e.w.l options = new c.c.e.w.l();

        return c.c.e.w.g_2.h.a
                .j(new c.c.e.w.e_2(functions))
                .j(task -> c.c.e.w.g_2.b(functions, "checkProduct", data, options, task))
                .h(new c.c.b.b.m.a_2() {
                    @Override
                    public Object a(c.c.b.b.m.g_2 task) throws Exception {
                        if (task.p()) {
                            return "Success!";
                        } else {
                            c.c.e.w.n ffe = (c.c.e.w.n) task.m();
                            return ffe.a.toString();
                        }
                    }
                });
    }

    @Override
    public void onSave()
    {
        logger.c("Main - onFinishSaveFirst");
        setupToolbar();
        pendingSave = true;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("savefile") != null) {
            return;
        }

        SaveFileDialog.newInstance("Save file", curFile, canvasView.isNetworkSession(), canvasView.isMyLayerOnTop())
                .show(fm, "savefile");
    }

    public final void handleFcmAction() {
        if(fcmAction != 0 &&
                fcmMessage != null &&
                fcmTitle != null &&
                isResumed) {
            logger.c("HandleFCMaction: " + fcmTitle + " action: " + fcmAction);
            switch(fcmAction) {
                case 1:
                    // reply
                    showConfirmDialog(fcmTitle, fcmMessage, 16, getString(R.string.reply), getString(R.string.close), fcmSenderName, fcmSenderUid, null);
                    break;
                case 2:
                    // go to mail
                    showConfirmDialog(fcmTitle, fcmMessage, 17, getString(R.string.gotomail), getString(R.string.close), null, null, null);
                    break;
                case 3:
                    showMessageWithTitle(fcmTitle, fcmMessage);
                    break;
            }

            fcmAction = 0;
            fcmMessage = null;
            fcmTitle = null;
        }
    }

    public final c.c.b.b.m.g_2<String> checkSubscription(String token, String packagename, String subscriptionId) {
        logger.c("Callable checkSub for: " + subscriptionId);
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("subtoken", token);
        data.put("packagename", packagename);
        data.put("subid", subscriptionId);

        c.c.e.w.g_2 functions = c.c.e.w.g_2.a();
        c.c.e.w.l options = new c.c.e.w.l();

        return c.c.e.w.g_2.h.a
                .j(new c.c.e.w.e_2(functions))
                .j(task -> c.c.e.w.g_2.b(functions, "checkSub", data, options, task))
                .h(new c.c.b.b.m.a_2() {
                    @Override
                    public Object a(c.c.b.b.m.g_2 task) throws Exception {
                        if (task.p()) {
                            return "Success!";
                        } else {
                            c.c.e.w.n ffe = (c.c.e.w.n) task.m();
                            return ffe.a.toString();
                        }
                    }
                });
    }

    @Override
    public void onNotify()
    {
        goToNotificationSettings();
    }

    /**
     * Handles a billing result and its purchase list. Code 1 returns silently, code 7 reports the
     * item as already owned, and any other code except 0 shows an error that includes the code.
     * Only code 0 walks the purchases. Each purchase must belong to the signed-in uid and to this
     * package and must not be pending. It is then checked as a subscription or a product, and the
     * outcome goes to a callback holding the activity, the id, the uid, an optional token and the
     * interval.
     */
    /**
     * The billing library's purchases-updated callback. While the activity is paused the update
     * is kept in contactAdapter and contactItems, and onResume hands it on; otherwise it is
     * handled at once.
     */
    @Override
    public void a(c.a.a.a.h_2 billingResult, List<c.a.a.a.j> purchases) {
        if (!isResumed) {
            contactAdapter = billingResult;
            contactItems = purchases;
            return;
        }
        handlePurchaseUpdates(billingResult, purchases);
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
        if (!firebaseService.isLoggedIn()) {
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
                String uid = firebaseService.userId;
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
                    showAppMessage(getString(R.string.main_103));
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
     * Returns true exactly when getSupportFragmentManager().findFragmentByTag("nickname") is non-null; no purchase data is consulted
     * here.
     */
    @Override
    public boolean isNicknameDialogOpen() {

        if (getSupportFragmentManager().findFragmentByTag("nickname") != null) return true;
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
        // viewLock and then the tools list are held for the whole reset; code elsewhere that
        // takes both should take them in this order, or two threads could deadlock.
        synchronized (cv.viewLock) {
            synchronized (cv.tools) {
                // drawingNum wraps: a value of 999 is reset to 0 before the increment, so 998 becomes
                // 999 and 999 becomes 1, keeping an in-range counter between 1 and 999.
                cv.drawingNum.compareAndSet(999L, 0L);
                cv.drawingNum.incrementAndGet();
                cv.logger.a.d("drawnum", Long.toString(cv.drawingNum.get()));
                cv.portal.setOffset(0.0F, 0.0F);
                cv.portal.zoom = 1.0F;
                // Tools are cleared and bounds reset only when createBuffers reports success; on
                // failure the portal has still been moved to offset 0 with zoom 1.
                if (cv.createBuffers(w, h, true)) {
                    cv.tools.clear();
                    cv.logger.a.d("CVnumtools", Integer.toString(cv.tools.size()));
                    cv.portal.reset();
                    cv.portal.fitToScreen();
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
            be.setDelay(2);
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
        return firebaseService.hasPartner();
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
        String uid = firebaseService.userId;

        StringBuilder sb = new StringBuilder(getString(R.string.main_61));

        sb.append("\n\n\n\nRef: ").append(firebaseService.getUserName()).append(" ").append(uid);
        sb.append(" CrashRep: ").append(canvasPrefs.isCrashReportingEnabled()).append(" Code: ").append(33);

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
            StringBuilder details = new StringBuilder(" Sub: " + subscribed + " CrashRep: " + canvasPrefs.isCrashReportingEnabled()
                    + " Code: " + 33 + " Package: " + getPackageName() + " AppID: " + "com.example.drawportal");

            String key = xorStrings(uid, "drawportal");

            details.append(" Plist: "); details.append(canvasPrefs.getPurchaseList(uid).toString());
            details.append(" FBconfig: "); details.append(firebaseService.coreDBService.toString());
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
            showErrorMessage("onFinishInvite - empty name returned.");
            logger.c("onFinishInvite - empty name returned.");
            return;
        }

        if (name.equals(firebaseService.getUserName())) {
            showMessage(getString(R.string.main_92));
            return;
        }

        lastInvite = name;

        AccountManager fs = firebaseService;
        if (!fs.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "OnFinishInvite - user fields empty");
            String msg = fs.getString(R.string.cfs_7) + " " + name + " " + fs.getString(R.string.cfs_error_6);
            fs.showError(msg);
            fs.logger.c("CFS - onFinishInvite - Not logged in.");
            return;
        }

        fs.logger.c("CFS - onFinishInvite: " + name);
        c.c.e.p.p query = AccountManager.getDatabase().b("registry").e().b(name).d(1);

        ListenerRegistry.QueryListener qlistener = new ListenerRegistry.QueryListener("InviteQuery", new InviteQueryListener(fs, name),
                    query, 10000L, new InviteTimeoutTask(fs, name));

            fs.listeners.addListener(qlistener);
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
    public void onNoClicked(boolean hideTutorial) {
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
    public final void hideToolViews() {
        for (SessionState pack : toolPacks) {
            findViewById(pack.getCapacity()).setVisibility(View.GONE);
        }
        showView(MainActivity.this, R.id.curtool);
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
     * and NickCheckRunnable.
     */
    @Override
    public void nickChosen(String nick) {
        logger.c("Main - onFinishNickname");
        saveImage(getString(R.string.main_83), Gravity.CENTER, 0);

        AccountManager fs = firebaseService;
        fs.logger.c("CFS - FinishNickname: " + nick);
        if (nick.length() >= 5 && nick.length() <= 20) {
            c.c.e.p.p query = AccountManager.getDatabase().b("registry").e().b(nick).d(1);
            ListenerRegistry.QueryListener qlistener = new ListenerRegistry.QueryListener("NickCheck", new NicknameUpdateListener(fs, nick),
                    query, fs.coreDBService.timeOut, new NickCheckRunnable(fs));
            fs.listeners.addListener(qlistener);
        } else {
            fs.logger.c("FinishNickname received an improper nickname.");
            fs.showError("FinishNickname received an improper nickname.");
        }
    }

    /**
     * Choice 1 logs out with false and choice 2 with true. Both ask for confirmation instead when
     * a session is live on the non-socket backend, that is, isSocketConnected is true while
     * connected is false. Choice 3 always asks for confirmation, and any other value does nothing.
     */
    @Override
    public void onAccountAction(int choice) {
        logger.c("Main - onFinishLogin: " + choice);

        if (choice == 1) {
            if (isSocketConnected() && !connected) {
                showDialog(getString(R.string.logout), getString(R.string.main_52), 4);
                return;
            }
            setLoading(false);
        } else if (choice == 2) {
            if (isSocketConnected() && !connected) {
                showDialog(getString(R.string.main_85), getString(R.string.main_52), 5);
                return;
            }
            setLoading(true);
        } else if (choice == 3) {
            showDialog(getString(R.string.main_86), getString(R.string.main_87), 6);
        }
    }

    public final void hideView(int id) {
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
    public void onSave(String name, boolean toGallery, boolean prompt, boolean download) {
        logger.c("Main - onFinishSaveFile");

        if (name == null) {
            showErrorMessage("onFinishSaveFile - name is null");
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
                    fs.handlePendingInvite();
                }
            }
            ContentResolver resolver = getContentResolver();
            if (canvasView.saveDrawingToGallery(resolver, name, prompt, download) != null) {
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
                    // On the pending path handlePendingInvite follows saveFile whatever it
                    // returns; otherwise afterFileSaved runs only when the save reports success.
                    saveFile(fileName, prompt, download);
                    AccountManager fs = firebaseService;
                    if (fs != null) {
                        fs.handlePendingInvite();
                    }
                } else if (saveFile(fileName, prompt, download)) {
                    afterFileSaved();
                }
                return;
            }
            showDialog(getString(R.string.main_80), getString(R.string.main_81), 8);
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

	/**
	 * Shows or removes the banner and interstitial ads, as the remote config allows.
	 */
	public final void loadAds(boolean init) {
		logger.c("Main - LoadAds: " + init + " mBan: " + adManager + " mInt: " + adLoader);
		// With init false, everything is torn down whatever the config says: the banner is
		// disabled and destroyed, both references are dropped, and banCon is emptied and hidden. The early
		// return skips the config checks below.
		if (!init) {
			ViewGroup banner = adManager;
			if (banner != null) {
				banner.setEnabled(false);
				adManager.a();
			}
			adManager = null;
			adLoader = null;

			ViewGroup adCon = (ViewGroup) findViewById(R.id.banCon);
			adCon.removeAllViews();
			adCon.setVisibility(View.GONE);
			return;
		}

		// When "hb" is set, only the banner is removed; adLoader is handled separately by the "hi"
		// check further down.
		if (remoteConfig.a("hb")) {
			logger.c("Hiding B by config");
			ViewGroup banner = adManager;
			if (banner != null) {
				banner.setEnabled(false);
				adManager.a();
			}
			adManager = null;

			ViewGroup adCon = (ViewGroup) findViewById(R.id.banCon);
			adCon.removeAllViews();
			adCon.setVisibility(View.GONE);
		} else if (adManager == null) {

            // A banner is built only when none exists, so repeated calls with init true do not
            // stack views in banCon.
            FrameLayout adCon = (FrameLayout) findViewById(R.id.banCon);
            adCon.removeAllViews();
	        adCon.setVisibility(View.VISIBLE);
			adManager = new c.c.b.b.a.h_2(this);
			adManager.setAdUnitId(remoteConfig.d("bid"));


			// Create an ad listener to act on ad events
			// ---------------------------------------------------
			adManager.setAdListener(new c.c.b.b.a.c_2() {

				// C and r both add one to stats.bclk. firebaseService may be null, so every
				// counter update in these listeners is guarded.
				@Override
				public void C() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.metrics.bclk += 1L;
					}
				}

				@Override
				public void r() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.metrics.bclk += 1L;
					}
				}

				// Records the response id when one is present, then adds one to stats.bcnt.
				@Override
				public void y() {
				    c.c.b.b.a.q responseInfo = MainActivity.this.adManager.getResponseInfo();

				    if (responseInfo != null && responseInfo.a() != null) {
                        logger.a.d("banner_ad_response_id", responseInfo.a());
                    }

					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.metrics.bcnt += 1L;
					}
				}

                // The banner listener does nothing for d and v.
                @Override
                public void d() {

                }

                @Override
                public void v() {

                }
            });
			// ---------------------------------------------------
			c.c.b.b.a.e_2.a_2 builder = new c.c.b.b.a.e_2.a_2();
			// The request is built from an empty builder.
			c.c.b.b.a.e_2 adRequest = new c.c.b.b.a.e_2(builder);

			// Adaptive banner width in dp
			DisplayMetrics dm = new DisplayMetrics();
			// The width in dp is pixels divided by density, truncated; for example 1080 px at
			// density 2.625 gives 411. A width of zero or less is only logged, and the size is
			// still requested.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int adWidth = (int) (dm.widthPixels / dm.density);
			if (adWidth <= 0) {
				logger.d(new Utils.AdSizeException("AdSize width: " + adWidth));
			}
			AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
			adManager.setAdSize(adSize);

			// The cast requires banCon's layout params to be RelativeLayout params. When the
			// height is not positive, the container keeps its layout height and bannerHeight is
			// left as it was.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adCon.getLayoutParams();
			int adHeight = adSize.getHeightInPixels(this);
			if (adHeight > 0) {
				bannerHeight = adHeight;
				layoutParams.height = adHeight;
				adCon.setLayoutParams(layoutParams);
			} else {
				logger.d(new Utils.AdSizeException("Failed to get Ad height."));
			}
			// The view is attached to banCon before the request is loaded.
			adCon.addView(adManager);
			adManager.b(adRequest);
		}

		// "hi" is checked on its own, so the banner and adLoader can each be hidden independently.
		if (remoteConfig.a("hi")) {
			logger.c("Hiding I by config");
			adLoader = null;
		} else if (adLoader == null) {
			adLoader = new c.c.b.b.a.l(this);
			adLoader.c(remoteConfig.d("iid"));
			// Unlike the banner listener, here C counts into icnt and r counts into iclk.
			adLoader.b(new c.c.b.b.a.c_2() {
				@Override
				public void C() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.metrics.icnt += 1L;
					}
				}

                @Override
                public void d() {
                    // the shown ad is spent: a fresh request loads the next one
                    MainActivity.this.adLoader.a(new c.c.b.b.a.e_2(new c.c.b.b.a.e_2.a_2()));
                }

				@Override
				public void r() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.metrics.iclk += 1L;
					}
				}

				// Reads adImpl.e and calls m() on it. If m() throws RemoteException, the error is
				// logged and responseData stays null before it is passed to q.b.
				@Override
				public void y() {
					hm2 adImpl = MainActivity.this.adLoader.a;
					ul2 responseData = null;
					if (adImpl == null) {
						throw null;
					}
					try {
						if (adImpl.e != null) {
							responseData = adImpl.e.m();
						}
					} catch (RemoteException e) {
						c.c.b.b.e.m.r.u3("#007 Could not call remote method.", e);
					}
				    c.c.b.b.a.q responseInfo = c.c.b.b.a.q.b(responseData);
				    if (responseInfo != null && responseInfo.a() != null) {
                        logger.a.d("interstit_ad_response_id", responseInfo.a());
                    }
				}

                @Override
                public void v() {

                }
            }
			);
			c.c.b.b.a.l interstitial = adLoader;
			c.c.b.b.a.e_2.a_2 builder = new c.c.b.b.a.e_2.a_2();
			interstitial.a(new c.c.b.b.a.e_2(builder));
		}

	}

    /**
     * Stores the flow value and records it under the "mDialogFlow" key.
     */
    public final void setDialogFlow (int flow) {
        dialogFlow = flow;
        logger.a.d("mDialogFlow", Integer.toString(flow));
    }

	@Override
	public void showMessage(final String message) {
		if (message == null)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isResumed) {
					FragmentManager manager = getSupportFragmentManager();
					MessageDialog dialog = MessageDialog.newInstance(getString(R.string.title_error), message);
					dialog.show(manager, "error");
				} else {
					String toastMessage = getString(R.string.toast_error) + "  " +message;
				    saveImage(toastMessage, Gravity.CENTER, Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void updateDrawing(final String id, final String name, final boolean invite) {

		if(!y.z() || y.u().equals(id))
			return;

		if (contactList != null && contactList.hasContact(id)) {
			return;
		}

		String head = getString(R.string.main_23);
		String text = getString(R.string.main_24, id);
		String yesText = getString(R.string.yesbtn);
		String noText = getString(R.string.nobtn);
		String tag = invite?"invite" : null;
		showConfirmDialog(head, text, 7, yesText, noText, id, name, tag);
	}

	public final void openBitmap(Bitmap bitmap) {
		logger.c("Main - OpenBitmap");

		CanvasView canvasView = this.canvasView;
		canvasView.logger.c("CanvasView LoadDrawing " + bitmap.getWidth() + " x " + bitmap.getHeight());
		boolean loaded = false;
		// Each side must lie between 10 and 9999 inclusive, so a 5 x 100 bitmap is rejected with
		// canvasview_1 and nothing on the canvas changes.
		if (bitmap.getWidth() >= 10 && bitmap.getHeight() >= 10 && bitmap.getWidth() <= 9999
				&& bitmap.getHeight() <= 9999) {
			// Locks are taken in the order viewLock then tools; setDrawingIndex also takes
			// viewLock first, then bufferLock.
			synchronized (canvasView.viewLock) {
				ArrayList<DrawTool2> tools = canvasView.tools;
				synchronized (tools) {
					// Drawing number wraps after 999
					canvasView.drawingNum.compareAndSet(999L, 0L);
					canvasView.drawingNum.incrementAndGet();
					canvasView.logger.a.d("drawnum", Long.toString(canvasView.drawingNum.get()));
					canvasView.portal.setOffset(0.0F, 0.0F);
					canvasView.portal.scale = 1.0F;
					// When resize fails, loaded stays false and the undo history and tools are
					// kept.
					if (canvasView.createBuffers(bitmap.getWidth(), bitmap.getHeight(), true)) {
						canvasView.backCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
						// The tools' stroke history and the tool list refer to the old picture, so all of them
						// are cleared.
						canvasView.portal.reset();
						for (DrawTool2 tool : tools) {
							tool.clearHistory();
						}
						canvasView.tools.clear();
						canvasView.logger.a.d("CVnumtools", Integer.toString(canvasView.tools.size()));
						canvasView.portal.invalidateAll();
						canvasView.portal.invalidateScreen();
						loaded = true;
					}
				}
			}
		}
		if (!loaded) {
			canvasView.showMessage(R.string.canvasview_1);
			return;
		}

		resetInstruments();
        // When connected, the backend is stopped and its delay is set to 2; otherwise the canvas
        // is taken out of its network session with an empty string.
        if (isSocketConnected()) {
			TaskRunner backend = getActiveBackend();
			backend.stop();
            backend.setDelay(2);
        } else {
            this.canvasView.setNetworkSession(false, false, "");
        }
        adjustMenus();
		this.canvasView.invalidate();
	}

	public final void setHasSub(boolean subscribe)
	{
		subscribed = subscribe;

		logger.a.d("MainHasSub", Boolean.toString(subscribe));
	}

	@Override
	public void setDrawingIndex (final long drawingNum, final boolean toNewLayer)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.c("Main - FlattenLayers - drawnum: " + drawingNum);
				CanvasView view = canvasView;
				if((view != null) && (view.getDrawingNum() == drawingNum)) {
					if (isSocketConnected()) {
						TaskRunner backend = getActiveBackend();
						if (backend.isRunning()) {
							CanvasView target = canvasView;
							target.logger.c("CanvasView FlattenLayers ");
							synchronized (target.viewLock) {
								// the tools' pending strokes go into the layer first
								target.commitTools();
								// Pending work is flushed and an empty merge bitmap is made
								// before bufferLock is taken, so the merge starts from an empty
								// buffer.
								target.flushPendingRects();
								Bitmap tempBitmap = Bitmap.createBitmap(target.backBitmap.getWidth(),
										target.backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
								Canvas tempCanvas = new Canvas(tempBitmap);
								synchronized (target.bufferLock) {
									// Merge both layers in the requested order into the temp bitmap
									if (toNewLayer) {
										tempCanvas.drawBitmap(target.inetBitmap, 0.0F, 0.0F, null);
										tempCanvas.drawBitmap(target.backBitmap, 0.0F, 0.0F, null);
									} else {
										tempCanvas.drawBitmap(target.backBitmap, 0.0F, 0.0F, null);
										tempCanvas.drawBitmap(target.inetBitmap, 0.0F, 0.0F, null);
									}
									// The merged result replaces backBitmap and inetBitmap is
									// emptied. The tools' stroke history described the separate
									// layers, so it is cleared.
									target.backBitmap.eraseColor(0);
									target.backCanvas.drawBitmap(tempBitmap, 0.0F, 0.0F, null);
									target.inetBitmap.eraseColor(0);
									for (DrawTool2 tool : target.tools) {
										tool.clearHistory();
									}
								}
								tempBitmap.recycle();
								// the front layer is rebuilt from the merged one
								target.portal.invalidateScreen();
								synchronized (target.tools) { target.drawAllTools(); }
								target.portal.invalidateAll();
							}
							// After a merge the delay is set to 6, and the main_5 text goes to
							// saveImage.
							backend.setDelay(6);
							saveImage(getString(R.string.main_5), Gravity.CENTER, Toast.LENGTH_LONG);
						} else {
							logger.c("Main - FlattenLayers - blocked by another op.");
							saveImage(getString(R.string.main_6), Gravity.CENTER, Toast.LENGTH_LONG);
						}
					} else {
						logger.c("Main - FlattenLayers - No Connection");
					}
					CanvasSocketService service = socketService;
					if (service != null) {
						boolean active = service.active;
					}
				}
			}
		});
	}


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
        showView(MainActivity.this, R.id.exit);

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

                    // For the tool list, as for the menu scroll, the horizontal case scrolls to the
                    // right end with FOCUS_RIGHT.
                    if (v instanceof ScrollView) {
                        ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
                    } else {
                        ((HorizontalScrollView) v).fullScroll(View.FOCUS_RIGHT);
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
                    FragmentManager fm = getSupportFragmentManager();
                    // The lookup uses the same showtutorial tag that is passed when the dialog is
                    // added below, so a dialog added by an earlier run of this step is found and
                    // no second one is built.
                    if (fm.findFragmentByTag("showtutorial") != null) {
                        return;
                    }

                    String message = getString(R.string.tut54);

                    TutorialDialog dialog = new TutorialDialog();
                    Bundle bundle = new Bundle();
                    // The title is a fixed literal while the message comes from string resources,
                    // so only the message follows the device language.
                    bundle.putString("title", "Show Tutorial");
                    bundle.putString("message", message);
                    dialog.setArguments(bundle);
                    dialog.show(fm, "showtutorial");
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


    /**
     * Opens a private message dialog for a friend
     */
    @Override
    public void messageFriend(String name, String uid){
        // An empty or null name or uid returns before addContact, so nothing is added and no
        // dialog opens.
        logger.c("Main - onMailboxMessage");

        if( (name == null) || (name.isEmpty()) ||
                (uid == null)  || (uid.isEmpty())) return;

        addContact(name, uid);

        // The dialog reads the "title", "name" and "uid" bundle keys and is shown under the tag
        // "privatemessage".
        FragmentManager fm = this.getSupportFragmentManager();
        PrivateMessageDialog messageDialog = new PrivateMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Private message");
        bundle.putString("name", name);
        bundle.putString("uid", uid);
        messageDialog.setArguments(bundle);
        messageDialog.show(fm, "privatemessage");
    }


    /**
     * Reset all instruments to default settings
     */
    public final void resetInstruments() {
        logger.c("Main - ResetInstruments");

        // Defaults are applied in order: pencil tool, brush size 10, black colour, then alpha 255
        // and softness 0, and finally the tool panels are closed.
        selectTool(R.id.pencil, true);

        setBrushSize(10, true);
        SeekBar discrete = findViewById(R.id.brushsize);
        discrete.setProgress(0);

        setColorFromButton( (ImageView) findViewById(R.id.colorBlack), true);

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
        logger.c("Main - onCancelNickname");
        // Clears the loading state so the screen is not left waiting on a nickname that will not
        // arrive.
        showMessage(getString(R.string.main_84));
        setLoading(false);
    }


    /**
     * Shows a message to the user on the UI thread
     */
    @Override
    public void saveImage(String message, int gravity, int duration) {
        // Only shows a toast despite its name; posting to the UI thread lets background callers
        // use it, and duration and gravity are passed through unchanged.
        runOnUiThread(new ShowToastRunnable(this, gravity, message, duration));
    }


    /**
     * Writes the contact list to the user's private contacts file
     */
    public void saveContacts() {
        logger.c("Main - SaveContacts");

        // Writes only when getLoginState() returns 1; in any other state nothing is saved and no
        // message is shown.
        if(firebaseService.getAuthState() == 1) {
            // The file name is the uid followed by "contacts.fil", so uid "abc" gives
            // "abccontacts.fil", and MODE_PRIVATE replaces an earlier copy.
            String filename = firebaseService.userId + "contacts";
            logger.c("Main - SaveContacts: " + filename);
            try (ObjectOutputStream os = new ObjectOutputStream(openFileOutput(filename + ".fil", Context.MODE_PRIVATE))) {
                os.writeObject(contactList);        //save user's contacts
                os.flush();
            } catch (IOException e) {
                showErrorDialog("Couldn't save contacts.", " Couldn't save contacts for: " + firebaseService.userId + " " + e);
                logger.c("Couldn't save contacts for: " + firebaseService.userId + " " + e);
                logger.d(new Utils.ContactsException("Couldn't save contacts."));
            }
        }
    }


    @Override
    public void onLater(String fileName, String uid) {
        logger.c("Main - onFinishLater");

        // The "dplater" notification goes to uid only when the local user is logged in and uid is
        // non-empty, while updateDrawing runs with false in every case.
        AccountManager service = firebaseService;
        if (service.isLoggedIn() && uid != null && !uid.isEmpty()) {
            service.sendNotification(uid, service.activityRef.get().getPackageName(), "dplater", true, "dplater2", true, service.getUserName(), true);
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
        logger.c("Main - SaveFile");

        // If saveDrawingToFile returns false the stream is still closed but no toast or error
        // dialog appears and the method returns false; only an IOException brings up the error
        // dialog.
        try (FileOutputStream os = openFileOutput(filename, Context.MODE_PRIVATE)) {  //MODE_PRIVATE will create the file (or replace a file of the same name)
            boolean savedOK = canvasView.saveDrawingToFile(os, saveAlpha, merge);

            os.flush();
            if (savedOK) {
                saveImage(getString(R.string.saved), Gravity.CENTER, 0);
                return true;
            }
        } catch (IOException e) {
            showErrorDialog(getString(R.string.main_82), "SaveFile - output stream error: " + e);
            logger.c("Main - SaveFile exception " + e);
            logger.d(new Utils.SaveFileException("Main - SaveFile exception: " + e.getMessage()));
        }
        return false;
    }


    @Override
    public void onNotifyNo(boolean dontShowAgain) {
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
        logger.c("Main - onFinishBuy");
        logger.c("Main - Purchase: " + sku);

        // A null sku throws, and a service that is not ready shows a message and stops before
        // billing is touched.
        if(sku == null) throw new IllegalArgumentException("Purchase - sku is null");

        if(!firebaseService.isLoggedIn()) {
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
                            logger.c("Purchase - Feature not supported: " + sku);
                            showMessage(getString(R.string.main_107));
                        }
                        else{
                            logger.c("Purchase - billing client error: " + responseCode.a + " " + responseCode.b);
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
            builder.a = firebaseService.userId;
            ArrayList<c.a.a.a.l> tmpl = new ArrayList<>();
            tmpl.add(newSku);
            builder.c = tmpl;
            c.a.a.a.h_2 responseCode = billingClient.d(this, builder.a());
            // Code 7 is reported as already owned, codes 0 and 1 show nothing, and every other
            // code opens an error dialog.
            if (responseCode.a == 7) {
                logger.d(new Utils.ItemAlreadyOwnedException("Purchase - already owned: " + sku));
                showMessage(getString(R.string.main_105));
            }
            else if ((responseCode.a != 0) && (responseCode.a != 1)) {
                logger.c("Purchase - billing client error: " + responseCode.a + " " + responseCode.b);
                showErrorDialog(getString(R.string.main_106) + responseCode.a, responseCode.b);
            }
        } else {
            showErrorMessage(getString(R.string.main_108));
            logger.c("BillingClient not ready");
        }
    }


    public final void setBrushSize(int brushSize, boolean updateBrush) {
        this.brushSize = brushSize;
        logger.a.d("MainCurBrushSize", Integer.toString(brushSize));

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
        logger.c("Main - onFinishSettings");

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

        if(!firebaseService.isLoggedIn()) return;

        if(!firebaseService.userId.equals(uid)) return;      //Only applies to local user

        logger.c("ForceServerChecks: " + uid);

        // Free and owned ids are concatenated without removing duplicates, so an id in both lists
        // is checked twice.
        ArrayList<String> allSkus = new ArrayList<>(freePackIds);
        allSkus.addAll(ownedSkus);
        logger.c("ForceServerChecks, list: " + allSkus.toString());

        if(allSkus.isEmpty()) return;

        for(String sku: allSkus) {
            firebaseService.serverCheck(uid, sku, null, false, true, 1);
        }
    }


    /**
     * colorIndex is the button's position inside the palette layout, or -1 if the button is not
     * one of its children.
     */
    public final void setColorFromButton(ImageView button, boolean update) {
        LinearLayout palette = findViewById(R.id.colorpalette);
        colorIndex = palette.indexOfChild(button);
        logger.a.d("MainCurColorIndex", Integer.toString(colorIndex));

        // The random colour button switches on random colour instead of setting a colour; every
        // other button must carry a ColorDrawable background or the cast throws.
        if(button.getId() == R.id.randomcolor) {
            postMessage(getString(R.string.randomcolor));
            if(update) canvasView.setRandomColor(true);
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
        logger.c("Main - SetSession: " + uid + " " + email + " " + currentPartners);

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
        logger.c("MAIN - onNewContact");

        if((contactList != null) && (contactList.hasContact(name))){
            showAppMessage(name + " " + getString(R.string.alreadyincontacts));
            return;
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
            // The query runs through the service's listeners, and both FindContactListener and
            // ContactQueryCallback receive the service and the searched name to handle its
            // outcome.
            ListenerRegistry.QueryListener findQuery = new ListenerRegistry.QueryListener("FindContactQuery", new FindContactListener(service, name), query, 10000L, new ContactQueryCallback(service, name));
            service.listeners.addListener(findQuery);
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

        logger.c("Main - getMetrics for: " + fileName + " totals: " + createIfMissing);

        // The file name joins "Mt", the name and the boolean, so "abc" with true reads
        // "Mtabctrue.fil".
        try (ObjectInputStream is = new ObjectInputStream(openFileInput("Mt" + fileName + createIfMissing + ".fil"))) {
            metrics = (FBMetrics) is.readObject();
        }catch(IOException e){
            // A missing or unreadable file only logs a warning, while a wrong class or cast is
            // also reported as a MetricsException.
            Log.w("MAIN", "Couldn't open metrics file for: " + fileName);
        }catch(ClassNotFoundException | ClassCastException e){
            Log.e("MAIN", "Couldn't get metrics for: " + fileName);
            logger.c("Couldn't get metrics for: " + fileName + " " + e);
            logger.d(new Utils.MetricsException("Couldn't get metrics for: " + fileName));
        }

        // Whatever was read, the fields below are always refreshed from the current device,
        // preferences and remote config.
        if(metrics == null) metrics = new FBMetrics();
        metrics.lctr = canvasPrefs.getLaunchCounter();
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

        metrics.an = canvasPrefs.isAnalyticsEnabled();

        logger.c(metrics.toString());

        return metrics;
    }

    /**
     * Selects the tool with the given id, or opens its tool pack when the id belongs to a pack.
     * @param id tool or tool pack view id
     * @param update whether the canvas also switches to the new tool
     */
    public void selectTool(int id, boolean update) {
        // The id may belong to a tool pack rather than a single tool
        for (SessionState toolPack : toolPacks) {
            // A pack matches when its getLimit() equals the id. In that case the method only sets
            // up and shows the pack view and returns, leaving curToolId and the canvas tool
            // unchanged.
            if (toolPack.getLimit() == id) {
                // We've found the tool pack we care about
                // Inform user which one they're using
                postMessage(getString(R.string.main_111) + " " + getString(toolPack.getOffset()));
                setupToolbar();
                // Same helper used at the end of the method with curtool and toolscroll, here
                // given the pack view and the current-tool button.
                showAndHide(toolPack.getCapacity(), R.id.curtool);
                // Size the pack view to its tools, up to a share of the portal
                View master = findViewById(toolPack.getCapacity());
                ViewGroup subToolBar = findViewById(toolPack.getCount());
                // Get the density scaler
                float dip = getResources().getDisplayMetrics().density;
                int childCount = subToolBar.getChildCount();
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) master.getLayoutParams();
                if (master instanceof HorizontalScrollView) {
                    // Each tool is counted as 50 dp, and the view is capped at 70% of the portal
                    // width. Example: portal x 1000 and density 2 give a cap of 700; ten tools
                    // need 1000 and stay at 700, while five tools need 500 and shrink the view to
                    // 500.
                    frameParams.width = (int) (canvasView.getPortalOffset().x * .7f);
                    float availableSpace = childCount * 50 * dip;
                    if (availableSpace <= frameParams.width) {
                        frameParams.width = (int) availableSpace;
                    }
                    master.setLayoutParams(frameParams);
                } else if (master instanceof ScrollView) {
                    // Vertical packs use the same rule with a 75% cap on the portal height; for
                    // example, y 800 caps the height at 600.
                    frameParams.height = (int) (canvasView.getPortalOffset().y * .75f);
                    float availableSpace = childCount * 50 * dip;
                    if (availableSpace <= frameParams.height) {
                        frameParams.height = (int) availableSpace;
                    }
                    master.setLayoutParams(frameParams);
                }
                // Get ready to iterate through the tool pack
                LinearLayout toolHolder = findViewById(toolPack.getCount());
                int toolCount = toolHolder.getChildCount();
                for (int i = 0; i < toolCount; i++) {
                    View tool = toolHolder.getChildAt(i);
                    // Every tool except sendpostcard stores itself as the pack's chosen tool and
                    // then reapplies the pack. sendpostcard sends a postcard and closes the brush
                    // panel instead.
                    if (tool.getId() != R.id.sendpostcard) {
                        tool.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        SessionState pack = toolPack;
                                                        int id = v.getId();
                                                        // Only ids held in the pack's cache become its
                                                        // value. An unknown id is logged and the previous
                                                        // value kept, yet selectToolPack still runs and the
                                                        // tool views are still hidden.
                                                        if (pack.cache.containsKey(id)) {
                                                            pack.value = id;
                                                        } else {
                                                            Log.e("ToolPack", "setCurTool - viewid doesn't exist: " + id);
                                                        }
                                                        MainActivity.selectToolPack(MainActivity.this, toolPack, true);
                                                        MainActivity.this.hideToolViews();
                                                    }
                                                });
                    } else {
                        tool.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        MainActivity.sendPostcard(MainActivity.this);
                                                        MainActivity.this.setBrushPanelOpen(false);
                                                    }
                                                });
                    }
                }
                // Nudge the pack view and scroll it back to hint that it scrolls
                final View window = findViewById(toolPack.getCapacity());
                if (window instanceof ScrollView) {
                    final ScrollView scrollView = (ScrollView) window;
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int y = scrollView.getScrollY();
                            final int amount;
                            // Moves away from the nearer edge. At scrollY 5 (below 20) it moves
                            // down 20; at 300 it moves up 20. amount is final so the second
                            // runnable undoes exactly that move and the view returns to where it
                            // started.
                            if (y < SLIDE_OFFSET) {
                                amount = (int) SLIDE_OFFSET;
                                scrollView.scrollBy(0, amount);
                            } else {
                                amount = -(int) SLIDE_OFFSET;
                                scrollView.scrollBy(0, amount);
                            }
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollBy(0, -amount);
                                }
                            }, TOOLVIEWDELAY);
                        }
                    }, TOOLVIEWDELAY);
                } else if (window instanceof HorizontalScrollView) {
                    final HorizontalScrollView scrollView = (HorizontalScrollView) window;
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final int amount;
                            int x = scrollView.getScrollX();
                            // Same hint horizontally: at scrollX 0 it moves right 20 and then left
                            // 20.
                            if (x < SLIDE_OFFSET) {
                                amount = (int) SLIDE_OFFSET;
                                scrollView.scrollBy(amount, 0);
                            } else {
                                amount = -(int) SLIDE_OFFSET;
                                scrollView.scrollBy(amount, 0);
                            }
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollBy(-amount, 0);
                                }
                            }, TOOLVIEWDELAY);
                        }
                    }, TOOLVIEWDELAY);
                }
                // Stops here, so the tool-selection code below never runs with a pack id.
                return;
            }
        }

        // Everything below this is just changing the selected tool
        if (curToolId != 0) {
            // Clears the highlight of the previous tool before curToolId is overwritten, otherwise
            // two tools would show as selected.
            findViewById(curToolId).setBackgroundResource(0);
        }
        curToolId = id;
        logger.a.d("MainCurToolID", Integer.toString(id));
        View newTool = findViewById(curToolId);
        // The tool may sit in a pack that hasn't been inflated yet
        view_search:
        if (newTool == null) {
            for (SessionState toolPack : toolPacks) {
                if (toolPack.cache.containsKey(curToolId)) {
                    ViewStub stub = findViewById(toolPack.getCapacity());
                    View inflated = stub.inflate();
                    inflated.setVisibility(View.GONE);
                    newTool = findViewById(curToolId);
                    break view_search;
                }
            }
        }
        newTool.setBackgroundResource(R.drawable.toolselectback);
        // With update false only the highlight and the button image change. Otherwise each new
        // tool is built around the canvas's current paint, so colour and size carry over. Ids
        // without a case keep the existing canvas tool.
        if (update) {
            BlurPaint paint = canvasView.getCurrentPaint();
            switch (id) {
                case R.id.hand:
                    canvasView.setTool(new PanZoomTool(paint));
                    break;
                case R.id.brush:
                    canvasView.setTool(new AirBrush(paint));
                    break;
                case R.id.pencil:
                    canvasView.setTool(new PencilTool(paint));
                    break;
                case R.id.rainbow:
                    canvasView.setTool(new RainbowBrush(paint));
                    break;
                case R.id.paintroller:
                    canvasView.setTool(new HighlightBrush(paint));
                    break;
                case R.id.snails:
                    canvasView.setTool(new SnailBrush(paint));
                    break;
                case R.id.spraycan:
                    canvasView.setTool(new Spray(paint));
                    break;
                case R.id.paintdrop:
                    canvasView.setTool(new BlobBrush(paint));
                    break;
                case R.id.eraser:
                    canvasView.setTool(new Eraser(paint));
                    break;
                case R.id.gradient:
                    canvasView.setTool(new GradientTool(paint));
                    break;
                case R.id.fillbucket:
                    canvasView.setTool(new SmartDropBrush(paint));
                    break;
                case R.id.multibrush:
                    canvasView.setTool(new MultiTouchBrush(paint));
                    break;
                default:
                    break;
            }
        }

        // Auto-unboxing requires an entry for id; a missing key gives null and throws
        // NullPointerException.
        int src = colorIdsByIndex.get(id);
        ((ImageView) findViewById(R.id.curtool)).setImageResource(src);
        // Shows the current-tool button again and hides the tool scroll view.
        showAndHide(R.id.curtool, R.id.toolscroll);
    }

    @Override
    public void addContact() {
        logger.c("MAIN - onMailboxFindContact");
        FragmentManager manager = getSupportFragmentManager();
        // Returns early when the lookup under the "findcontact" tag is non-null. The dialog below
        // is passed that same tag, so repeated calls do not stack copies.
        if (manager.findFragmentByTag("findcontact") != null) {
            return;
        }
        NewContactDialog dialogFragment = new NewContactDialog();
        Bundle args = new Bundle();
        String title = "Find contact";
        args.putString("title", title);
        dialogFragment.setArguments(args);
        dialogFragment.show(manager, "findcontact");
    }

    @Override
    public void onTutorial() {
        // Passes the inverse of the stored ShowTutorial flag; an unset flag defaults to true, so
        // false is passed.
        onOkClicked(!canvasPrefs.prefs.getBoolean("ShowTutorial", true));
    }

    public void addContact(String name, String uid) {
        // Only the name is checked; uid may be null.
        if (name == null) {
            throw new IllegalArgumentException("SetLastContact - name is null");
        }
        lastContactName = name;
        lastContactUid = uid;
    }

    @Override
    public void setProgress2(final int messageId, final int gravity, final int duration) {
        // Callers may be on any thread, so the string lookup and saveImage run on the UI thread.
        // messageId is a string resource id, and gravity and duration are passed through unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getString(messageId);
                saveImage(msg, gravity, duration);
            }
        });
    }

    @Override
    public boolean isPartner(String partnerCode) {
        // True when the set stored under partnerCode has any entry. The cast requires the stored
        // set to be a HashSet.
        HashSet set = (HashSet) canvasPrefs.getStringSet(partnerCode);
        return set.size() > 0;
    }

    @Override
    public void onReport() {
        logger.c("Main - onSendLogs");
        c.c.b.b.m.g_2<Boolean> task = logger.a();
        // When the task's result is true, sets a flag on the logger's controller to Boolean.TRUE.
        c.c.b.b.m.e_2 listener = new c.c.b.b.m.e_2() {
            @Override
            public void b(Object param) {
                if ((Boolean) param) {
                    c.c.e.o.e.k.w controller = MainActivity.this.logger.a.g;
                    controller.w_2.b(Boolean.TRUE);
                    d0<Void> sendTask = controller.x.a;
                }
            }
        };
        // The task is cast to d0 so the listener can be registered through g.
        d0<Boolean> task2 = (d0) task;
        if (task2 == null) {
            throw null;
        }
        task2.g(c.c.b.b.m.i.a, listener);
        // Only one user generated report per session
        if (!logsSent) {
            logger.c("User generated log report....");
            logger.d(new Utils.UserGeneratedReport("User generated report."));
            logsSent = true;
            if (!canvasPrefs.isCrashReportingEnabled()) {
                showAppMessage(getString(R.string.main_69));
            } else {
                showAppMessage(getString(R.string.main_70));
            }
        }
    }

    public final void shareLink(boolean chooser) {
        logger.c("Main - ShareLink");
        String curUserEmail = firebaseService.getUserName();
        // The friend name is also the user's email, so the subject names the sender.
        String friendName = firebaseService.getUserName();
        String link;
        // With no email or no uid, the generic friend strings and the bare invite link are used.
        // Otherwise the link carries the user, e.g. base + "?useremail=<email>&useruid=<uid>".
        if (curUserEmail.isEmpty() || firebaseService.userId == null) {
            curUserEmail = getString(R.string.a_friend);
            friendName = getString(R.string.friend2);
            link = "https://sketchboard.example/invite";
        } else {
            StringBuilder builder = new StringBuilder("https://sketchboard.example/invite");
            builder.append("?useremail=").append(Uri.encode(curUserEmail)).append("&useruid=").append(firebaseService.userId);
            link = builder.toString();
        }
        Uri deepLink = Uri.parse(link);
        c.c.e.r.c.f_2 builder = (c.c.e.r.c.f_2) c.c.e.r.a_2.a();
        if (builder == null) {
            throw null;
        }
        Bundle parent = new Bundle();
        FirebaseApp.getInstance();
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        firebaseApp.checkNotDeleted();
        // parent carries the app's API key, a nested parameters bundle holding the deep link, and
        // the URI prefix set a few lines below.
        parent.putString("apiKey", firebaseApp.getOptions().getApiKey());
        Bundle parameters = new Bundle();
        parent.putBundle("parameters", parameters);
        parameters.putParcelable("link", deepLink);
        // The domain key is set only when the prefix matches one of the two patterns;
        // domainUriPrefix is set either way.
        if ("https://sketchboard-links.example/".matches("(https:\\/\\/)?[a-z0-9]{3,}\\.app\\.goo\\.gl$")
                || "https://sketchboard-links.example/".matches("(https:\\/\\/)?[a-z0-9]{3,}\\.page\\.link$")) {
            String stripped = "https://sketchboard-links.example/".replace("https://", "");
            parent.putString("domain", stripped);
        }
        parent.putString("domainUriPrefix", "https://sketchboard-links.example/");
        Bundle android = new Bundle();
        android.putString("apn", "com.example.sketchboard");
        int iconId = 0;
        android.putInt("amv", iconId);
        // apn and amv are merged into parameters, so they become query parameters of the long link
        // built below.
        parameters.putAll(android);
        c.c.e.r.c.f_2.b(parent);
        analytics.a("event_sharelink", null);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_73) + " " + friendName);
        // Create the first part of the message
        StringBuilder messageBuilder = new StringBuilder(getString(R.string.main_74));
        messageBuilder.append(" ").append(curUserEmail).append(" ").append(getString(R.string.main_75)).append("\n\n");
        c.c.e.r.c.f_2.b(parent);
        // When parent holds no dynamicLink, the long link is built from the prefix's scheme,
        // authority and path, plus one query parameter per non-null entry of parameters, each
        // written with toString; the deep link Uri becomes its string form.
        Uri glink = parent.getParcelable("dynamicLink");
        if (glink == null) {
            // Build the long link from the prefix and the parameters
            Uri.Builder linkBuilder = new Uri.Builder();
            String urlPrefix = parent.getString("domainUriPrefix");
            Uri u = Uri.parse(urlPrefix);
            linkBuilder.scheme(u.getScheme());
            linkBuilder.authority(u.getAuthority());
            linkBuilder.path(u.getPath());
            Bundle params = parent.getBundle("parameters");
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    linkBuilder.appendQueryParameter(key, value.toString());
                }
            }
            glink = linkBuilder.build();
        }
        String glinkString = glink.toString();
        messageBuilder.append(glinkString);
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());
        // If you don't have a sharing app installed it will crash without this check...
        if (sendIntent.resolveActivity(getPackageManager()) == null) {
            showMessage(getString(R.string.main_76));
        } else {
            // Both branches wrap the intent in a chooser; only chooser true waits for a result
            // under REQUEST_SHARELINK.
            if (chooser) {
                startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.main_77)), REQUEST_SHARELINK);
            } else {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.main_77)));
            }
        }
    }

    @Override
    public void onGallery() {
        logger.c("Main - onFinishOpenFileDoGallery");
        // Stops when checkPermission reports false, using request code 255. The picked image comes
        // back under request code 10.
        boolean result = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 255);
        if (!result) return;
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        if (pickIntent.resolveActivity(getPackageManager()) == null) {
            showMessage(getString(R.string.main_78));
        } else {
            startActivityForResult(pickIntent, 10);
        }
    }

    @Override
    public void deleteDrawing(String drawingBackend) {
        logger.c("MAIN - onMailboxDeleteDrawing");
        // Kept so the answer to the REQUEST_DELETEFILE confirmation can be applied to this
        // drawing.
        this.mailFileToDelete = drawingBackend;
        int requestCode = REQUEST_DELETEFILE;
        showDialog(getString(R.string.delete), getString(R.string.main_87), requestCode);
    }

    public final void showAd() {
        logger.c("Main - ShowAd");
        // Banner step: when the remote call returns false, or throws RemoteException so res stays
        // false, a new request from a fresh builder is passed to the same controller.
        c.c.b.b.a.j controller = adManager;
        if (controller != null) {
            fm2 banner = controller.d;
            if (banner == null) {
                throw null;
            }
            boolean res = false;
            try {
                if (banner.h != null) {
                    res = banner.h.C();
                }
            } catch (RemoteException error) {
                c.c.b.b.e.m.r.u3("#007 Could not call remote method.", error);
            }
            if (!res) {
                c.c.b.b.a.j retryController = adManager;
                c.c.b.b.a.e_2.a_2 builder = new c.c.b.b.a.e_2.a_2();
                retryController.b(new c.c.b.b.a.e_2(builder));
            }
        }
        // On about half of the calls, the interstitial is checked first with a separate remote
        // call.
        Random random = new Random();
        if (random.nextBoolean()) {
            c.c.b.b.a.l interstitial = adLoader;
            if (interstitial != null) {
                hm2 delegate = interstitial.a;
                if (delegate == null) {
                    throw null;
                }
                boolean res = false;
                try {
                    if (delegate.e != null) {
                        res = delegate.e.G0();
                    }
                } catch (RemoteException error) {
                    c.c.b.b.e.m.r.u3("#007 Could not call remote method.", error);
                }
                if (res) {
                    interstitial.show();
                }
            }
        }
        // Interstitial step, same pattern as the banner: a false result leads to a new request
        // built from a fresh builder.
        c.c.b.b.a.l interstitial = adLoader;
        if (interstitial != null) {
            hm2 delegate = interstitial.a;
            if (delegate == null) {
                throw null;
            } else {
                boolean res = false;
                try {
                    if (delegate.e != null) {
                        res = delegate.e.C();
                    }
                } catch (RemoteException error) {
                    c.c.b.b.e.m.r.u3("#007 Could not call remote method.", error);
                }
                if (!res) {
                    c.c.b.b.a.l retryInterstitial = adLoader;
                    c.c.b.b.a.e_2.a_2 builder = new c.c.b.b.a.e_2.a_2();
                    retryInterstitial.a(new c.c.b.b.a.e_2(builder));
                }
            }
        }
        // dialogFlow is reset to 0 before each dialog opens, so a later ad does not reopen the
        // same dialog.
        switch (dialogFlow) {
            case 1:
                setDialogFlow(0);
                showNewCanvasDialog();
                break;
            case 2:
                setDialogFlow(0);
                showOpenFileDialog();
                break;
            case 3:
                setDialogFlow(0);
                // Invites are blocked by either the remote "discon" flag or the local
                // invitesDisabled field; a blocked invite is logged and explained to the user
                // instead of being opened.
                if (remoteConfig.a("discon") || invitesDisabled) {
                    logger.c("Invites disabled...");
                    logger.d(new Utils.InvitesDisabled("Invites disabled."));
                    showMessage(getString(R.string.main_26));
                } else {
                    showInviteDialog();
                }
                break;
        }
    }

    // Handles the result of a confirmation dialog, selected by its id
    @Override
    public void onConfirm(final int id, String first, String second, String third) {
        logger.log("Main - onSimpleOK: " + id);
        switch (id) {
            // Ids 1 to 6 first restart the active backend when a connection is up or in progress,
            // then run their own step: ids 1 to 3 show an ad, and ids 4 and 5 sign out, 5 to sign in
            // again.
            case 1:
            case 2:
            case 3:
                if (isSocketConnected() || isLoggedIn()) {
                    getActiveBackend().start();
                }

                showAd();
                break;

            case 4:
                if (isSocketConnected() || isLoggedIn()) {
                    getActiveBackend().start();
                }

                setLoading(false);
                break;

            case 5:
                if (isSocketConnected() || isLoggedIn()) {
                    getActiveBackend().start();
                }
                setLoading(true);
                break;
            case 6: {
                if (isSocketConnected() || isLoggedIn()) {
                    getActiveBackend().start();
                }

                // Remove the account's data from the databases
                final String accountName = firebaseService.getUserName();
                AccountManager manager = firebaseService;
                // Without ownUid there is no path to delete, so only an error is logged; the local
                // reset, UI refresh and AuthUI deletion still run.
                if (manager.userId == null) {
                    Log.e("FIREBASESERVICE", "DeleteAccnt - user fields empty)");
                } else {
                    manager.logger.log("CFS - RemoveAccntData: " + manager.userId + " " + manager.shard);

                    FirebaseDatabase ownDb = AccountManager.getDatabase();

                    // Each removal runs without waiting for the others. Failures go to a separate
                    // listener class per location, registered through the Activity overload so the
                    // listener is tied to that activity's lifecycle.
                    ownDb.getReference("registry").child(manager.userId).removeValue()
                            .addOnFailureListener(manager.activityRef.get(), new ErrorCode1Listener(manager));

                    ownDb.getReference("users").child(manager.userId).removeValue()
                            .addOnFailureListener(manager.activityRef.get(), new ErrorCode2Listener(manager));

                    String shard = manager.shard;
                    // The shard copy is removed only when a shard was assigned.
                    if (shard != null) {
                        AccountManager.getDatabase(shard).getReference("users").child(manager.userId).removeValue()
                                .addOnFailureListener(manager.activityRef.get(), new CfsErrorListener(manager));
                    }
                    FirebaseFirestore db = FirebaseFirestore.getInstance();

                    // Drawing documents with ids "0" through "10" are deleted one by one, with no
                    // failure listener. Deleting the parent user document below does not remove
                    // its subcollection documents in Firestore.
                    for (int i = 0; i < 11; i++) {
                        db.collection("users").document(manager.userId).collection("drawings")
                                .document(String.valueOf(i)).delete();
                    }

                    db.collection("users").document(manager.userId).delete()
                            .addOnFailureListener(manager.activityRef.get(), new ErrorCode4Listener(manager));
                }

                firebaseService.reset();

                refreshUi();

                // The Handler is bound to the current thread's looper, and the AuthUI account
                // deletion runs 1000 ms after the database removals above have been issued.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Task<Void> deleteTask = AuthUI.getInstance().delete(MainActivity.this);

                        deleteTask.addOnSuccessListener(MainActivity.this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                saveImage(getString(R.string.main_93) + " " + accountName, Gravity.CENTER, 0);
                                logger.log("AuthUI - deleted account: " + accountName);
                            }
                        });
                        deleteTask.addOnFailureListener(MainActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                Log.e("AUTHUI", "FAILED TO DELETE ACCNT " + exception);
                                logger.log("AuthUI - failed to delete account: " + accountName + " " + exception);
                                logger.recordException(new Utils.AuthUIDeleteAccntException("Failed to delete account."));
                                // On failure the Firebase session is still signed out, and the
                                // message is built from the account name followed by main_94.
                                signOutFirebase(MainActivity.this);
                                showMessage(accountName + getString(R.string.main_94));
                            }
                        });
                    }
                }, 1000);

                break;
            }
            case 7:
                // first and second must both be non-empty, or nothing happens. For example, ("n",
                // "u", "invite") adds and saves the contact, sets lastInvite to "n", and then
                // opens the invite flow.
                if (contactList != null && first != null && !first.isEmpty() && second != null && !second.isEmpty()) {
                    contactList.AddContact(first, second);
                    saveContacts();

                    if (third != null && third.equals("invite")) {
                        lastInvite = first;

                        // When connected or connecting, a dialog with id 11 is shown first, and
                        // confirming it reaches case 11, which opens the invite dialog. With no
                        // connection the invite dialog opens directly.
                        if (isSocketConnected()) {
                            showDialog(getString(R.string.main_51), getString(R.string.main_52), 11);
                        } else if (isLoggedIn()) {
                            showDialog(getString(R.string.main_51), getString(R.string.main_53), 11);
                        } else {
                            showInviteDialog();
                        }
                    }
                }
                break;
            case 8:
                // The save is skipped when there is no current file, but the pending sync is still
                // flushed.
                if (curFile != null) {
                    saveFile(curFile + ".png", allowPrompt, allowDownload);
                }

                if (pendingSave) {
                    pendingSave = false;
                    if (firebaseService != null) {
                        firebaseService.handlePendingInvite();
                    }
                }
                break;
            case 9:
                if (appUpdateInfo != null) {
                    appUpdateManager.completeUpdate();
                }
                break;
            case 10:
                if (deleteFileName != null) {
                    deleteFile(deleteFileName + ".png");

                    // If the open-file dialog is showing, the deleted name is removed from its
                    // adapter and the selection and preview reset to the first entry.
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("openfile");

                    if (prev != null) {
                        OpenFileDialog dialog = (OpenFileDialog) prev;

                        String fileName = deleteFileName;
                        dialog.adapter.remove(fileName);
                        dialog.spinner.setSelection(0);
                        dialog.loadPreview(0);
                    }

                    deleteFileName = null;
                }
                break;
            case 11:
                showInviteDialog();
                break;
            case 12:
                if (!firebaseService.isLoggedIn()) {
                    doLogin();
                }
                break;
            case 13:
                if (contactToDelete != null && !contactToDelete.isEmpty()) {
                    if (contactList != null) {
                        contactList.DeleteContact(contactToDelete);
                        saveContacts();
                    }
                }
                // Cleared whether or not a contact was removed, so a stale name cannot be deleted
                // by a later confirm.
                contactToDelete = null;
                break;
            case 14:
                if (mailFileToDelete != null && !mailFileToDelete.isEmpty()) {
                    deleteFile(mailFileToDelete);
                }
                // Cleared and the mailbox refreshed even when no file name was set.
                mailFileToDelete = null;
                updateMailbox();
                break;
            case 15:
                // Signed-out users have no uid to match, so this returns without refreshing the
                // mailbox.
                if (!firebaseService.isLoggedIn()) {
                    return;
                }
                String[] files = fileList();
                String uid1 = firebaseService.userId;

                // Remove any files related to the mailbox
                for (String string : files) {
                    // The match uses contains, so any file whose name includes the uid followed by
                    // "mail" anywhere is deleted.
                    if (string.contains(uid1 + "mail")) {
                        deleteFile(string);
                    }
                }
                updateMailbox();
                break;
            case 16:
                if (first != null && !first.isEmpty() && second != null && !second.isEmpty()) {
                    messageFriend(first, second);
                }
                break;
            case 17:
                showMailboxDialog();
                break;
            case 18:
                // Ids 18 and 19 differ only in the flag passed to shareLink.
                shareLink(false);
                break;
            case 19:
                shareLink(true);
                break;
            default:
                break;
        }
    }

    /**
     * Posted with runOnUiThread so the bitmaps, backend and toast are touched on the UI thread.
     */
    @Override
    public void finalizeFlattenLayers(final long drawing) {

        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.log("Main - FinalizeFlattenLayers - drawnum: " + drawing);
                CanvasView view = canvasView;
                // A null view, or a drawing number other than the one synced, means the call is
                // for a drawing no longer shown, so nothing is cleared.
                if (view == null || view.getDrawingNum() != drawing)
                    return;

                // Flatten the layers: clear both bitmaps and the stroke history
                view.logger.log("CanvasView FinalizeFlatten ");
                // viewLock is taken before bufferLock, and any other code holding both must use the
                // same order to avoid deadlock.
                synchronized (view.viewLock) {
                    view.commitTools();
                    synchronized (view.bufferLock) {
                        view.backBitmap.eraseColor(0);
                        view.inetBitmap.eraseColor(0);
                        for (DrawTool2 tool : view.tools) {
                            tool.clearHistory();
                        }
                    }
                    // the front layer is rebuilt from the cleared one
                    view.portal.invalidateScreen();
                    synchronized (view.tools) { view.drawAllTools(); }
                }
                view.portal.invalidateAll();

                // The backend delay is set only while connected; otherwise the flatten still
                // happens and only a log line notes the missing connection.
                if (isSocketConnected()) {
                    getActiveBackend().setDelay(3);
                } else {
                    logger.log("Main - FinalizeFlattenLayers - No Connection");
                }

                saveImage(getString(R.string.main_4), Gravity.CENTER, 1);
            }
        });
    }

    /**
     * Logs and shows the same text; showErrorDialog below lets the shown text differ from the
     * logged one.
     */
    public final void showErrorMessage(String msg_log) {
        Log.e("MAIN", msg_log);
        showMessage(msg_log);
    }

    /**
     * Confirms a partner request: it records the partner in both databases, refreshes partner
     * state and sends the accept message. updateDrawing runs at the end even when any check fails.
     */
    @Override
    public void onAccept(final String partnerName, final String partnerUid, final String shard) {
        logger.log("Main - onFinishAccept");
        closeDialogs();

        // All open dialogs are closed and the backend restarted before any account work, as in the
        // confirm ids 1 to 6.
        if (isSocketConnected() || isLoggedIn()) {
            getActiveBackend().start();
        }

        AccountManager manager = firebaseService;
        // All four checks must pass; otherwise only log lines are written.
        if (manager.isLoggedIn() && partnerName != null && !partnerName.isEmpty() && partnerUid != null && !partnerUid.isEmpty()) {

            // The shard argument is handed to the manager first, and the check below reads
            // manager.partnerShard rather than the argument.
            manager.setPartnerShard(shard);
            manager.logger.log("CFS - onFinishAccept: " + partnerUid + " " + manager.partnerShard);

            manager.hostStatus = false;

            ServiceCallbacks callbacks = manager.callbacks;
            // callbacks may be unset, in which case addPartner is skipped but the rest of the flow
            // continues.
            if (callbacks != null) {
                callbacks.addPartner(manager.userId, partnerUid, manager.shard);
            }

            String partnerShard = manager.partnerShard;
            // A null or empty partner shard skips every write and shows cfs_error_1 instead.
            if (partnerShard != null && !partnerShard.isEmpty()) {
                SessionInfo.PresenceInfo invitee = new SessionInfo.PresenceInfo();
                invitee.uid = partnerUid;
                invitee.name = partnerName;
                manager.updatePresence(invitee);
                final String oldName = invitee.name;

                // The partner is recorded twice: its name under users/ownUid/partners/uid/name in
                // the own shard's Realtime Database, and as a Firestore document. Each write has
                // its own failure listener, and both carry the name.
                AccountManager.getDatabase(manager.shard).getReference("users").child(manager.userId).child("partners")
                        .child(invitee.uid).child("name").setValue(oldName)
                        .addOnFailureListener(manager.activityRef.get(), new AddPartnerFailureListener(manager, oldName));

                FirebaseFirestore db = FirebaseFirestore.getInstance();

                NamedEntry.Connection connection = new NamedEntry.Connection(invitee.name, c.c.e.v.k.a);
                db.collection("users").document(manager.userId).collection("partners").document(invitee.uid).set(connection)
                        .addOnFailureListener(manager.activityRef.get(), new PartnerFieldFailureListener(manager, oldName));

                // Put empty doc holder in place
                db.collection("users").document(manager.userId).collection("partners").document(invitee.uid)
                        .collection("data").document("data").delete();

                // Stage, partner list and syncing flag are updated before the accept message is
                // sent, with the caller's package name as one of its arguments.
                manager.setState(1);
                manager.listenForPartner();

                manager.setSessionActive(true);
                manager.sendNotification(invitee.uid, manager.activityRef.get().getPackageName(), "dpaccept", true,
                        "dpaccept2", true, manager.getUserName(), false);

                // pending is cleared only on this success path, so a missing partner shard leaves
                // it set.
                manager.session.user = null;
            } else {
                manager.logger.log("CFS - Error - partner shard null");
                manager.showError(manager.getString(R.string.cfs_error_1));
            }
        } else {
            Log.e("FIREBASESERVICE", "onFinishAccept - user fields empty");
            manager.logger.log("CFS - onFinishAccept - user fields empty.");
        }

        updateDrawing(partnerName, partnerUid, false);
    }

    /**
     * When no app can handle the view intent, the address is shown as text instead, so
     * startActivity never runs without a target.
     */
    @Override
    public void onPrivacy() {
        logger.log("Main - onFinishPrivacy");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/privacy-policy/"));
        if (browserIntent.resolveActivity(getPackageManager()) == null) {
            showMessage(getString(R.string.main_62) + " https://studio.example/privacy-policy/");
        } else {
            Intent chooserIntent = Intent.createChooser(browserIntent, getString(R.string.main_63));
            startActivity(chooserIntent);
        }
    }

    public final void showErrorDialog(String msg_display, String msg_log) {
        Log.e("MAIN", msg_log);
        showMessage(msg_display);
    }

    /**
     * Request codes handled: 10 is a gallery image pick, 11 leads to requestReview, 100 is the
     * AuthUI sign-in result, and 666 is an in-app update flow.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        logger.log("Main - onActivityResult: " + requestCode + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK && data != null) {
                    final Uri selectedImage = data.getData();
                    Bitmap bitmap = null;

                    try {
                        // Decodes the full image. The bitmap is recycled right after openBitmap
                        // returns, so openBitmap must finish using or copying it before then.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        if (bitmap != null) {

                            openBitmap(bitmap);
                            bitmap.recycle();
                        } else {
                            logger.log("OpenFile - couldn't decode bitmap.");
                            showErrorDialog(getString(R.string.main_40), "OpenFile - couldn't decode bitmap.");
                        }
                    } catch (IOException e) {
                        showErrorDialog(getString(R.string.main_41), "IO exception getting image from gallery: " + e);
                        logger.log("Failed to get bitmap from content resolver. " + e);
                        logger.recordException(new Utils.CRException("Failed to get bitmap from CR. " + e.getMessage()));
                    }
                }
                break;
            case 11:
                requestReview();
                break;
            case 100:
                IdpResponse response = IdpResponse.fromResultIntent(data);

                // A successful sign-in needs no work here; on any other result the authenticating
                // flag is cleared first.
                if (resultCode != RESULT_OK) {
                    firebaseService.setBusy(false);

                    // A null response or a UserCancellationException means the user cancelled the sign-in
                    Log.w("AUTHUI", "Sign in failed...");
                    // The condition reduces to a non-null response whose error is not a
                    // cancellation; only then is an error with a message shown and recorded.
                    if ((response == null || !(response.getError() instanceof UserCancellationException)) && response != null) {
                        final FirebaseUiException exception = response.getError();
                        if (exception != null) {
                            Log.e("AUTHUI", "Sign-in error: ", exception);
                            saveImage(getString(R.string.signinerror) + " (AuthUI) " + response.getError().getMessage(), Gravity.CENTER, 0);
                            logger.log("AuthUI error: " + response.getError());
                            logger.recordException(new Utils.AuthUIException("AuthUI error. " + response.getError().getMessage()));
                        }
                    }
                }
                break;
            case 666:
                // RESULT_OK shows main_38. Play Core reports 1 for a failed in-app update, and 0
                // is RESULT_CANCELED.
                if (resultCode == RESULT_OK) {
                    saveImage(getString(R.string.main_38), Gravity.CENTER, 1);
                } else {
                    // In both non-OK cases the install listener is unregistered and nulled so it
                    // stops receiving state updates, but only code 1 is shown and recorded.
                    if (resultCode == 1) {
                        if (updateListener != null) {
                            appUpdateManager.e(updateListener);
                            updateListener = null;
                        }
                        showMessage(getString(R.string.main_39));
                        logger.log("Main - onActResult - Update failed for unknown reason.");
                        logger.recordException(new Utils.UpdateException("Main - onActResult - Update failed for unknown reason."));
                        Log.e("MAIN", "Update failed result");
                    } else if (resultCode == 0) {
                        if (updateListener != null) {
                            appUpdateManager.e(updateListener);
                            updateListener = null;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Closes chat if it is open, rebuilds the toolbar and marks the activity inactive.
     * super.onBackPressed is not called, so back never finishes the activity from here.
     */
    @Override
    public void onBackPressed() {
        if (chatOpen) {
            hideChat();
        }

        setupToolbar();
        active = false;
    }

  /**
   * Set up the activity.
   *
   * @param savedInstanceState - save the state bundle.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    logger.c("OnCreate");
    // The theme is applied when the window and views are created, so it must be set before
    // super.onCreate and setContentView.
    setTheme(R.style.Theme_AppCompat_DayNight_NoActionBar);
    super.onCreate(savedInstanceState);
    // Analytics needs the application context, which the activity has only from here on.
    analytics = FirebaseAnalytics.getInstance(this);
    // Defaults for a fresh launch; on restore, most of these flags are overwritten from the bundle
    // further down.
    showTutorial = true;
    showNotify = true;
    isResumed = false;
    logger.a.d("isResumed", Boolean.toString(false));
    showedUpdate = false;
    showedUpdateFlow = false;
    setHasSub(false);
    checkWarning = false;

    logger.c("Main - LoadProducts");

    // The SKU string is the shared key across freePackIds, packDrawables, buttonIds and allPackIds. A
    // pack missing from one map lacks its icon, button or list entry.
    freePackIds.add("flora1");
    packDrawables.put("flora1", R.drawable.animation_flora);
    freePackIds.add("sky1");
    packDrawables.put("sky1", R.drawable.animation_sky);
    freePackIds.add("party1");
    packDrawables.put("party1", R.drawable.animation_party);
    // subscription icon
    ownedSkus.add("basicsub1");
    packDrawables.put("basicsub1", R.drawable.animation_basicsub1);
    buttonIds.put("flora1", R.id.florapack);
    buttonIds.put("sky1", R.id.skypack);
    buttonIds.put("party1", R.id.partypack);

    allPackIds.add("flora1");
    allPackIds.add("sky1");
    allPackIds.add("party1");

    // getPreferences stores under this activity's class name; canvasPrefs wraps it and later
    // supplies the user id, the launch counter and the display settings.
    canvasPrefs = new CanvasPrefs(getPreferences(Context.MODE_PRIVATE));
    logger.e(canvasPrefs.isCrashReportingEnabled());

    logger.c("Main - CreateProviders");
    // email link action code settings
    c.c.e.m.a_2.a_3 settingsBuilder = new c.c.e.m.a_2.a_3();
    settingsBuilder.c = "com.jallelio.drawportal";
    settingsBuilder.d = true;
    settingsBuilder.e = null;
    settingsBuilder.f = true;
    settingsBuilder.a = "https://www.appmaker.example";
    // Builder fields are copied into the action-code settings object, which goes into the email
    // provider's bundle below.
    c.c.e.m.a_2 actionCodeSettings = new c.c.e.m.a_2(settingsBuilder);
    // sign-in providers: email link, second provider and anonymous
    e_2.d_2[] providers = new e_2.d_2[3];
    e_2.d_2.c_2 emailBuilder = new e_2.d_2.c_2();
    // Both extras must be written into the builder's bundle before the provider at index 0 is
    // built from it; the name is not required and the action-code settings travel with the
    // provider.
    emailBuilder.a_6.putBoolean("extra_require_name", false);
    emailBuilder.a_6.putParcelable("action_code_settings", actionCodeSettings);
    emailBuilder.b = "emailLink";
    providers[0] = emailBuilder.a();
    providers[1] = new e_2.d_2.d_3().a();
    Bundle anonymousParams = new Bundle();
    // Unless anonymous appears in one of the two known collections, onCreate throws here and the
    // activity never finishes starting.
    if (!e_2.c_4.contains("anonymous") && !e_2.d.contains("anonymous")) {
      throw new IllegalArgumentException("Unknown provider: anonymous");
    }
    providers[2] = new e_2.d_2("anonymous", anonymousParams, null);
    authProviders = Arrays.asList(providers);

    brushPanelOpen = false;
    active = false;
    connected = false;
    // Reset to 0 here; the restore branch overwrites it from DialogFlow.
    setDialogFlow(0);
    chatAdapter = null;

    logger.a.d("orientationHorz", Boolean.toString(false));

    babyMode = false;
    launchCounter = 0;

    logger.c("Main - LoadConfig");

    remoteConfig = c.c.e.f0.g_2.b();
    // Passed into the settings builder, which is then applied to the remote-config instance.
    long cacheExpiration = 40000L;
    c.c.e.f0.h_2.b_2 configBuilder = new c.c.e.f0.h_2.b_2();
    configBuilder.b = cacheExpiration;
    c.c.e.f0.h_2 configSettings = new c.c.e.f0.h_2(configBuilder, null);
    c.c.e.f0.g_2 settingsConfig = remoteConfig;
    ij.q(settingsConfig.b, new c.c.e.f0.e_2(settingsConfig, configSettings));
    Map<String, Object> defaultConfigMap;
    // These defaults give every key a value before any fetch finishes. Later reads in onCreate,
    // such as ei and pld, fall back to them when nothing has been fetched.
    defaultConfigMap = new HashMap<>();
    defaultConfigMap.put("ac", true);
    defaultConfigMap.put("ndb", 6);
    defaultConfigMap.put("bw", 74);
    defaultConfigMap.put("fbw", 749);
    defaultConfigMap.put("cut", 20000);
    defaultConfigMap.put("ei", 750);
    defaultConfigMap.put("fei", 4);
    defaultConfigMap.put("mp", 500000);
    defaultConfigMap.put("mds", 900000);
    defaultConfigMap.put("iq", 75);
    defaultConfigMap.put("bid", "ca-app-pub-0000000000000000/0000000000");
    defaultConfigMap.put("iid", "ca-app-pub-0000000000000000/1111111111");
    defaultConfigMap.put("bcpm", 15);
    defaultConfigMap.put("icpm", 200);
    defaultConfigMap.put("to", 14);
    defaultConfigMap.put("pi", 7);
    defaultConfigMap.put("ncto", 5000);
    defaultConfigMap.put("ci", 120);
    defaultConfigMap.put("mv", 25L);
    defaultConfigMap.put("mXv", 33L);
    defaultConfigMap.put("pld", 3000);
    defaultConfigMap.put("pto", 10000);
    defaultConfigMap.put("hb", false);
    defaultConfigMap.put("hi", true);
    defaultConfigMap.put("afr", 0.0);
    defaultConfigMap.put("s_ei", 750);
    defaultConfigMap.put("s_fei", 3);
    defaultConfigMap.put("s_bw", 98);
    defaultConfigMap.put("s_fbw", 998);
    defaultConfigMap.put("s_cut", 30000);
    defaultConfigMap.put("s_mp", 500000);
    defaultConfigMap.put("dsc", false);
    defaultConfigMap.put("s_iq", 75);
    defaultConfigMap.put("support", "support@appmaker.example");
    defaultConfigMap.put("billing", "billing@appmaker.example");
    defaultConfigMap.put("pckg", "com.jallelio.drawportal");
    defaultConfigMap.put("src", "com.android.vending");
    defaultConfigMap.put("dispur", false);
    defaultConfigMap.put("discon", false);
    // the defaults are stored as strings
    Map<String, String> stringDefaults = new HashMap<>();
    // Every default is turned into text: byte arrays are decoded with the platform default charset
    // and all other values use toString. So true becomes "true", 6 becomes "6", 25L becomes "25"
    // and 0.0 becomes "0.0".
    for (Map.Entry<String, Object> entry : defaultConfigMap.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof byte[]) {
        stringDefaults.put(entry.getKey(), new String((byte[]) value));
        continue;
      }
      stringDefaults.put(entry.getKey(), value.toString());
    }
    c.c.b.b.m.g_2 setDefaultsTask;
    // The labelled block lets the JSONException handler leave early with break, so setDefaultsTask
    // is assigned on both paths before the listeners are attached.
    setDefaults: {
      c.c.e.f0.n.f_2 defaultsContainer;
      try {
        c.c.e.f0.n.f_2.b_2 containerBuilder = c.c.e.f0.n.f_2.b();
        containerBuilder.a = new JSONObject(stringDefaults);
        defaultsContainer = new c.c.e.f0.n.f_2(containerBuilder.a, containerBuilder.b, containerBuilder.c_4, containerBuilder.d);
      } catch (JSONException e) {
        // On this path the defaults container is never built, and setDefaultsTask comes from
        // ij.H0(null) instead.
        Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
        setDefaultsTask = ij.H0(null);
        break setDefaults;
      }
      setDefaultsTask = remoteConfig.e.e(defaultsContainer).q(c.c.e.f0.f_2.a);
    }
    // Both listeners are attached to the same task and hold this activity.
    d0 defaultsTask = (d0) setDefaultsTask;
    SetDefaultsFailureListener setDefaultsListener = new SetDefaultsFailureListener(this);
    defaultsTask.e(c.c.b.b.m.i.a, setDefaultsListener);
    DefaultsSuccessListener defaultsSuccessListener = new DefaultsSuccessListener(this);
    defaultsTask.g(c.c.b.b.m.i.a, defaultsSuccessListener);
    // fetch and activate the remote values
    c.c.e.f0.g_2 fetchConfig = remoteConfig;
    c.c.e.f0.n.k fetchHandler = fetchConfig.f;
    // Read from stored settings under minimum_fetch_interval_in_seconds, falling back to a class
    // constant. It is captured by the lambda, so the fetch step uses the value read at this
    // moment.
    long minFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", c.c.e.f0.n.k.j);
    // The fetch is chained onto an earlier task and followed by more continuation steps;
    // FetchCompleteListener receives this activity once the whole chain completes.
    c.c.b.b.m.g_2 fetchTask = fetchHandler.f.b()
        .k(fetchHandler.c_4, task -> c.c.e.f0.n.k.b(fetchHandler, minFetchInterval, task))
        .q(c.c.e.f0.d_2.a)
        .r(fetchConfig.b, new c.c.e.f0.b_2(fetchConfig));
    ((d0) fetchTask).c(c.c.b.b.m.i.a, new FetchCompleteListener(this));

    // requestWindowFeature must come before setContentView, since requesting a feature after the
    // content is set throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_main);
    // check for original orientation
    hasFlagB = findViewById(R.id.colorscroll) instanceof HorizontalScrollView;

    logger.a.d("orientationHorz", Boolean.toString(hasFlagB));
    // the exit button starts hidden
    View exitButton = findViewById(R.id.exit);
    exitButton.setVisibility(View.GONE);
    // An anonymous class forwards the click to the static runExitTutorial with the outer activity.
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.runExitTutorial(MainActivity.this);
      }
    });

    // Example: an ei of 300 is raised to 500, while the default 750 is kept unchanged.
    eventInterval = remoteConfig.c("ei");
    if (eventInterval < 500)
    {
      eventInterval = 500;
    }

    // Same floor rule: the default 3000 sits exactly on the floor, and a value such as 1000 is
    // raised to 3000.
    pldInterval = remoteConfig.c("pld");
    if (pldInterval < 3000)
    {
      pldInterval = 3000;
    }

    logger.a.d("mPLD", Long.toString(pldInterval));
    logger.a.d("mEI", Long.toString(eventInterval));

    canvasView = findViewById(R.id.maincanvas);
    // Registers this activity as the canvas's callback receiver before any control below is wired
    // to act on the canvas.
    canvasView.setMainCallbacks(this);
    ImageView curColor = findViewById(R.id.curcolor);
    // The current-colour badge starts with the canvas's brush bitmap, so it matches the active
    // brush from the first frame.
    curColor.setImageBitmap(canvasView.getBrushBitmap());

    // Built here, before the restore branch, because that branch writes saved fields straight into
    // firebaseService; attach links it to this activity and the canvas.
    firebaseService = new AccountManager(remoteConfig, this);
    firebaseService.attach(this, canvasView);

    logger.c("Main - InitBrushPalette");
    SeekBar pb = findViewById(R.id.brushsize);
    pb.setOnSeekBarChangeListener(new BrushSizeListener(this));

    logger.c("Main - InitColorPalette");
    LinearLayout colorPalette = findViewById(R.id.colorpalette);
    // Each existing palette child gets its own ColorBadgeClickListener instance holding this
    // activity.
    int counter = colorPalette.getChildCount();
    View curColorSelected = findViewById(R.id.curcolor);
    curColorSelected.setVisibility(View.VISIBLE);
    SeekBar as = findViewById(R.id.alphachannel);
    as.setOnSeekBarChangeListener(new AlphaSeekListener(this));
    // the blur mask controls which filter is used to draw with
    SeekBar bs = findViewById(R.id.blurmask);
    bs.setOnSeekBarChangeListener(new ColorSeekListener(this));
    curColorSelected.setOnClickListener(new CurColorClickListener(this));
    for (int i = 0; i < counter; i++) {
      View curBadge = colorPalette.getChildAt(i);
      // initialize them with onclick to update the main color
      curBadge.setOnClickListener(new ColorBadgeClickListener(this));
    }

    logger.c("Main - InitToolPalette");

    logger.c("Main - LoadToolPacks");
    // Packs are added in this order, and their icons are merged into colorIdsByIndex in the same
    // order.
    toolPacks = new ArrayList<>(5);
    toolPacks.add(new FloraPack());
    toolPacks.add(new ClipartPack());
    toolPacks.add(new PartyPack());
    toolPacks.add(new SkyPack());
    toolPacks.add(new PostcardPack());
    toolPacks.add(new MagicFingersPack());

    logger.c("Main - LoadToolIcons");
    // default tool icons, then the icons of every tool pack
    colorIdsByIndex = new HashMap<Integer, Integer>();
    colorIdsByIndex.put(R.id.snails, R.drawable.snailicon);
    colorIdsByIndex.put(R.id.gradient, R.drawable.gradienticon);
    colorIdsByIndex.put(R.id.rainbow, R.drawable.rainbow);
    colorIdsByIndex.put(R.id.paintroller, R.drawable.rollericon);
    colorIdsByIndex.put(R.id.fillbucket, R.drawable.bucketicon);
    colorIdsByIndex.put(R.id.multibrush, R.drawable.multibrush);
    colorIdsByIndex.put(R.id.pencil, R.drawable.pencil);
    colorIdsByIndex.put(R.id.eraser, R.drawable.eraser);
    colorIdsByIndex.put(R.id.brush, R.drawable.airbrush);
    colorIdsByIndex.put(R.id.spraycan, R.drawable.spraycan);
    colorIdsByIndex.put(R.id.paintdrop, R.drawable.inkdrop);
    colorIdsByIndex.put(R.id.hand, R.drawable.hand);
    // putAll overwrites equal keys. If a pack maps a view id that already has an icon, from the
    // defaults or an earlier pack, the later pack's drawable wins.
    for (SessionState theToolPack : toolPacks) {
      colorIdsByIndex.putAll(theToolPack.cache);
    }
    hideToolViews();

    LinearLayout toolPalette = findViewById(R.id.toolpalette);
    int childcounter = toolPalette.getChildCount();
    View control;
    control = findViewById(R.id.pausetools);
    control.setOnClickListener(new PauseToggleListener(this));
    // Every child of the tool palette gets a separate listener instance holding this activity.
    for (int i = 0; i < childcounter; i++) {
      View curCtrl = toolPalette.getChildAt(i);
      // initialize them with onclick to change active tool
      curCtrl.setOnClickListener(new ViewIdClickListener(this));
    }

    ImageView curTool = findViewById(R.id.curtool);
    curTool.setOnClickListener(new ToolClickListener(this));
    // undo and recycle bin
    control = findViewById(R.id.undo);
    control.setOnClickListener(new CanvasClickListener(this));
    control = findViewById(R.id.recycle);
    control.setOnClickListener(new ClearClickListener(this));

    logger.c("Main - InitMenu");
    showAndHide(R.id.menu, R.id.menuscroll);
    control = findViewById(R.id.menu);
    control.setOnClickListener(new MenuClickListener(this));

    // findViewById returns null for an id absent from the inflated layout, so each
    // setOnClickListener here depends on these ids existing in every layout variant.
    control = findViewById(R.id.purchase);
    control.setOnClickListener(new PurchaseClickListener(this));

    control = findViewById(R.id.settings);
    control.setOnClickListener(new SettingsClickListener(this));

    control = findViewById(R.id.mailbox);
    control.setOnClickListener(new ResetClickListener(this));

    control = findViewById(R.id.about);
    control.setOnClickListener(new AboutClickListener(this));

    control = findViewById(R.id.share);
    control.setOnClickListener(new ShareClickListener(this));

    control = findViewById(R.id.newcanvas);
    control.setOnClickListener(new SizeClickListener(this));

    control = findViewById(R.id.openfile);
    control.setOnClickListener(new ModeClickListener(this));

    control = findViewById(R.id.savefile);
    control.setOnClickListener(new SaveFileClickListener(this));

    control = findViewById(R.id.connect);
    control.setOnClickListener(new LoginCheckClickListener(this));

    control = findViewById(R.id.signin);
    control.setOnClickListener(new SignInClickListener(this));

    control = findViewById(R.id.babymode);
    control.setOnClickListener(new BabyModeListener(this));

    logger.c("Main - InitLayerMenu");
    // layer visibility and selection handling
    ImageView curLayer = findViewById(R.id.curlayer);
    curLayer.setOnClickListener(new ShowLayersClickListener(this));
    // The top-layer and bottom-layer views each get the listener class shown here. Their pairing
    // is by view id only, as with the menu entries.
    ImageView toLayer = findViewById(R.id.toplayer);
    toLayer.setOnClickListener(new SelectTopLayerClickListener(this));
    ImageView boLayer = findViewById(R.id.bottomlayer);
    boLayer.setOnClickListener(new SelectBottomLayerClickListener(this));
    ImageView aLayer = findViewById(R.id.alphablend);
    aLayer.setOnClickListener(new AlphaBlendClickListener(this));
    ImageView layersButton = findViewById(R.id.complayers);
    layersButton.setOnClickListener(new FlattenClickListener(this));

    logger.c("Main - InitChat");
    ImageView chatbtn = findViewById(R.id.chatbtn);
    // Only a chat button without a background drawable gets the blue chat image; one with a
    // background keeps its layout image.
    if (chatbtn.getBackground() == null) {
      chatbtn.setImageResource(R.drawable.chatblue);
    }

    chatbtn.setOnClickListener(new ToggleClickListener(this));

    // The text watcher and the editor-action listener both hold this activity, so typing and the
    // keyboard action on the chat box report to the same place.
    EditText editText = (EditText) findViewById(R.id.edittext_chatbox);
    editText.addTextChangedListener(new ChatTextWatcher(this));
    editText.setOnEditorActionListener(new ChatSendListener(this));

    // Applies stored display settings with these defaults when unset: recycle bin shown, tool tips
    // enabled, Lefty false. The palette setting and user id come from canvasPrefs helpers.
    applySettings(canvasPrefs.prefs.getBoolean("ShowRecycleBin", true),
        canvasPrefs.isAnalyticsEnabled(),
        canvasPrefs.prefs.getBoolean("EnableToolTips", true),
        canvasPrefs.isCrashReportingEnabled(),
        canvasPrefs.prefs.getBoolean("Lefty", false)
    );
    // Records which branch ran, so resetInstruments below runs only when nothing was restored.
    boolean freshLaunch;
    if (savedInstanceState != null) {
      logger.c("Main - onCreate - restoring state");

      // The canvas is restored first, then the tool, brush size and colour index. Each key must
      // match the key used when the state was saved.
      canvasView.restoreState(savedInstanceState);
      selectTool(savedInstanceState.getInt("CurToolID"), false);
      int brushSize = savedInstanceState.getInt("CurBrushSize");
      setBrushSize(brushSize, false);
      colorIndex = savedInstanceState.getInt("CurColorIndex");
      logger.a.d("MainCurColorIndex", Integer.toString(colorIndex));
      LinearLayout colorpalette = findViewById(R.id.colorpalette);
      ImageView curbadge = (ImageView) colorpalette.getChildAt(colorIndex);
      curbadge.getId();

      showAndHide(R.id.curcolor, R.id.colorscroll);

      toolPacks = savedInstanceState.getParcelableArrayList("ToolPacks");
      // Bundle returns false, 0 or null for an absent key, so a renamed key resets its field
      // without any error.
      babyMode = savedInstanceState.getBoolean("BabyMode");
      connected = savedInstanceState.getBoolean("IsSocketSession");
      curFile = savedInstanceState.getString("CurFile");
      deleteFileName = savedInstanceState.getString("DeleteFileName");
      allowPrompt = savedInstanceState.getBoolean("CurFileMyOnTop");
      allowDownload = savedInstanceState.getBoolean("CurFileRemoveAlpha");
      showedUpdate = savedInstanceState.getBoolean("ShowedUpdate");
      showedUpdateFlow = savedInstanceState.getBoolean("ShowedUpdateFlow");
      checkWarning = savedInstanceState.getBoolean("CheckWarning");
      logsSent = savedInstanceState.getBoolean("LogsSent");
      autoSave = savedInstanceState.getBoolean("DisPur");
      invitesDisabled = savedInstanceState.getBoolean("DisCon");
      setDialogFlow(savedInstanceState.getInt("DialogFlow"));
      canvasWidth = savedInstanceState.getInt("CurW");
      canvasHeight = savedInstanceState.getInt("CurH");
      showTutorial = savedInstanceState.getBoolean("ShowTutorial");
      gotFcmMessage = savedInstanceState.getBoolean("gotFCMmsg");
      imageLoaded = savedInstanceState.getBoolean("showedAC");
      dialogShown = savedInstanceState.getBoolean("gotdynalink");
      pendingInvite = savedInstanceState.getBoolean("pendinginvite");
      showedFirstInvite = savedInstanceState.getBoolean("showedfirstinvite");
      showNotify = savedInstanceState.getBoolean("ShowNotify");
      lastInvite = savedInstanceState.getString("LastInvite");
      nudgedAccount = savedInstanceState.getBoolean("NudgedAccount");
      lastContactUid = savedInstanceState.getString("LastContactUID");
      lastContactName = savedInstanceState.getString("LastContactName");
      configLoaded = savedInstanceState.getBoolean("tipson");
      String newFriendName = savedInstanceState.getString("newfriendname");
      String newFriendUid = savedInstanceState.getString("newfrienduid");
      // Example: a saved name with an empty uid builds no contact, leaving selectedContact null on
      // this new instance.
      if (!(newFriendName == null || newFriendName.isEmpty() || newFriendUid == null || newFriendUid.isEmpty())) {
        selectedContact = new ContactList.Contact(newFriendName, newFriendUid);
      }

      // Null when no chat was saved, in which case no adapter is built or attached.
      chatAdapter = savedInstanceState.getParcelable("DPChat");
      // the list adapter is not parcelled, so rebuild it
      if (chatAdapter != null) {
        // The inner ChatAdapter is bound to this activity as context and to the restored message list.
        chatAdapter.adapter = chatAdapter.new ChatAdapter(this, chatAdapter.messages);
      }

      ListView lv = findViewById(R.id.chatlist);
      if (chatAdapter != null) {
        // If a chat was restored but the layout has no chatlist view, onCreate throws instead of
        // continuing without showing the messages.
        if (lv == null) {
          throw new IllegalArgumentException("Chat SetAdapter - view is null");
        }
        lv.setAdapter(chatAdapter.adapter);
      }

      hideToolPanels();
      // restore the saved layer buffers
      if (canvasView.canvasCreated) {
        try {
          // Buffers.fil is read from app-private storage and deleted only after a successful read,
          // so a later recreation will not load the same layers again. On IOException the file
          // stays, an error is shown, and the exception is logged.
          try (FileInputStream fis = openFileInput("Buffers.fil")) {
            canvasView.readBuffers(fis);
          }
          deleteFile("Buffers.fil");
        } catch (IOException e) {
          showErrorMessage("Couldn't restore buffers!");
          logger.c("Couldn't restore buffers! " + e);
          logger.d(new Utils.BufferRestoreException(
              "Main - Couldn't restore buffers! " + e.getMessage()));

        }
      } else {
        // When the canvas was not created, no buffer read is attempted; the case is only logged.
        logger.c("Main - OnCreate - canvascreated false");
        Log.e("MAIN", "OnCreate - canvascreated false");
      }

      // now read in the state of the firebase service
      AccountManager dps = firebaseService;
      dps.logger.c("CFS - ReadState");
      dps.drawInDisplay = savedInstanceState.getLong("FirebaseInDisplay");
      dps.setState(savedInstanceState.getInt("FirebaseState"));
      dps.session = (SessionInfo) savedInstanceState.getParcelable("FirebaseUser");
      dps.hostStatus = savedInstanceState.getBoolean("FirebaseHostStatus");
      dps.minutes = savedInstanceState.getDouble("FirebaseMin");
      dps.realtimeBytes.set(savedInstanceState.getLong("FirebaseRT"));
      dps.storeBytes.set(savedInstanceState.getLong("FirebaseFS"));
      dps.setPartnerShard(savedInstanceState.getString("PartnerShard"));
      dps.shard = savedInstanceState.getString("MyShard");
      dps.ping = savedInstanceState.getLong("FirebasePing");
      dps.lastEvent.set(savedInstanceState.getLong("FirebaseLastEvent"));
      dps.setUserId(savedInstanceState.getString("FirebaseUserUID"));
      dps.dataFlag.set(savedInstanceState.getBoolean("FirebaseDataFlag"));
      dps.freshSignin = savedInstanceState.getBoolean("FirebaseFreshSignin");
      dps.fsKey.set(savedInstanceState.getLong("FirebaseFSKey"));
      dps.msgKey = savedInstanceState.getInt("FirebaseMsgKey");
      dps.pingValue = savedInstanceState.getInt("FirebasePingValue");
      dps.metrics = (FBMetrics) savedInstanceState.getParcelable("FirebaseMetrics");
      dps.msgUid = savedInstanceState.getString("FirebaseMsgUid");
      dps.prMsg = savedInstanceState.getLong("FirebasePrMsg");
      dps.remoteConfig = (RemoteConfig) savedInstanceState.getParcelable("FirebaseConfig");
      // Listeners restart only when both a user object and a uid were restored. The session is
      // marked inactive first, then the user, contact and message listeners always restart.
      if (dps.session != null && dps.userId != null) {
        dps.logger.c("ReadState - reload user: " + dps.userId);
        dps.setSessionActive(false);
        dps.listenForUser();
        dps.listenForContacts();
        dps.listenForMessages();
        SessionInfo.PresenceInfo info = dps.session.presence;
        // A connected partner gets its partner, drawing, chat, ping and presence listeners back,
        // and the drawing number and canvas size are sent again when a host is attached. A partner
        // that is not connected goes back to waiting for a connection.
        if (info != null) {
          if (info.isconnected()) {
            dps.logger.c("ReadState - re-connect: " + dps.session.presence.uid);
            dps.logger.a.d("CFSpartnerconnstat", dps.session.presence.connstat);
            dps.logger.a.d("CFSpartneractive", Boolean.toString(dps.session.presence.isactive));

            dps.listenForPartner();
            dps.listenForDrawing();
            dps.listenForChat();
            dps.startPing();
            dps.listenForPresence();

            DrawingHost host = dps.drawingHost;
            if (host != null) {
              // The casts rely on the drawing host being the CanvasView passed to attach earlier.
              dps.sendDrawingInfo(host.getDrawingNum(), ((CanvasView) dps.drawingHost).getFrontWidth(),
                  ((CanvasView) dps.drawingHost).getFrontHeight());
            }
          } else {
            dps.logger.c("ReadState - awaiting connection from: " + dps.session.presence.uid);
            dps.listenForPartner();
          }
        }
      }
      freshLaunch = false;
    } else {
      // no saved state, this is a new launch
      catchDynaLink(getIntent());
      handleEmailSignInLink(getIntent());
      checkFcmMessage(getIntent());
      // track the number of launches
      long launchCount = canvasPrefs.getLaunchCounter() + 1L;
      SharedPreferences settings = canvasPrefs.prefs;
      SharedPreferences.Editor editor = settings.edit();
      editor.putLong("LaunchCounter", launchCount);
      editor.commit();
      analytics.a.i(null, "launchcnt", String.valueOf(launchCount), false);
      logger.a.d("Alaunchcnt", Long.toString(launchCount));
      Bundle bundle = new Bundle();
      bundle.putLong("launch_cnt", launchCount);
      analytics.a("event_launch", bundle);
      freshLaunch = true;
    }

    // resyncing of layer visibility buttons
    boolean alphaBlend;
    // The flag is read while holding canvasView.viewLock, giving one consistent read of the
    // portal.
    synchronized (canvasView.viewLock) {
      alphaBlend = canvasView.portal.screenReady;
    }
    // Exactly one layer button is highlighted and copied into curlayer. Alpha blend takes
    // precedence over top or bottom; with alpha blend on and my layer on top, alphablend is still
    // the one shown.
    if (alphaBlend) {
      copyImageView(R.id.alphablend, R.id.curlayer);
      View aBlend = findViewById(R.id.alphablend);
      aBlend.setBackgroundResource(R.drawable.toolselectback);
    } else if (canvasView.isMyLayerOnTop()) {     // the top layer is my layer
      copyImageView(R.id.toplayer, R.id.curlayer);
      View toPlay = findViewById(R.id.toplayer);
      toPlay.setBackgroundResource(R.drawable.toolselectback);
    } else {     // the bottom layer is my layer
      copyImageView(R.id.bottomlayer, R.id.curlayer);
      View botPlay = findViewById(R.id.bottomlayer);
      botPlay.setBackgroundResource(R.drawable.toolselectback);
    }

    // create the firebase auth listener
    AccountManager dps = firebaseService;
    dps.logger.c("CFS - CreateAuthStateListener");
    // Created on every onCreate, after any restore, so the listener exists on both the fresh and
    // the restored path.
    dps.authStateListener = new AuthStateListener(dps);

    if (freshLaunch) {
      // Only on a fresh launch, so tool, brush and colour values restored from the bundle are not
      // overwritten.
      resetInstruments();
    }

    updateBabyMode();
    soundPlayer = new SoundPlayer(this);
    // Chat views are hidden and chatOpen cleared on every creation, including after a restore, so
    // chat always starts closed.
    View chatbox = findViewById(R.id.edittext_chatbox);
    chatbox.setVisibility(View.GONE);
    View chatlist = findViewById(R.id.chatlist);
    chatlist.setVisibility(View.GONE);
    chatOpen = false;
    updatePauseButton();
    hideLockedViews();

    // create the app update manager once
    c.c.b.d.a.a.w updateComponent;
    // The component lives in a static field, checked and set under a class lock. It is built at
    // most once per process, and later activity instances reuse it.
    synchronized (ij.class) {
      if (ij.b_4 == null) {
        Context applicationContext = getApplicationContext();
        // The application context is preferred so the cached component does not keep this activity
        // alive; this is used only when that context is null.
        c.c.b.d.a.a.h_2 contextModule = new c.c.b.d.a.a.h_2(applicationContext == null ? this : applicationContext);
        ij.c1(contextModule, c.c.b.d.a.a.h_2.class);
        ij.b_4 = new c.c.b.d.a.a.w(contextModule);
      }
      updateComponent = ij.b_4;
    }
    appUpdateManager = updateComponent.f.a();
    // listener for a downloaded update
    updateListener = new c.c.b.d.a.d.b_2() {
      @Override
      public void a(Object o) {
        // Acts only when field a equals 11. It unregisters itself and clears updateListener so
        // it runs once, and shows the dialog only if no update dialog was shown yet. showedUpdate
        // ends up true either way.
        if (((c.c.b.d.a.d.c_2) o).a == 11) {
          logger.c("Main - Update downloaded.");
          appUpdateManager.e(updateListener);
          updateListener = null;
          if (!showedUpdate) {
            showDialog(
                getString(R.string.main_27),
                getString(R.string.main_30),
                9
            );
          }
          showedUpdate = true;
        }
      }
    };

    c.c.b.d.a.i.p<c.c.b.d.a.a.a_2> appUpdateInfoTask = appUpdateManager.b();
    c.c.b.d.a.i.c_2 appUpdateListener = new c.c.b.d.a.i.c_2() {
      @Override
      public void b(Object o) {
        c.c.b.d.a.a.a_2 updateInfo = (c.c.b.d.a.a.a_2) o;
        // The latest update info is stored on every callback, before either case is checked.
        appUpdateInfo = updateInfo;
        c.c.b.d.a.a.u updateState = (c.c.b.d.a.a.u) updateInfo;

        // When field d equals 11, the dialog appears only while the activity is resumed and no
        // update dialog has been shown. Otherwise, field c_4 equal to 2 leads to the flow launch
        // below with request code 666.
        if (updateState.d == 11) {
          if (isResumed && !showedUpdate) {
            showedUpdate = true;
            logger.c("Main - Update downloaded.");
            showDialog(
                getString(R.string.main_27),
                getString(R.string.main_28),
                9
            );
          }
        } else if (updateState.c_4 == 2) {
          // an update is available, launch the update flow once
          if (!showedUpdateFlow) {
            try {
              // showedUpdateFlow is set only when the launch call returns true, so a failed launch
              // is tried again on a later check.
              if (!appUpdateManager.d(
                  updateInfo,
                  0,
                  MainActivity.this,
                  666)) {
                Log.e("MAIN", "Update flow failed to launch.");
                logger.d(new Utils.UpdateException("Update flow failed to launch."));
              } else {
                showedUpdateFlow = true;
              }
            } catch (IntentSender.SendIntentException e) {
              // The exception is rewrapped with its message before being passed to the logger.
              logger.d(new IntentSender.SendIntentException(
                  "Update flow exception. " + e.getMessage()));
            }
          }
        }
      }
    };
    appUpdateInfoTask.c(c.c.b.d.a.i.d_2.a, appUpdateListener);
    // submit to firebase Analytics
    String packageName = getPackageName();
    if (packageName == null) {
      packageName = "null";
    }
    // getInstallerPackageName returns null when no installer is recorded. Null package and
    // installer values are replaced with the text null, so analytics always gets a value.
    String src = getPackageManager().getInstallerPackageName(getPackageName());
    if (src == null) {
      src = "null";
    }
    logger.a.d("Apack", packageName);
    logger.a.d("Asrc", src);
    analytics.a.i(null, "pack", packageName, false);
    analytics.a.i(null, "src", src, false);

    // Null and empty country codes become null and empty as text, so the two cases stay distinct
    // in the logs and analytics.
    countryCode = ij.S0(this);
    if (countryCode == null) {
      countryCode = "null";
    }
    else if (countryCode.isEmpty()) {
      countryCode = "empty";
    }
    logger.a.d("ccode", countryCode);
    analytics.a.i(null, "ccode", countryCode, false);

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
        view.animationRunnable.release();
        view.animationRunnable = null;
        // All three canvas locks are held, viewLock and tools in the same order onPause and
        // onResume take them, so no other holder of these locks can touch the bitmaps while they
        // are recycled and set to null.
        synchronized (view.viewLock) {
            synchronized (view.tools) {
                synchronized (view.bufferLock) {
                    if (view.frontBitmap != null) {
                        view.frontBitmap.recycle();
                    }
                    view.frontBitmap = null;
                    view.frontCanvas = null;
                    if (view.backBitmap != null) {
                        view.backBitmap.recycle();
                    }
                    view.backBitmap = null;
                    view.backCanvas = null;
                    if (view.inetBitmap != null) {
                        view.inetBitmap.recycle();
                    }
                    view.inetBitmap = null;
                    view.inetCanvas = null;
                    // Clears the portal's draw objects so it keeps no references to the recycled
                    // bitmaps.
                    view.portal.setDrawObjects(null, null, null);
                }
            }
        }
        canvasView.setMainCallbacks(null);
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
        view.animationRunnable.pause();
        synchronized (view.viewLock) {
            synchronized (view.tools) {
                for (DrawTool2 tool : view.tools) {
                    tool.release();
                }
            }
        }
        soundPlayer.releaseAll();
        // Pause the firebase service.
        firebaseService.logger.c("CFS - Pause");
        firebaseService.resumed = false;
        // Session length in minutes since onResume set resumeTime: for example 90,000 ms gives
        // 90000 / 1000 / 60 = 1.5 before minuteRounder is applied.
        final float minSb = (float) AccountManager.roundMinutes(
                (System.currentTimeMillis() - firebaseService.resumeTime) / 1000.0F / 60.0F);
        firebaseService.logger.a.d("CFSmMin", Float.toString(minSb));
        final ServiceCallbacks service = firebaseService.callbacks;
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
                firebaseService.callbacks.saveMetrics(firebaseService.metrics, firebaseService.userId, false);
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
        // active is cleared before the entries detach, and the registry handler's pending tasks are
        // dropped so no periodic task fires while paused.
        listeners.active = false;
        listeners.handler.removeCallbacksAndMessages(null);
        for (ListenerRegistry.BaseListener entry : listeners.listeners.values()) {
            entry.detach();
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
                    onDrawing(true);
                    break;
            }
        } else {
            logger.a.d("diskpermission", Boolean.toString(false));
            showAppMessage(getString(R.string.main_37));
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
        view.animationRunnable.resume();
        synchronized (view.viewLock) {
            synchronized (view.tools) {
                for (DrawTool2 tool : view.tools) {
                    tool.attachContext(this);
                }
                // currentToolIndex is bounds-checked because the tool list can be empty or smaller
                // than the stored index.
                if (view.tools.size() > 0 && view.currentToolIndex < view.tools.size() && view.currentToolIndex >= 0) {
                    view.tools.get(view.currentToolIndex).setActive(true);
                }
            }
        }
        // Resume the firebase service.
        firebaseService.logger.c("CFS - Resume");
        // A user object without authentication is only logged as an error; resume still goes on.
        if (firebaseService.session != null && !firebaseService.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "CFS - Resume - WEIRD auth state.");
            firebaseService.logger.d(new Utils.AuthMissingException("CFSResume - mUser present but no auth."));
        }
        // An authenticated user whose record isn't loaded yet is loaded again, since the earlier
        // load may not have finished before a pause.
        if (firebaseService.isLoggedIn() && !firebaseService.dataLoaded && firebaseService.userId != null) {
            firebaseService.loadData();
        }
        // Restart listeners, honouring the time left on periodic ones.
        final ListenerRegistry listeners = firebaseService.listeners;
        listeners.logger.c("Listeners - Start");
        for (ListenerRegistry.BaseListener entry : listeners.listeners.values()) {
            // A periodic entry that isn't active picks up its remaining time instead of
            // restarting. Example: interval 60,000 ms, last run 45,000 ms ago, so the task is
            // posted with a 15,000 ms delay and the entry started. If the interval has fully
            // passed, the task is posted at once and start() is skipped for that entry.
            if (entry.getTimeout() > 0L && !entry.isAttached()) {
                final long elapsed = System.currentTimeMillis() - entry.getTimestamp();
                if (elapsed >= entry.getTimeout()) {
                    listeners.handler.post(entry.getCallback());
                    continue;
                }
                listeners.logger.c(entry.getName() + " has " + (entry.getTimeout() - elapsed) + " ms left");
                listeners.handler.postDelayed(entry.getCallback(), entry.getTimeout() - elapsed);
                entry.attach();
                continue;
            }
            entry.attach();
        }
        // active is set only after every entry has been restarted.
        listeners.active = true;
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
            final FirebaseAuth.AuthStateListener listener = firebaseService.authStateListener;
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
        if (firebaseService.isLoggedIn()) {
            refreshSubscriptionUi();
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
                        FragmentManager fm = getSupportFragmentManager();
                        // The fragment tag check stops a second crash report dialog from being
                        // added while one is already shown.
                        if (fm.findFragmentByTag("crashreport") == null) {
                            CrashReportDialog dialog = new CrashReportDialog();
                            Bundle args = new Bundle();
                            args.putString("title", "Crash report");
                            dialog.setArguments(args);
                            dialog.show(fm, "crashreport");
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
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("showtutorial") != null) {
                return;
            }
            final String message = getString(R.string.tutorial_label);
            TutorialDialog dialog = new TutorialDialog();
            Bundle args = new Bundle();
            args.putString("title", "Show Tutorial");
            args.putString("message", message);
            dialog.setArguments(args);
            dialog.show(fm, "showtutorial");
        } else {
            if(tutorialIterator != null && tutorialIterator.hasNext()){
                // Each tutorial step runs one second after resume, and the exit view stays visible
                // while steps remain.
                showView(MainActivity.this, R.id.exit);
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

    /**
     * Persists state in three groups: the canvas pixel buffers go to a private file, then the
     * canvas view state, then AccountManager state and this activity's own fields go into the
     * Bundle. The superclass is called only after every custom key is in place.
     */
    @Override
    public void onSaveInstanceState(Bundle savedBundle) {

        logger.c("Main - onSaveInstanceState");
        // Mode 0 is Context.MODE_PRIVATE, so each save replaces Buffers.fil instead of
        // appending to it.
        try (FileOutputStream stream = openFileOutput("Buffers.fil", 0)) {
            canvasView.writeBuffers(stream);
            stream.flush();
        } catch (IOException e) {
            Log.e("MAIN", "Failed to save buffers: " + e);
            logger.c("Main - Failed to save buffers: " + e);
            logger.d(new Utils.BufferRestoreException("Main - Failed to save buffers. " + e.getMessage()));
            // The catch does not return, so even when the buffers could not be written the Bundle
            // is still filled below; saveImage is called with the R.string.main_29 text.
            saveImage(getString(R.string.main_29), Gravity.CENTER, 1);
        }

        CanvasView view = canvasView;
        view.logger.c("CanvasView WriteStateToBundle");
        // The view's viewLock and then its tools are both held while reading, so the paint, portal,
        // tool list and counters form one snapshot with respect to any code that synchronizes on
        // either object.
        synchronized (view.viewLock) {
            synchronized (view.tools) {
                savedBundle.putParcelable("CanvasCurrentPaint", view.currentPaint);
                savedBundle.putParcelable("CanvasViewPortal", view.portal);
                savedBundle.putParcelableArrayList("CanvasToolList", view.tools);
                savedBundle.putInt("CanvasCurTool", view.currentToolIndex);
                savedBundle.putBoolean("CanvasCreated", view.canvasCreated);
                // Bitmap size is written only when canvasCreated is true, because backBitmap is
                // read only in that case; a reader must check CanvasCreated before expecting
                // CanvasWidth and CanvasHeight.
                if (view.canvasCreated) {
                    savedBundle.putInt("CanvasWidth", view.backBitmap.getWidth());
                    savedBundle.putInt("CanvasHeight", view.backBitmap.getHeight());
                }
                Point screenSize = view.portal.screenSize;
                savedBundle.putInt("OldScreenWidth", screenSize.x);
                savedBundle.putInt("OldScreenHeight", screenSize.y);
                // Atomic counters and flags are unwrapped with get(), so the Bundle holds their
                // current values, not the holder objects.
                savedBundle.putLong("DrawingNumber", view.drawingNum.get());
                savedBundle.putBoolean("ToolsPaused", view.animationRunnable.paused.get());
                savedBundle.putString("PartnerName", view.partnerOverlay.text);
            }
        }

        AccountManager service = firebaseService;
        service.logger.c("CFS - WriteState");
        // state, realtimeBytes, storeBytes, lastEvent, dataFlag and fsKey are atomics read through
        // get(), and session, metrics and remoteConfig go in as Parcelables, so
        // their types must implement Parcelable.
        savedBundle.putInt("FirebaseState", service.state.get());
        savedBundle.putParcelable("FirebaseUser", service.session);
        savedBundle.putBoolean("FirebaseHostStatus", service.hostStatus);
        savedBundle.putDouble("FirebaseMin", service.minutes);
        savedBundle.putLong("FirebaseRT", service.realtimeBytes.get());
        savedBundle.putLong("FirebaseFS", service.storeBytes.get());
        savedBundle.putString("PartnerShard", service.partnerShard);
        savedBundle.putString("MyShard", service.shard);
        savedBundle.putLong("FirebasePing", service.ping);
        savedBundle.putLong("FirebaseLastEvent", service.lastEvent.get());
        savedBundle.putString("FirebaseUserUID", service.userId);
        savedBundle.putBoolean("FirebaseDataFlag", service.dataFlag.get());
        savedBundle.putBoolean("FirebaseFreshSignin", service.freshSignin);
        savedBundle.putLong("FirebaseFSKey", service.fsKey.get());
        savedBundle.putInt("FirebaseMsgKey", service.msgKey);
        savedBundle.putInt("FirebasePingValue", service.pingValue);
        savedBundle.putLong("FirebaseInDisplay", service.drawInDisplay);
        savedBundle.putParcelable("FirebaseMetrics", service.metrics);
        savedBundle.putString("FirebaseMsgUid", service.msgUid);
        savedBundle.putLong("FirebasePrMsg", service.prMsg);
        savedBundle.putParcelable("FirebaseConfig", service.remoteConfig);

        savedBundle.putInt("CurToolID", curToolId);
        savedBundle.putInt("CurColorIndex", colorIndex);
        savedBundle.putInt("CurBrushSize", brushSize);

        savedBundle.putBoolean("IsSocketSession", connected);
        savedBundle.putParcelableArrayList("ToolPacks", toolPacks);

        savedBundle.putString("CurFile", curFile);
        // The two current-file flags are saved under CurFileMyOnTop and CurFileRemoveAlpha.
        savedBundle.putBoolean("CurFileMyOnTop", allowPrompt);
        savedBundle.putBoolean("CurFileRemoveAlpha", allowDownload);

        savedBundle.putBoolean("ShowedUpdate", showedUpdate);
        savedBundle.putBoolean("ShowedUpdateFlow", showedUpdateFlow);
        savedBundle.putBoolean("CheckWarning", checkWarning);
        savedBundle.putBoolean("LogsSent", logsSent);

        savedBundle.putBoolean("BabyMode", babyMode);

        savedBundle.putBoolean("DisCon", invitesDisabled);
        savedBundle.putBoolean("DisPur", autoSave);

        savedBundle.putInt("DialogFlow", dialogFlow);

        savedBundle.putInt("CurW", canvasWidth);
        savedBundle.putInt("CurH", canvasHeight);

        savedBundle.putBoolean("ShowTutorial", showTutorial);
        savedBundle.putBoolean("ShowNotify", showNotify);
        savedBundle.putBoolean("gotFCMmsg", gotFcmMessage);
        savedBundle.putBoolean("showedAC", imageLoaded);
        savedBundle.putBoolean("gotdynalink", dialogShown);
        savedBundle.putBoolean("pendinginvite", pendingInvite);

        savedBundle.putString("DeleteFileName", deleteFileName);
        savedBundle.putString("LastInvite", lastInvite);
        savedBundle.putBoolean("showedfirstinvite", showedFirstInvite);

        savedBundle.putBoolean("NudgedAccount", nudgedAccount);

        savedBundle.putString("LastContactName", lastContactName);
        savedBundle.putString("LastContactUID", lastContactUid);

        savedBundle.putBoolean("tipson", configLoaded);

        // The chosen contact is split into a name string and a uid string and written only when
        // one is selected, so missing keys mean no selection.
        if (selectedContact != null) {
            savedBundle.putString("newfriendname", selectedContact.getName());
            savedBundle.putString("newfrienduid", selectedContact.getUid());
        }

        // Alpha and blur are not kept in fields; their values come straight from the alphachannel
        // and blurmask SeekBars, so both views must exist in the inflated layout at save time.
        SeekBar alphaBar = (SeekBar) findViewById(R.id.alphachannel);
        int curAlpha = alphaBar.getProgress();
        savedBundle.putInt("CurAlpha", curAlpha);

        SeekBar blurBar;
        blurBar = (SeekBar) findViewById(R.id.blurmask);
        int curProgress = blurBar.getProgress();
        savedBundle.putInt("CurBlur", curProgress);

        // The chat adapter is stored as a Parcelable only once it exists, so DPChat may be absent
        // from the Bundle.
        if (chatAdapter != null) {
            savedBundle.putParcelable("DPChat", chatAdapter);
        }

        super.onSaveInstanceState(savedBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.c("Main - onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token makes removeCallbacksAndMessages drop every pending Runnable and message on
        // this handler, so delayed work posted earlier will not fire after the stop.
        handler.removeCallbacksAndMessages(null);
        logger.c("Main - onStop");
    }

    // asks for confirmation before deleting a drawing
    @Override
    public void onDelete(String filename) {
        logger.c("Main - DodeleteFile");
        // showDialog receives only a title, a message and code 10, so the file name has to be kept
        // in deleteFileName until the answer comes back.
        deleteFileName = filename;
        String title = getString(R.string.delete_drawing);
        String msg = getString(R.string.main_87);
        showDialog(title, msg, 10);
    }

    @Override
    public void onEmailInvite(String lastEmail) {

        // The email address is not used; finishing an email invite is forwarded to
        // onInvite(false).
        logger.c("Main - onFinishSendEmailInvite");
        onInvite(false);
    }

    public final void updateChatButton() {
        // chat button only while a network session runs and the brush panel is closed
        if (canvasView.isNetworkSession() && !brushPanelOpen) {
            showView(MainActivity.this, R.id.chatbtn);

        } else {
            hideView(R.id.chatbtn);
        }
    }

    @Override
    public void onDecline(String link) {
        AccountManager service = firebaseService;
        // Sends only when signed in and the link is non-null and non-empty, and otherwise drops
        // the decline without notice. The package name, both dpdecline tags and the user's name go
        // to sendNotification.
        if (service.isLoggedIn() && link != null && !link.isEmpty()) {
            service.sendNotification(link, service.activityRef.get().getPackageName(), "dpdecline", true,
                    "dpdecline2", true, service.getUserName(), true);
        }
    }

    @Override
    public void pauseSync() {
        autoSave = true;
    }

    public final void showInviteDialog() {
        logger.c("Main - ShowInviteDialog");

        // Starts the active backend before the dialog whenever either a socket connection or a
        // login exists; with neither, the dialog still opens without starting it.
        if (isSocketConnected() || isLoggedIn()) {
            getActiveBackend().start();
        }

        FragmentManager fm = getSupportFragmentManager();

        // filter if a dialog is already up
        if (fm.findFragmentByTag("invite") != null) {
            return;
        }

        // The same ContactList reference is passed to putSerializable, so ContactList must be
        // Serializable; last passes lastInvite, which may be null.
        ContactList contactListClone = contactList;
        String last = lastInvite;

        InviteDialog inviteDialog = new InviteDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", "Invite");
        bundle.putSerializable("contacts", contactListClone);
        bundle.putString("last", last);

        inviteDialog.setArguments(bundle);
        inviteDialog.show(fm, "invite");
    }

    @Override
    public void onContactDelete(String name) {
        logger.c("Main - onContactDelete");

        // Null or empty names are ignored and no confirm dialog appears; otherwise the name is
        // kept in contactToDelete and code 13 identifies this confirmation.
        if (name != null && !name.isEmpty()) {
            contactToDelete = name;
            String msg = getString(R.string.delete_contact, name);

            showDialog(getString(R.string.delete), msg, 13);
        }
    }

    /**
     * Opens the accept-invite dialog with the inviter's name, uid, shard and elapsed time as
     * arguments, and does nothing while an accept dialog is already up.
     */
    @Override
    public void showAcceptDialog(String inviteName, String inviteUid, String inviteShard,
                            long timeSpent) {

        FragmentManager fm = getSupportFragmentManager();

        // filter duplicate dialogs
        if (fm.findFragmentByTag("accept") != null) {
            return;
        }

        AcceptDialog acceptDialog = new AcceptDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", "Accept invite");
        bundle.putString("username", inviteName);
        bundle.putString("useruid", inviteUid);
        bundle.putString("usershard", inviteShard);
        // timeSpent is passed unchanged under timeelapsed, with no unit conversion here.
        bundle.putLong("timeelapsed", timeSpent);

        acceptDialog.setArguments(bundle);
        acceptDialog.show(fm, "accept");
    }

    /**
     * Signed-out users get an error dialog with code 12 and no mailbox. Signed-in users with at
     * least one contact first start a mail fetch. The fetch runs asynchronously, so the mailbox
     * opens before any mail arrives, and results reach the listeners attached to the query task.
     */
    public final void showMailboxDialog() {
        logger.c("Main - ShowMailboxDialog");

        String errMsg;
        String errTitle;
        boolean isLoggedIn = firebaseService.isLoggedIn();

        if (!isLoggedIn) {
            errMsg = getString(R.string.main_50);
            errTitle = getString(R.string.notloggedin);

            showDialog(errTitle, errMsg, 12);
            return;
        }

        // With a null or empty contact list no fetch starts and no downloading message appears,
        // but the mailbox dialog below still opens.
        if (contactList != null && contactList.getContacts().size() > 0) {
            String downloadMsg = getString(R.string.downloadingmail);
            saveImage(downloadMsg, Gravity.CENTER, 0);
            // The downloading message is shown on every call; only the query itself is held back
            // while fetchingMail is set.
            if (!fetchingMail) {
                fetchingMail = true;
                AccountManager service = firebaseService;
                service.logger.c("CFS - FSGetMail");
                // Login is checked again on the service. Because firebaseService already passed
                // the check above, this branch normally runs; the else path shows an error and
                // passes null to showDrawings.
                if (service.isLoggedIn()) {
                    // query the user's "drawings" collection with an IN filter over "1".."10"
                    ArrayList mailIds = new ArrayList<>();
                    for (int i = 1; i <= 10; i++) {
                        mailIds.add(String.valueOf(i));
                    }
                    // uid is captured here and handed to both the failure and success listeners
                    // below.
                    String uid = service.userId;
                    FirebaseFirestore firestore = FirebaseFirestore.b();
                    // The collection path is users, then the document named by service.userUid,
                    // then drawings.
                    c.c.e.v.u drawings = firestore.a("users").d(service.userId).b("drawings");
                    c.c.e.v.j fieldPath = c.c.e.v.j.c_4;
                    c.c.e.v.f0.t.a_2 opIn = c.c.e.v.f0.t.a_2.IN;
                    c.c.e.v.f0.t.a_2 opArrayContains = c.c.e.v.f0.t.a_2.ARRAY_CONTAINS;
                    c.c.e.v.f0.t.a_2 opArrayContainsAny = c.c.e.v.f0.t.a_2.ARRAY_CONTAINS_ANY;
                    c.c.e.v.f0.t.a_2 opNotIn = c.c.e.v.f0.t.a_2.NOT_IN;
                    ij.J(fieldPath, "Provided field path must not be null.");
                    ij.J(opIn, "Provided op must not be null.");
                    c.c.f.a.s filterValue;
                    // Both branches register the ten ids with opIn and then turn the list into one
                    // filter value: the first builds an array value element by element, and the
                    // second converts the whole list in one call.
                    if (fieldPath.a.z()) {
                        drawings.b(mailIds, opIn);
                        c.c.f.a.a_2.b_2 arrayBuilder = c.c.f.a.a_2.F();
                        for (Object mailId : mailIds) {
                            c.c.f.a.s value = drawings.a(mailId);
                            arrayBuilder.m();
                            c.c.f.a.a_2.z(arrayBuilder.e, value);
                        }
                        c.c.f.a.s.b_2 valueBuilder = c.c.f.a.s.S();
                        valueBuilder.p(arrayBuilder);
                        filterValue = valueBuilder.k();
                    } else {
                        drawings.b(mailIds, opIn);
                        filterValue = drawings.b.f.d(mailIds, true);
                    }
                    c.c.e.v.f0.s filter = c.c.e.v.f0.s.b(fieldPath.a, opIn, filterValue);
                    c.c.e.v.f0.t.a_2 filterOp = filter.a;
                    // When filter.c() is true, the filter is checked against the query's existing
                    // inequality field and its first ordering field, and a mismatch with either
                    // throws IllegalArgumentException.
                    if (filter.c()) {
                        c.c.e.v.h0.j inequalityField = drawings.a.g();
                        c.c.e.v.h0.j filterField = filter.c_4;
                        if (inequalityField != null && !inequalityField.equals(filterField)) {
                            String message = String.format("All where filters with an inequality (notEqualTo, notIn, lessThan, lessThanOrEqualTo, greaterThan, or greaterThanOrEqualTo) must be on the same field. But you have filters on '%s' and '%s'",
                                    inequalityField.m(), filterField.m());
                            throw new IllegalArgumentException(message);
                        }
                        c.c.e.v.h0.j firstOrderBy = drawings.a.c();
                        if (firstOrderBy != null && !firstOrderBy.equals(filterField)) {
                            String field = filterField.m();
                            String message = String.format("Invalid query. You have an inequality where filter (whereLessThan(), whereGreaterThan(), etc.) on field '%s' and so you must also have '%s' as your first orderBy() field, but your first orderBy() is currently on field '%s' instead.",
                                    field, field, firstOrderBy.m());
                            throw new IllegalArgumentException(message);
                        }
                    }
                    c.c.e.v.f0.m0 query = drawings.a;
                    c.c.e.v.f0.t.a_2 opNotEqual = c.c.e.v.f0.t.a_2.NOT_EQUAL;
                    // conflictingOps lists the operators that may not already be on the query
                    // alongside filterOp. Ordinal 3 and ordinals 6 to 9 each get a fixed list; any
                    // other ordinal gets an empty list, so the scan below can never report a
                    // conflict.
                    int ordinal = filterOp.ordinal();
                    // operators that may not be combined with the new filter's operator
                    List conflictingOps;
                    if (ordinal != 3) {
                        switch (ordinal) {
                            case 6:
                                conflictingOps = Arrays.asList(new c.c.e.v.f0.t.a_2[]{opArrayContains, opArrayContainsAny, opNotIn});
                                break;
                            case 7:
                                conflictingOps = Arrays.asList(new c.c.e.v.f0.t.a_2[]{opArrayContains, opArrayContainsAny, opIn, opNotIn});
                                break;
                            case 8:
                                conflictingOps = Arrays.asList(new c.c.e.v.f0.t.a_2[]{opArrayContainsAny, opIn, opNotIn});
                                break;
                            case 9:
                                conflictingOps = Arrays.asList(new c.c.e.v.f0.t.a_2[]{opArrayContains, opArrayContainsAny, opIn, opNotIn, opNotEqual});
                                break;
                            default:
                                conflictingOps = new ArrayList<>();
                                break;
                        }
                    } else {
                        conflictingOps = Arrays.asList(new c.c.e.v.f0.t.a_2[]{opNotEqual, opNotIn});
                    }
                    // Scans the existing filters in order and skips entries that are not
                    // c.c.e.v.f0.s. conflictOp is overwritten by each filter checked, so it ends
                    // non-null only when the loop breaks on a match. Example: if no existing
                    // operator is in conflictingOps, the iterator runs out and conflictOp is reset
                    // to null.
                    Iterator<c.c.e.v.f0.t> iterator = query.d.iterator();
                    c.c.e.v.f0.t.a_2 conflictOp;
                    while (true) {
                        if (!iterator.hasNext()) {
                            conflictOp = null;
                            break;
                        }
                        c.c.e.v.f0.t existing = iterator.next();
                        if (!(existing instanceof c.c.e.v.f0.s)) {
                            continue;
                        }
                        conflictOp = ((c.c.e.v.f0.s) existing).a;
                        if (conflictingOps.contains(conflictOp)) {
                            break;
                        }
                    }
                    // A conflict with the same operator gets the more-than-one message, and any
                    // other conflicting operator gets the combined message.
                    if (conflictOp != null) {
                        if (conflictOp == filterOp) {
                            String message = "Invalid Query. You cannot use more than one '" + filterOp.d + "' filter.";
                            throw new IllegalArgumentException(message);
                        }
                        String message = "Invalid Query. You cannot use '" + filterOp.d + "' filters with '"
                                + conflictOp.d + "' filters.";
                        throw new IllegalArgumentException(message);
                    }
                    c.c.e.v.f0.m0 baseQuery = drawings.a;
                    // These checks run before the filter is appended. The base query must pass
                    // !i(), and any inequality field on the new filter must match both the query's
                    // inequality field and its first ordering.
                    c.c.e.v.k0.a_2.c(!baseQuery.i(), "No filter is allowed for document query");
                    c.c.e.v.h0.j inequality;
                    if (filter.c()) {
                        inequality = filter.c_4;
                    } else {
                        inequality = null;
                    }
                    c.c.e.v.h0.a_2 queryInequality = baseQuery.g();
                    c.c.e.v.k0.a_2.c(queryInequality == null || inequality == null || queryInequality.equals(inequality),
                            "Query must only have one inequality field");
                    c.c.e.v.k0.a_2.c(baseQuery.a.isEmpty() || inequality == null || baseQuery.a.get(0).b.equals(inequality),
                            "First orderBy must match inequality field");
                    List filters = baseQuery.d;
                    // The filter list is copied before the new filter is added, so baseQuery keeps
                    // its own list and newQuery is a separate query built from the same parts plus
                    // the new filter.
                    ArrayList newFilters = new ArrayList<>(filters);
                    newFilters.add(filter);
                    c.c.e.v.f0.m0 newQuery = new c.c.e.v.f0.m0(baseQuery.e, baseQuery.f, newFilters, baseQuery.a,
                            baseQuery.g, baseQuery.h, baseQuery.i, baseQuery.j_2);
                    FirebaseFirestore db = drawings.b;
                    c.c.e.v.u filteredQuery = new c.c.e.v.u(newQuery, db);
                    a0 source = a0.DEFAULT;
                    filteredQuery.c();
                    c.c.b.b.m.h_2 resultSource = new c.c.b.b.m.h_2<>();
                    c.c.b.b.m.h_2 registrationSource = new c.c.b.b.m.h_2<>();
                    c.c.e.v.f0.r.a_2 listenOptions = new c.c.e.v.f0.r.a_2();
                    // All three listen options are switched on before the query listener is built
                    // from them.
                    listenOptions.a = true;
                    listenOptions.b = true;
                    listenOptions.c = true;
                    Executor executor = c.c.e.v.k0.m.b;
                    // resultSource backs the task the listeners below attach to, and
                    // registrationSource receives the registration after the listen task is
                    // queued.
                    c.c.e.v.s getListener = new c.c.e.v.s(resultSource, registrationSource, source);
                    filteredQuery.c();
                    c.c.e.v.t snapshotListener = new c.c.e.v.t(filteredQuery, getListener);
                    c.c.e.v.f0.l asyncListener = new c.c.e.v.f0.l<>(executor, snapshotListener);
                    c.c.e.v.f0.a0 client = filteredQuery.b.h;
                    c.c.e.v.f0.m0 coreQuery = filteredQuery.a;
                    client.b();
                    c.c.e.v.f0.n0 queryListener = new c.c.e.v.f0.n0(coreQuery, listenOptions, asyncListener);
                    c.c.e.v.k0.d_2 asyncQueue = client.c_4;
                    y listenTask = new y(client, queryListener);
                    // Listening starts by queuing listenTask on the client's queue, so it runs
                    // later on that queue and not inside this call.
                    asyncQueue.a(new c.c.e.v.k0.b_2(listenTask));
                    c.c.e.v.f0.a0 registrationClient = filteredQuery.b.h;
                    h0 registration = new h0(registrationClient, queryListener, asyncListener);
                    ij.n(null, registration);
                    registrationSource.a.t(registration);
                    d0 task = resultSource.a;
                    // MailFetchFailureListener and FirestoreDrawingsListener are bound to the
                    // activity held by activityRef, while CancelledListener is attached without
                    // the activity.
                    task.d(service.activityRef.get(), new MailFetchFailureListener(service, uid));
                    CancelledListener cancelledListener = new CancelledListener(service);
                    task.a(c.c.b.b.m.i.a, cancelledListener);
                    task.f(service.activityRef.get(), new FirestoreDrawingsListener(service, uid, firestore));
                } else {
                    Log.e("FIREBASESERVICE", "FSGetMail - user fields empty)");
                    service.logger.c("CFS - Error - FSGetMail - not logged in");
                    service.showError(service.getString(R.string.fsgetmail1));
                    ServiceCallbacks callbacks = service.callbacks;
                    // showDrawings(null) is called only when callbacks is set; without callbacks
                    // only the error is shown.
                    if (callbacks != null) {
                        callbacks.showDrawings(null);
                    }
                }
            }
        }

        // Reached whether or not a fetch started. A Mailbox dialog that is already up ends the
        // method here, and any fetch already started keeps running.
        FragmentManager fm = getSupportFragmentManager();

        // filter duplicate dialogs
        if (fm.findFragmentByTag("Mailbox") != null) {
            return;
        }

        ContactList.Contact selected = null;
        // A last contact is passed only when both name and uid are known; otherwise lastcontact is
        // null.
        if (lastContactName != null && lastContactUid != null) {
            selected = new ContactList.Contact(lastContactName, lastContactUid);
        }
        ContactList contactListClone = contactList;

        MailboxDialog mailboxDialog = new MailboxDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Mail");
        bundle.putSerializable("contacts", contactListClone);
        bundle.putSerializable("lastcontact", selected);
        mailboxDialog.setArguments(bundle);
        mailboxDialog.show(fm, "Mailbox");
    }

    @Override
    public void startSync() {
        invitesDisabled = true;
    }

    @Override
    public void onSite() {
        onWebsite();
    }



    /**
     * The postcard pack's send button: closes the panels and opens the mailbox, from which the
     * drawing is sent to a friend.
     */
    public static void sendPostcard(MainActivity activity) {
        activity.setupToolbar();
        activity.showMailboxDialog();
    }

    public final void setBrushPanelOpen(boolean open) {
        brushPanelOpen = open;
        updateChatButton();
    }

    /**
     * Brings the session controls in line with the canvas: the layer button only in a network
     * session, and the chat button as updateChatButton decides.
     */
    public final void adjustMenus() {
        if (canvasView.isNetworkSession()) {
            showView(this, R.id.curlayer);
        } else {
            hideView(R.id.curlayer);
            hideView(R.id.layerlayout);
        }
        updateChatButton();
    }

    /**
     * Called by the canvas after a size change: records whether the menus run along the bottom
     * (horizontal scroll views), where the layer row takes the place of the undo button.
     */
    @Override
    public final void updateMenuOrientation() {
        menuOrientation = findViewById(R.id.menuscroll) instanceof HorizontalScrollView;
        hideUndoOnLayers = menuOrientation;
        logger.a.d("menuOrientation", Boolean.toString(menuOrientation));
    }

    /**
     * Shows a confirmation dialog whose answer comes back to onConfirm (or onDismissed) with the
     * given code; the button texts default to the dialog's own, and the three arguments are handed
     * back unchanged.
     */
    public final void showConfirmDialog(String title, String message, int code, String okText, String cancelText,
                                        String firstArg, String secondArg, String thirdArg) {
        logger.c("Main - ShowConfirmDialog: " + code);
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("okbtn", okText);
        args.putString("canbtn", cancelText);
        args.putInt("code", code);
        args.putString("arg1", firstArg);
        args.putString("arg2", secondArg);
        args.putString("arg3", thirdArg);
        dialog.setArguments(args);
        dialog.show(fm, "confirm" + code);
    }

    public final void showDialog(String title, String message, int code) {
        showConfirmDialog(title, message, code, null, null, null, null, null);
    }

    /**
     * Shows a message under the given title; while paused it falls back to a toast, as
     * showMessage does.
     */
    public void showMessageWithTitle(final String title, final String message) {
        if (message == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    MessageDialog.newInstance(title, message).show(getSupportFragmentManager(), "message");
                } else {
                    saveImage(message, Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void showAppMessage(String message) {
        showMessageWithTitle(getString(R.string.app_name), message);
    }

    public final void showNewCanvasDialog() {
        logger.c("Main - ShowNewCanvasDialog");
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("newcanvas") != null) {
            return;
        }
        NewCanvasDialog dialog = new NewCanvasDialog();
        Bundle args = new Bundle();
        args.putString("title", "New Canvas");
        args.putInt("NewWidth", canvasWidth);
        args.putInt("NewHeight", canvasHeight);
        dialog.setArguments(args);
        dialog.show(fm, "newcanvas");
    }

    public final void showOpenFileDialog() {
        logger.c("Main - ShowOpenFileDialog");
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("openfile") != null) {
            return;
        }
        OpenFileDialog dialog = new OpenFileDialog();
        Bundle args = new Bundle();
        args.putString("title", "Open drawing");
        dialog.setArguments(args);
        dialog.show(fm, "openfile");
    }

    /**
     * Tutorial toast: one at a time, placed with the gravity and offsets given.
     */
    public final void showToast(String message, int gravity, int x, int y, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, duration);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    public final void afterFileSaved() {
        lastSaveTime = System.currentTimeMillis();
        logger.c("Main - FileSaved: " + curFile);
    }

    /**
     * Opens a drawing saved in a private file under name plus ".png".
     */
    @Override
    public void onOpen(String fileName) {
        logger.c("Main - onFinishOpenFile: " + fileName);
        setDialogFlow(0);
        try (FileInputStream in = openFileInput(fileName + ".png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                openBitmap(bitmap);
                curFile = fileName;
                bitmap.recycle();
            } else {
                showErrorDialog(getString(R.string.main_40), "OpenFile - couldn't decode bitmap.");
            }
        } catch (IOException e) {
            showErrorDialog(getString(R.string.main_79), "IO exception opening drawing from file: " + e);
        }
    }

    @Override
    public void onOpenCancelled() {
        setDialogFlow(0);
    }

    /**
     * The save dialog was closed without saving: a "save first" request of the accept dialog is
     * given up, as in onDismissed.
     */
    @Override
    public void onSaveCancelled() {
        if (pendingSave) {
            pendingSave = false;
            if (firebaseService != null) {
                firebaseService.cancel();
            }
        }
    }

    @Override
    public void onSupport() {
        logger.c("Main - onFinishContactSupport");
        Intent i = generateContactIntent();
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{remoteConfig.d("support")});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support request for DrawPortal");
        if (i.resolveActivity(getPackageManager()) == null) {
            showMessage(getString(R.string.main_65) + " " + remoteConfig.d("support"));
        } else {
            startActivity(Intent.createChooser(i, getString(R.string.main_66)));
        }
    }

    /**
     * Crash reports declined: the held reports are dropped, and "do not ask again" is kept as in
     * onReportOk.
     */
    @Override
    public void onDismiss(boolean doNotAskAgain) {
        logger.c("Main - onReportCancel");
        canvasPrefs.setSendReports(doNotAskAgain);
        d_2.b().a.g.w_2.b(Boolean.FALSE);
    }

    @Override
    public void onYes(boolean doNotShowAgain) {
        onNo(doNotShowAgain);
        // as the connect button: sign in first, else the invite
        new LoginCheckClickListener(this).onClick(findViewById(R.id.connect));
    }

    @Override
    public void setSignedIn(boolean go) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adjustMenus();
            }
        });
    }

    @Override
    public void stopSync() {
        logger.c("Main - StopSync");
    }

    /**
     * The live session ended: the canvas leaves network mode and the session controls go.
     */
    @Override
    public void resetSession() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canvasView.setNetworkSession(false, false, "");
                adjustMenus();
            }
        });
    }

    /**
     * Writes the metrics to the file loadMetrics reads ("Mt", name, the flag, ".fil").
     */
    @Override
    public boolean saveMetrics(FBMetrics metrics, String fileName, boolean createIfMissing) {
        try (ObjectOutputStream os = new ObjectOutputStream(openFileOutput("Mt" + fileName + createIfMissing + ".fil", Context.MODE_PRIVATE))) {
            os.writeObject(metrics);
            return true;
        } catch (IOException e) {
            Log.e("MAIN", "Couldn't save metrics for: " + fileName);
            logger.d(new Utils.MetricsException("Couldn't save metrics for: " + fileName));
            return false;
        }
    }

    @Override
    public String[] splitNames(String namelist) {
        return namelist == null || namelist.isEmpty() ? new String[0] : namelist.split(",");
    }

    /**
     * The partner's canvas no longer matches this one: it is cleared.
     */
    @Override
    public void clearCanvas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canvasView.clearCanvas();
            }
        });
    }

    @Override
    public void sendInvite(String email, String name, String cuser) {
        onInviteUser(name);
    }

    @Override
    public void setBusy(boolean loading) {
        logger.c("Main - SetBusy: " + loading);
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
                            AccountManager.getDatabase().b("users").j(service.userId).j("fcmtok").m(token);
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

    /**
     * Answers the in-app review request: with review info it starts the review flow, whose
     * success and failure are reported through ReviewSuccessListener and ReviewFlowFailureListener.
     */
    public static class ReviewRequestListener implements c.c.b.d.a.i.a_2<ReviewInfo> {
        public final MainActivity activity;
        public final c.c.b.d.a.g.c_2 reviewManager;

        public ReviewRequestListener(MainActivity activity, c.c.b.d.a.g.c_2 reviewManager) {
            this.activity = activity;
            this.reviewManager = reviewManager;
        }

        public void a(c.c.b.d.a.i.p<ReviewInfo> task) {
            if (task.h()) {
                ReviewInfo reviewInfo = (ReviewInfo) task.g();

                // Start the in app review flow with the received review info
                Activity activity = this.activity;
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", ((c.c.b.d.a.g.a_2) reviewInfo).d);
                intent.putExtra("window_flags",
                        activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                c.c.b.d.a.i.m flowSource = new c.c.b.d.a.i.m<>();
                intent.putExtra("result_receiver", new c.c.b.d.a.g.b_2(reviewManager.b, flowSource));
                activity.startActivity(intent);
                c.c.b.d.a.i.p flow = flowSource.a;
                flow.c(c.c.b.d.a.i.d_2.a, new ReviewSuccessListener(this));
                flow.b(c.c.b.d.a.i.d_2.a, new ReviewFlowFailureListener(this));
            } else {
                if (this.activity.logger != null) {
                    this.activity.logger.c("Failed to get review task. Ex: " + task.f());
                }
            }
        }
    }

}
