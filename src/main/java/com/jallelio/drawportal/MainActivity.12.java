/*
 * Sets up the main drawing screen. onCreate registers pack data, sign-in providers and
 * remote-config defaults, inflates the layout, and wires every palette, menu, layer and chat
 * control to a listener object that holds this activity. When a saved bundle exists, it restores
 * canvas, tool, chat and account-session state and restarts the session listeners. Otherwise it
 * handles the launch intents and counts the launch. Both paths then resync the layer buttons,
 * close the chat views and start an app-update check, and many fields are public because the
 * listener classes and dialogs read and change them through the activity.
 */
package com.jallelio.drawportal;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import b.b.k.h_2;

import c.a.a.a.k;
import app.resources.color.e_2;
import c.c.b.b.h.i.ij;
import c.c.b.b.m.d0;
import c.c.e.o.d_2;
import app.drawing.AboutClickListener;
import app.drawing.AccountManager;
import app.drawing.AlphaBlendClickListener;
import app.drawing.AlphaSeekListener;
import app.drawing.AuthStateListener;
import app.drawing.BabyModeListener;
import app.drawing.BrushSizeListener;
import app.drawing.CanvasClickListener;
import app.drawing.ChatList;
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
import app.drawing.ModeClickListener2;
import app.drawing.PauseToggleListener;
import app.drawing.PurchaseClickListener;
import app.drawing.RemoteConfig;
import app.drawing.ResetClickListener;
import app.drawing.SaveFileClickListener;
import app.drawing.SelectBottomLayerClickListener;
import app.drawing.SelectTopLayerClickListener;
import app.drawing.ServiceCallbacks;
import app.drawing.SessionInfo;
import app.drawing.SessionState;
import app.drawing.SetDefaultsListener;
import app.drawing.SettingsClickListener;
import app.drawing.ShareClickListener;
import app.drawing.ShowLayersClickListener;
import app.drawing.SizeClickListener;
import app.drawing.SoundPlayer;
import app.drawing.ToggleClickListener;
import app.drawing.ToolClickListener;
import app.drawing.ViewIdClickListener;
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
import app.pack.ClipartPack;
import app.pack.FloraPack;
import app.pack.MagicFingersPack;
import app.pack.PartyPack;
import app.pack.PostcardPack;
import app.pack.SkyPack;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interface of every dialog, plus the canvas and service callbacks, so
 * each dialog and the canvas report back to this one activity instead of to separate handlers.
 */
public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener, SaveFileDialog.SaveListener, InviteDialog.InviteListener,
    LoginDialog.LoginListener, AcceptDialog.AcceptListener, NickDialog.NickListener, ServiceCallbacks, CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k,
    PurchaseDialog.PurchaseListener, OpenFileDialog.OpenListener, ShareDialog.ShareListener, SettingsDialog.SettingsListener,
    AboutDialog.AboutListener, CrashReportDialog.CrashReportListener, TutorialDialog.TutorialListener,
    NotifyDialog.NotifyListener, MailboxDialog.MailboxListener, MessageDialog2.MessageListener, NewContactDialog.NewContactListener, FindFriendDialog.FindFriendListener {

  /**
   * Restored from the IsSocketSession bundle key; false on a fresh launch.
   */
  public boolean connected;
  /**
   * Set only after an update flow has actually launched, so the update listener never starts it
   * twice; carried across recreation in the bundle.
   */
  public boolean showedUpdateFlow;
  /**
   * True if orientation is horizontal.
   */
  public boolean orientationHorz;
  public boolean logsSent;
  /**
   * Restored from BabyMode; updateBabyMode applies the value once onCreate has finished restoring.
   */
  public boolean babyMode;
  /**
   * True if the chat panel is open.
   */
  public boolean chat_on;
  public boolean checkWarning;
  public boolean brushPanelOpen;
  public boolean active;
  public int LaunchCounter;
  public boolean DisPur;
  public long lastEventTime;
  public boolean DisCon;
  public SoundPlayer chatHandler;
  public boolean showTutorial;
  public boolean tipsOn;
  public boolean showNotify;
  public boolean nudgedAccount;
  public c.c.b.b.a.h_2 adManager;
  public c.c.b.b.a.l adLoader;
  /**
   * Restored from CurW and CurH; zero on a fresh launch.
   */
  public int canvasWidth;
  public int canvasHeight;
  public int appVersion;
  public String lastInvite;
  public c.c.e.f0.g_2 remoteConfig;
  public String countryCode;
  /**
   * Copy of the remote value ei, clamped in onCreate so it is never below 500.
   */
  public long mEI;
  /**
   * Copy of the remote value pld, clamped in onCreate so it is never below 3000.
   */
  public long pldInterval;
  public boolean gotFcmMessage;
  public c.a.a.a.d_2 billingClient;
  public boolean showedAC;
  public boolean gotdynalink;
  public boolean pendingInvite;
  public boolean showedFirstInvite;
  public String lastContactName;
  public ContactList contactList;
  public String lastContactUid;
  public ContactList.Contact selectedContact;
  public ChatList chatAdapter;
  /**
   * Always holds exactly three providers, built in onCreate; Arrays.asList gives a fixed-size
   * list, so entries can be replaced but not added.
   */
  public List<e_2.d_2> authProviders;
  public CanvasPrefs canvasPrefs;
  public boolean isResumed;
  public String curFile;
  public String delFile;
  public String nickChosen;
  /**
   * Starts as the packs built in onCreate, whose icon maps feed colorIdsByIndex; on restore it is
   * replaced by the parcelled list.
   */
  public ArrayList<SessionState> toolPacks;
  public CanvasView canvasView;
  public boolean allowPrompt;
  public int curToolId;
  public boolean allowDownload;
  /**
   * Used as a child index into the colorpalette layout when restoring; read from CurColorIndex.
   */
  public int colorIndex;
  public c.c.b.d.a.a.b_2 appUpdateManager;
  public c.c.b.d.a.d.b_2 adConsentManager;
  /**
   * Owns the account and partner session state; the restore branch of onCreate writes its saved
   * fields into it directly.
   */
  public AccountManager firebaseService;
  public c.c.b.d.a.a.a_2 appUpdateInfo;
  public boolean brushBrowsing;
  public boolean showedUpdate;
  public boolean chatEnabled = false;
  public boolean serviceBound = false;
  /**
   * Created during construction with no looper argument, so it binds to the constructing thread's
   * looper, which for an activity is the main thread.
   */
  public final Handler handler = new Handler();
  /**
   * SKUs usable without purchase, in the order flora1, sky1, party1.
   */
  public List<String> freePacks = new ArrayList<>();
  /**
   * Starts with the subscription SKU as its only entry.
   */
  public List<String> ownedSkus = new ArrayList<>();
  /**
   * Every pack SKU, in the same order as freePacks.
   */
  public List<String> allPacks = new ArrayList<>();
  /**
   * The drawable resource ID for each pack.
   */
  public Map<String, Integer> packDrawables = new HashMap<>();
  public List<c.a.a.a.l> contacts = new ArrayList<>();
  public List<c.a.a.a.l> pendingContacts = new ArrayList<>();
  /**
   * Despite the name, keys are tool view ids and values are the drawable ids of their icons;
   * filled in onCreate from the defaults and then from every tool pack.
   */
  public Map<Integer, Integer> colorIdsByIndex = new HashMap<>();
  /**
   * Maps each free pack SKU to the id of its button view.
   */
  public Map<String, Integer> buttonIds = new HashMap<>();
  public d_2 logger = d_2.b();
  public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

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

    // The SKU string is the shared key across freePacks, packDrawables, buttonIds and allPacks. A
    // pack missing from one map lacks its icon, button or list entry.
    freePacks.add("flora1");
    packDrawables.put("flora1", R.drawable.animation_flora);
    freePacks.add("sky1");
    packDrawables.put("sky1", R.drawable.animation_sky);
    freePacks.add("party1");
    packDrawables.put("party1", R.drawable.animation_party);
    // subscription icon
    ownedSkus.add("basicsub1");
    packDrawables.put("basicsub1", R.drawable.animation_basicsub1);
    buttonIds.put("flora1", R.id.florapack);
    buttonIds.put("sky1", R.id.skypack);
    buttonIds.put("party1", R.id.partypack);

    allPacks.add("flora1");
    allPacks.add("sky1");
    allPacks.add("party1");

    // getPreferences stores under this activity's class name; canvasPrefs wraps it and later
    // supplies the user id, the launch counter and the display settings.
    canvasPrefs = new CanvasPrefs(getPreferences(Context.MODE_PRIVATE));
    logger.e(canvasPrefs.getUserId());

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
    LaunchCounter = 0;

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
    SetDefaultsListener setDefaultsListener = new SetDefaultsListener(this);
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
    orientationHorz = findViewById(R.id.colorscroll) instanceof HorizontalScrollView;

    logger.a.d("orientationHorz", Boolean.toString(orientationHorz));
    // the exit button starts hidden
    View exitButton = findViewById(R.id.exit);
    exitButton.setVisibility(View.GONE);
    // An anonymous class forwards the click to the static requestExit with the outer activity.
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.requestExit(MainActivity.this);
      }
    });

    // Example: an ei of 300 is raised to 500, while the default 750 is kept unchanged.
    mEI = remoteConfig.c("ei");
    if (mEI < 500)
    {
      mEI = 500;
    }

    // Same floor rule: the default 3000 sits exactly on the floor, and a value such as 1000 is
    // raised to 3000.
    pldInterval = remoteConfig.c("pld");
    if (pldInterval < 3000)
    {
      pldInterval = 3000;
    }

    logger.a.d("mPLD", Long.toString(pldInterval));
    logger.a.d("mEI", Long.toString(mEI));

    canvasView = findViewById(R.id.maincanvas);
    // Registers this activity as the canvas's callback receiver before any control below is wired
    // to act on the canvas.
    canvasView.setCallbacks(this);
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
      colorIdsByIndex.putAll(theToolPack.toolIcons);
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
    control.setOnClickListener(new ModeClickListener2(this));

    control = findViewById(R.id.babymode);
    control.setOnClickListener(new BabyModeListener(this));

    logger.c("Main - InitLayerMenu");
    // layer visibility and selection handling
    ImageView curLayer = findViewById(R.id.curlayer);
    curLayer.setOnClickListener(new ShowLayersClickListener(this));
    // The top-layer and bottom-layer views each get the listener class shown here. Their pairing
    // is by view id only, as with the menu entries.
    ImageView toLayer = findViewById(R.id.toplayer);
    toLayer.setOnClickListener(new SelectBottomLayerClickListener(this));
    ImageView boLayer = findViewById(R.id.bottomlayer);
    boLayer.setOnClickListener(new SelectTopLayerClickListener(this));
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
        canvasPrefs.getPaletteSetting(),
        canvasPrefs.prefs.getBoolean("EnableToolTips", true),
        canvasPrefs.getUserId(),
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
      delFile = savedInstanceState.getString("DeleteFileName");
      allowPrompt = savedInstanceState.getBoolean("CurFileMyOnTop");
      allowDownload = savedInstanceState.getBoolean("CurFileRemoveAlpha");
      showedUpdate = savedInstanceState.getBoolean("ShowedUpdate");
      showedUpdateFlow = savedInstanceState.getBoolean("ShowedUpdateFlow");
      checkWarning = savedInstanceState.getBoolean("CheckWarning");
      logsSent = savedInstanceState.getBoolean("LogsSent");
      DisPur = savedInstanceState.getBoolean("DisPur");
      DisCon = savedInstanceState.getBoolean("DisCon");
      setDialogFlow(savedInstanceState.getInt("DialogFlow"));
      canvasWidth = savedInstanceState.getInt("CurW");
      canvasHeight = savedInstanceState.getInt("CurH");
      showTutorial = savedInstanceState.getBoolean("ShowTutorial");
      gotFcmMessage = savedInstanceState.getBoolean("gotFCMmsg");
      showedAC = savedInstanceState.getBoolean("showedAC");
      gotdynalink = savedInstanceState.getBoolean("gotdynalink");
      pendingInvite = savedInstanceState.getBoolean("pendinginvite");
      showedFirstInvite = savedInstanceState.getBoolean("showedfirstinvite");
      showNotify = savedInstanceState.getBoolean("ShowNotify");
      lastInvite = savedInstanceState.getString("LastInvite");
      nudgedAccount = savedInstanceState.getBoolean("NudgedAccount");
      lastContactUid = savedInstanceState.getString("LastContactUID");
      lastContactName = savedInstanceState.getString("LastContactName");
      tipsOn = savedInstanceState.getBoolean("tipson");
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
        // The inner Adapter is bound to this activity as context and to the restored message list.
        chatAdapter.adapter = chatAdapter.new Adapter(this, chatAdapter.messages);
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
          FileInputStream fis = openFileInput("Buffers.fil");
          canvasView.readBuffers(fis);
          fis.close();
          deleteFile("Buffers.fil");
        } catch (IOException e) {
          showError2("Couldn't restore buffers!");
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
      dps.curUser = (SessionInfo) savedInstanceState.getParcelable("FirebaseUser");
      dps.setHostStatus(savedInstanceState.getBoolean("FirebaseHostStatus"));
      dps.setMin(savedInstanceState.getDouble("FirebaseMin"));
      dps.setRt(savedInstanceState.getLong("FirebaseRT"));
      dps.setFs(savedInstanceState.getLong("FirebaseFS"));
      dps.setPartnerShard(savedInstanceState.getString("PartnerShard"));
      dps.setMyShard(savedInstanceState.getString("MyShard"));
      dps.pingTime = savedInstanceState.getLong("FirebasePing");
      dps.lastEvent.set(savedInstanceState.getLong("FirebaseLastEvent"));
      dps.setUserUid(savedInstanceState.getString("FirebaseUserUID"));
      dps.setDataFlag(savedInstanceState.getBoolean("FirebaseDataFlag"));
      dps.setFreshSignIn(savedInstanceState.getBoolean("FirebaseFreshSignin"));
      dps.fsKey.set(savedInstanceState.getLong("FirebaseFSKey"));
      dps.msgKey = savedInstanceState.getInt("FirebaseMsgKey");
      dps.pingValue = savedInstanceState.getInt("FirebasePingValue");
      dps.metrics = (FBMetrics) savedInstanceState.getParcelable("FirebaseMetrics");
      dps.msgUid = savedInstanceState.getString("FirebaseMsgUid");
      dps.prMsg = savedInstanceState.getLong("FirebasePrMsg");
      dps.config = (RemoteConfig) savedInstanceState.getParcelable("FirebaseConfig");
      // Listeners restart only when both a user object and a uid were restored. The session is
      // marked inactive first, then the user, contact and message listeners always restart.
      if (dps.curUser != null && dps.curUid != null) {
        dps.logger.c("ReadState - reload user: " + dps.curUid);
        dps.setSessionActive(false);
        dps.listenForUser();
        dps.listenForContacts();
        dps.listenForMessages();
        SessionInfo.PresenceInfo info = dps.curUser.partner;
        // A connected partner gets its partner, drawing, chat, ping and presence listeners back,
        // and the drawing number and canvas size are sent again when a host is attached. A partner
        // that is not connected goes back to waiting for a connection.
        if (info != null) {
          if (info.isconnected()) {
            dps.logger.c("ReadState - re-connect: " + dps.curUser.partner.uid);
            dps.logger.a.d("CFSpartnerconnstat", dps.curUser.partner.connstat);
            dps.logger.a.d("CFSpartneractive", Boolean.toString(dps.curUser.partner.isactive));

            dps.listenForPartner();
            dps.listenForDrawing();
            dps.listenForChat();
            dps.startPing();
            dps.listenForPresence();

            DrawingHost host = dps.drawingHost;
            if (host != null) {
              // The casts rely on the drawing host being the CanvasView passed to attach earlier.
              dps.sendDrawingInfo(host.getDrawingNum(), ((CanvasView) dps.drawingHost).getCurWidth(),
                  ((CanvasView) dps.drawingHost).getCurHeight());
            }
          } else {
            dps.logger.c("ReadState - awaiting connection from: " + dps.curUser.partner.uid);
            dps.awaitConnection();
          }
        }
      }
      freshLaunch = false;
    } else {
      // no saved state, this is a new launch
      processInviteIntent(getIntent());
      processLinkIntent(getIntent());
      processMessageIntent(getIntent());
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
    // The flag is read while holding canvasView.lock, giving one consistent read of layerState.
    synchronized (canvasView.lock) {
      alphaBlend = canvasView.layerState.alphaBlend;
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
    chatHandler = new SoundPlayer(this);
    // Chat views are hidden and chat_on cleared on every creation, including after a restore, so
    // chat always starts closed.
    View chatbox = findViewById(R.id.edittext_chatbox);
    chatbox.setVisibility(View.GONE);
    View chatlist = findViewById(R.id.chatlist);
    chatlist.setVisibility(View.GONE);
    chat_on = false;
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
    adConsentManager = new c.c.b.d.a.d.b_2() {
      @Override
      public void a(Object o) {
        // Acts only when field a equals 11. It unregisters itself and clears adConsentManager so
        // it runs once, and shows the dialog only if no update dialog was shown yet. showedUpdate
        // ends up true either way.
        if (((c.c.b.d.a.d.c_2) o).a == 11) {
          logger.c("Main - Update downloaded.");
          appUpdateManager.e(adConsentManager);
          adConsentManager = null;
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



}
