/*
 * Main drawing screen: it listens for the canvas and for every dialog it opens, switches drawing
 * tools and tool packs, builds invite share links, starts the gallery picker, shows ads and reacts
 * to push-message broadcasts. Tool selection relies on shared state: curToolId holds the
 * highlighted view, toolPacks maps pack views to their tools, and colorIdsByIndex gives the image
 * for the current-tool button. showAd ends by opening the dialog recorded in dialogFlow.
 * MessageReceiver either stores a new token for the signed-in user or passes the intent to
 * forwardNewIntent and then handleFcmAction.
 */
package com.jallelio.drawportal;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import b.b.k.h_2;

import c.a.a.a.k;
import app.resources.color.e_2;
import app.ads.banner.fm2;
import app.ads.banner.hm2;
import c.c.b.b.m.d0;
import c.c.e.o.d_2;
import app.drawing.AccountManager;
import app.drawing.BlurPaint;
import app.drawing.ServiceCallbacks;
import app.drawing.core.SessionHandler;
import app.drawing.SessionState;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements one listener interface per dialog it opens, so each dialog reports its result
 * straight back to this activity rather than through a separate handler.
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
        FindFriendDialog.FindFriendListener {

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
     * Request code given to the confirmation dialog in deleteDrawing; activeBackend holds the
     * drawing it refers to.
     */
    public static final int REQUEST_DELETEFILE = 14;

    /**
     * Set by onReport after the first user-generated report, so later calls skip the report and
     * the message.
     */
    public boolean logsSent;
    public boolean tutorialRun;
    public SessionHandler sessionHandler;
    public boolean invitesDisabled;
    // Ads
    public c.c.b.b.a.h_2 adManager;
    public c.c.b.b.a.l adLoader;
    /**
     * Dialog that showAd opens once the ad step is done: 1 new canvas, 2 open file, 3 invite; any
     * other value opens nothing.
     */
    public int dialogFlow;
    public int canvasHeight;
    public c.c.e.f0.g_2 remoteConfig;
    /**
     * Set only through setLastContact, which rejects a null name.
     */
    public String lastContactName;
    public ContactList contactList;
    public String lastContactUid;
    public ContactList.Contact selectedContact;
    public List<e_2.d_2> listItems;
    public CanvasPrefs canvasPrefs;
    public c.a.a.a.h_2 billingClient;
    public List<c.a.a.a.j> contactItems;
    public Toast toast;
    public String curFile;
    public String activeBackend;
    public ArrayList<SessionState> toolPacks;
    public CanvasView canvasView;
    /**
     * View id of the highlighted tool; 0 means nothing is highlighted yet, so selectTool has no
     * background to clear.
     */
    public int curToolId;
    public int brushSize;
    public int colorIndex;
    public CanvasSocketService socketService;
    public AccountManager firebaseService;
    public c.c.b.d.a.a.a_2 appUpdateInfo;
    // Contacts
    public List<c.a.a.a.l> contacts = new ArrayList<>();
    public List<c.a.a.a.l> pendingContacts = new ArrayList<>();
    /**
     * Maps a tool view id to the image resource shown on the current-tool button; selectTool needs
     * an entry for every tool id it is given.
     */
    public Map<Integer, Integer> colorIdsByIndex = new HashMap<>();
    public d_2 logger = d_2.b();
    public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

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
        b.m.a.j manager = r1();
        // Returns early when the lookup under the "findcontact" tag is non-null. The dialog below
        // is passed that same tag, so repeated calls do not stack copies.
        if (manager.b("findcontact") != null) {
            return;
        }
        NewContactDialog dialogFragment = new NewContactDialog();
        Bundle args = new Bundle();
        String title = "Find contact";
        args.putString("title", title);
        dialogFragment.f0(args);
        dialogFragment.p0(manager, "findcontact");
    }

    @Override
    public void onTutorial() {
        // Passes the inverse of the stored ShowTutorial flag; an unset flag defaults to true, so
        // false is passed.
        onOkClicked(!canvasPrefs.prefs.getBoolean("ShowTutorial", true));
    }

    public void setLastContact(String name, String uid) {
        // Only the name is checked; uid may be null.
        if (name == null) {
            throw new IllegalArgumentException("SetLastContact - name is null");
        }
        lastContactName = name;
        lastContactUid = uid;
    }

    @Override
    public void setProgress2(final int path, final int index, final int max) {
        // Callers may be on any thread, so the string lookup and saveImage run on the UI thread.
        // path is a string resource id, and index and max are passed through unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getString(path);
                saveImage(msg, index, max);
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
            if (!canvasPrefs.isLoggedIn()) {
                showMessage2(getString(R.string.main_69));
            } else {
                showMessage2(getString(R.string.main_70));
            }
        }
    }

    public final void shareLink(boolean chooser) {
        logger.c("Main - ShareLink");
        String curUserEmail = firebaseService.getUserEmail();
        // The friend name is also the user's email, so the subject names the sender.
        String friendName = firebaseService.getUserEmail();
        String link;
        // With no email or no uid, the generic friend strings and the bare invite link are used.
        // Otherwise the link carries the user, e.g. base + "?useremail=<email>&useruid=<uid>".
        if (curUserEmail.isEmpty() || firebaseService.uid == null) {
            curUserEmail = getString(R.string.a_friend);
            friendName = getString(R.string.friend2);
            link = "https://sketchboard.example/invite";
        } else {
            StringBuilder builder = new StringBuilder("https://sketchboard.example/invite");
            builder.append("?useremail=").append(curUserEmail).append("&useruid=").append(firebaseService.uid);
            link = builder.toString();
        }
        Uri deepLink = Uri.parse(link);
        c.c.e.r.c.f_2 builder = (c.c.e.r.c.f_2) c.c.e.r.a_2.a();
        if (builder == null) {
            throw null;
        }
        Bundle parent = new Bundle();
        c.c.e.c_2.c();
        c.c.e.c_2 firebaseApp = c.c.e.c_2.c();
        firebaseApp.a();
        // parent carries the app's API key, a nested parameters bundle holding the deep link, and
        // the URI prefix set a few lines below.
        parent.putString("apiKey", firebaseApp.c_4.a);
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
            Uri.Builder builder2 = new Uri.Builder();
            String urlPrefix = parent.getString("domainUriPrefix");
            Uri u = Uri.parse(urlPrefix);
            builder2.scheme(u.getScheme());
            builder2.authority(u.getAuthority());
            builder2.path(u.getPath());
            Bundle params = parent.getBundle("parameters");
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    builder2.appendQueryParameter(key, value.toString());
                }
            }
            glink = builder2.build();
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
        this.activeBackend = drawingBackend;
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
                    a.a.b.a.a_2.L0(true);
                    throw null;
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

    /**
     * Inner class, so it reads and calls into the activity that created it.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action, or a token broadcast without extras, are ignored.
            if (action == null) return;
            if (action.equals(ACTION_ON_NEW_TOKEN)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                String token = bundle.getString("FCMtoken");
                AccountManager service = MainActivity.this.firebaseService;
                // The token is written only for a signed-in user and only when it is non-empty. It
                // goes to the database child built from "users", the uid and "fcmtok".
                if (service != null && service.isSignedIn() && token != null && !token.isEmpty()) {
                    AccountManager.getDatabase().b("users").j(service.uid).j("fcmtok").m(token);
                }
            } else if (action.equals(ACTION_ON_MESSAGE)) {
                // The message intent is forwarded first, then handleFcmAction runs.
                MainActivity.forwardNewIntent(MainActivity.this, intent);
                MainActivity.this.handleFcmAction();
            }
        }
    }
}
