package com.jallelio.drawportal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;
import android.widget.SeekBar;

import b.b.k.h_2;

import c.a.a.a.k;
import app.resources.color.e_2;
import c.c.b.b.h.i.ij;
import c.c.e.o.d_2;
import c.c.e.v.a0;
import app.drawing.AccountManager;
import app.drawing.SendDrawingFailureListener;
import app.drawing.SendDrawingListener;
import app.drawing.ServiceCallbacks;
import app.drawing.TaskRunner;
import app.drawing.DrawingData;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener,
        SaveFileDialog.SaveListener, InviteDialog.InviteListener, LoginDialog.LoginListener,
        AcceptDialog.AcceptListener,
        NickDialog.NickListener, ServiceCallbacks,
        CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener,
        k,
        PurchaseDialog.PurchaseListener, OpenFileDialog.OpenListener, ShareDialog.ShareListener, SettingsDialog.SettingsListener,
        AboutDialog.AboutListener, CrashReportDialog.CrashReportListener, TutorialDialog.TutorialListener,
        NotifyDialog.NotifyListener, MailboxDialog.MailboxListener, MessageDialog2.MessageListener,
        NewContactDialog.NewContactListener, FindFriendDialog.FindFriendListener {

    public String curFile;
    public int curToolId;
    public int colorIndex;
    public List<e_2.d_2> authProviders;
    public CanvasSocketService socketService;
    public AccountManager firebaseService;
    public Iterator<Runnable> tutorialIterator;
    public Runnable currentRunnable;
    public final Handler handler = new Handler();
    public ArrayList<Runnable> pendingRunnables;
    public boolean connected;
    public int pendingIndex;
    public boolean dialogShown;
    public boolean canAcceptLinks;
    public boolean isCounterReset;
    public CanvasView canvasView;
    public boolean isResumed;
    public boolean pendingInvite;
    public int bannerHeight;
    public String lastContactName;
    public String fcmSenderName;
    public String fcmSenderUid;
    public ContactList.Contact selectedContact;
    public List<String> freePackIds = new ArrayList<>();
    public boolean collisionWarned;
    public boolean gotFcmMessage;
    public String fcmMessage;
    public int fcmAction;
    public String fcmTitle;
    public int brushSize;
    public String lastInvite;
    public ContactList contactList;
    public c.a.a.a.d_2 billingClient;
    public c.c.e.f0.g_2 remoteConfig;
    public long pldInterval;
    public boolean configLoaded;
    public long eventInterval;

    public d_2 logger = d_2.b();
    public FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

    @Override
    public void onSent(String toName, String toUid)
    {
        logger.c("Main - onMailboxSendDrawing");

        if(toName == null || toName.isEmpty() || toUid == null || toUid.isEmpty()) {
            return;
        }

        addContact(toName, toUid);

        analytics.a("event_send_drawing", null);

        CanvasView canvas = canvasView;
        canvas.logger.c("CanvasView PrepareDrawing");
        Bitmap bitmap = Bitmap.createBitmap(canvas.mainBitmap.getWidth(), canvas.mainBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            String error = canvas.getContext().getString(R.string.canvasview_4);
            canvas.logger.c("SaveDrawing - " + error);
            canvas.showError(error);
            bitmap = null;
        } else {
            canvas.drawLayers(bitmap, canvas.isMyLayerOnTop(), false);
        }

        if (bitmap == null) {
            return;
        }

        AccountManager service = firebaseService;
        service.logger.c("CFS - SendDrawing: " + toUid);
        if (!service.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "SendDrawing - user fields empty");
            service.logger.c("SendDrawing - ERROR not logged in!");
            service.showError(service.getResString(R.string.senddrawing1));
            return;
        }

        DrawingData drawingData = new DrawingData();
        drawingData.w = bitmap.getWidth();
        drawingData.h = bitmap.getHeight();
        drawingData.df = 0L;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(100000);
        if (!bitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream)) {
            Log.e("FIREBASESERVICE", "SendDrawing - couldn't compress drawing.");
            service.logger.c("SendDrawing - couldn't compress drawing.");
            service.showError(service.getResString(R.string.senddrawing5));
        } else if (stream.size() > c.c.e.f0.g_2.b().c("mds")) {
            // the size limit comes from remote config
            Log.e("FIREBASESERVICE", "SendDrawing - drawing too big.");
            service.logger.c("SendDrawing - drawing too big.");
            service.showError(service.getResString(R.string.senddrawing6));
        } else {
            byte[] bytes = stream.toByteArray();
            ArrayList list = drawingData.fd = new ArrayList<>(1);
            ij.J(bytes, "Provided bytes array must not be null.");
            list.add(new c.c.e.v.a_2(c.c.i.i.k(bytes)));

            Map<String, Object> map = new HashMap<>();
            map.put("fromName", service.user.name);
            map.put("fromUid", service.uid);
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
            task.d(service.activityRef.get(), new SendDrawingFailureListener(service));
        }
    }

    public final void doLogin() {
        logger.c("Main - DoLogin");
        firebaseService.setLoginHandled(true);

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
        showViewById(R.id.undo);

        SeekBar blurMask = this.findViewById(R.id.blurmask);
        blurMask.setProgress(0);

        canvasView.setBrushSoftness(0);
        canvasView.drawBrushPreview(this.findViewById(R.id.curcolor), brushSize);
    }

    @Override
    public void openFile(String uid)
    {
        logger.c("Main - onMailboxOpenDrawing");

        try {
            ObjectInputStream input = new ObjectInputStream(openFileInput(uid));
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
        if (dialogShown) {
            dialogShown = false;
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
        if(pendingInvite) {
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
            pendingInvite = false;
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
        closeMenus();
        dialogShown = true;
        b.m.a.j fm = r1();
        if (fm.b("savefile") != null) {
            return;
        }

        SaveFileDialog.newInstance("Save file", curFile, canvasView.isNetworkSession(), canvasView.isMyLayerOnTop())
                .p0(fm, "savefile");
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
}
