package com.jallelio.drawportal;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import c.a.a.a.k;
import c.c.b.b.h.i.ij;
import c.c.b.b.h.l.i0;
import c.c.e.m.a0.t0;
import c.c.e.o.d_2;
import app.drawing.AccountManager;
import app.drawing.ReviewFlowFailureListener;
import app.drawing.ReviewSuccessListener;
import app.drawing.ServiceCallbacks;
import app.drawing.SessionHelper;
import app.drawing.SessionState;
import app.dialogs.AboutDialog;
import app.dialogs.AcceptDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.ContactComparator;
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
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

public class MainActivity extends AppCompatActivity implements NewCanvasDialog.NewCanvasListener,
        SaveFileDialog.SaveListener, InviteDialog.InviteListener,
        LoginDialog.LoginListener, AcceptDialog.AcceptListener,
        NickDialog.NickListener, ServiceCallbacks,
        CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k,
        PurchaseDialog.PurchaseListener, OpenFileDialog.OpenListener,
        ShareDialog.ShareListener, SettingsDialog.SettingsListener,
        AboutDialog.AboutListener, CrashReportDialog.CrashReportListener,
        TutorialDialog.TutorialListener, NotifyDialog.NotifyListener,
        MailboxDialog.MailboxListener, MessageDialog2.MessageListener, NewContactDialog.NewContactListener,
        FindFriendDialog.FindFriendListener {

    public List<String> allPackIds = new ArrayList<>();
    public Map<Integer, Integer> colorIdsByIndex = new HashMap<>();
    public Map<String, Integer> buttonIds = new HashMap<>();
    // Firebase
    public d_2 logger = d_2.b();
    public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
    public AccountManager firebaseService;

    // Account stuff
    public boolean subscribed;
    public long eventInterval;
    public long lastEventTime;
    public SessionHelper dbConfig;
    public int colorIndex;
    public CanvasPrefs canvasPrefs;
    public boolean autoSave;
    public boolean isCounterReset;
    public boolean chatOpen;
    public boolean babyMode;
    public int selectedIndex;
    public CanvasView canvasView;

    public boolean dialogShown;
    public boolean isResumed;
    public boolean active;
    public boolean checkWarning;
    public boolean allowPrompt;

    public boolean hasFlagB;
    public ArrayList<SessionState> inAppDrawingPacks;

    public final void applySettings(boolean recycle, boolean analytics, boolean tips, boolean logging, boolean lefty) {
        logger.c("Main - ApplySettings");
        if (recycle) {
            showViewById(R.id.recycle);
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
            for (SessionState pack : inAppDrawingPacks) {
                setBottomEndGravity(pack.getButtonId());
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
            for (SessionState pack : inAppDrawingPacks) {
                setBottomStartGravity(pack.getButtonId());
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

    public int curToolId;
    public boolean firstRun = false;

    public final void showAndHide(int show, int gone) {
        findViewById(show).setVisibility(View.VISIBLE);
        findViewById(gone).setVisibility(View.GONE);
    }

    @Override
    public void onWebsite() {
        analytics.logEvent("event_gotosite", null);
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

    public c.c.e.f0.g_2 remoteConfig;

    public final void applySubConfig() {
        logger.c("Main - ApplySubConfig - sub: " + subscribed);
        if (subscribed) {
            eventInterval = remoteConfig.c("s_ei");
            if (remoteConfig != null) {
                firebaseService.coreDBService.applyRemoteConfig(remoteConfig, true);
            }
            SessionHelper session = firebaseService.session;
            if (session != null) {
                firebaseService.coreDBService.applySession(session, true);
            }
        } else {
            eventInterval = remoteConfig.c("ei");
            if (remoteConfig != null) {
                firebaseService.coreDBService.applyRemoteConfig(remoteConfig, false);
            }
            SessionHelper session = firebaseService.session;
            if (session != null) {
                firebaseService.coreDBService.applySession(session, false);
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

    public boolean configLoaded;


    @Override
    public void resetDialogFlow() {
        setDialogFlow(0);
    }

    @Override
    public void onDontShowFindFriend(boolean inUI) {
        SharedPreferences.Editor spe = canvasPrefs.prefs.edit();
        spe.putBoolean("ShowFindFriend", !inUI);
        spe.commit();
    }

    // Asks for an in-app review once the usage count passes the stored threshold
    public final void requestReview() {
        long used = canvasPrefs.getUsageCount();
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
            c.c.b.d.a.i.a_2 completeListener = new c.c.b.d.a.i.a_2<ReviewInfo>() {
                public void a(c.c.b.d.a.i.p<ReviewInfo> task) {
                    if (task.h()) {
                        ReviewInfo reviewInfo = (ReviewInfo) task.g();

                        // Start the in app review flow with the received review info
                        Activity activity = MainActivity.this;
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
                        if (logger != null) {
                            logger.c("Failed to get review task. Ex: " + task.f());
                        }
                    }
                }
            };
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
    public void onShareDrawing(boolean takeScreenShot) {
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

        Fragment fragment = r1().b("Mailbox");
        String prefix = firebaseService.filePrefix;
        if (fragment != null) {
            // Open the drawings and show them in the mailbox
            String[] filenames = fileList();
            int maxFilenames = 10;
            ArrayList<MailboxDialog.DrawingDetails> drawings = new ArrayList<>(maxFilenames);
            for (String filename : filenames) {
                if (filename.contains(prefix + "mail")) {
                    try {
                        FileInputStream fis = openFileInput(filename);
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        Map bitmaps = (Map) ois.readObject();
                        String title = (String) bitmaps.get("fromName") + (Long) bitmaps.get("TS");
                        String details = getString(R.string.drawingdetails,
                                (String) bitmaps.get("fromName"),
                                DateFormat.getDateTimeInstance().format(new Date((Long) bitmaps.get("TS"))));
                        drawings.add(new MailboxDialog.DrawingDetails(title, details, filename));
                        ois.close();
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
            Collections.sort(drawings, new ContactComparator(mailboxDialog));
            mailboxDialog.i_3.putSerializable("drawings", drawings);
            mailboxDialog.drawingSpinner.setAdapter(new ArrayAdapter<>(
                    mailboxDialog.f0.getContext(), android.R.layout.simple_list_item_1, drawings));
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

    public ContactList.Contact selectedContact;
    public boolean canAcceptLinks;

}
