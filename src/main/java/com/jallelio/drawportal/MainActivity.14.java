/*
 * Main drawing screen that owns the canvas view, the account backend and the session flags, and
 * receives the answers of every dialog it opens. Each dialog opener builds an argument Bundle,
 * does nothing when a dialog with the same tag is already up, and gets results back through the
 * listener methods here. Delete requests keep the target name in a field and wait for a confirm
 * dialog identified by a numeric code. onSaveInstanceState writes the canvas buffers to a private
 * file and the canvas, backend and activity state to the Bundle. showMailboxDialog also starts an
 * asynchronous Firestore query for mail before it opens the mailbox.
 */
package com.jallelio.drawportal;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.SeekBar;

import b.b.k.h_2;

import c.a.a.a.k;
import c.c.b.b.h.i.ij;
import c.c.b.b.m.d0;
import c.c.e.o.d_2;
import c.c.e.v.a0;
import c.c.e.v.f0.h0;
import c.c.e.v.f0.y;
import app.drawing.AccountManager;
import app.drawing.CancelledListener;
import app.drawing.ChatList;
import app.drawing.FirestoreDrawingsListener;
import app.drawing.MailFetchFailureListener;
import app.drawing.ServiceCallbacks;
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
import com.google.firebase.firestore.FirebaseFirestore;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Implements each dialog's listener interface so dialogs deliver results straight to this
 * activity, while CanvasView.MainCallbacks and ServiceCallbacks let the canvas and AccountManager
 * call back the same way.
 */
public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener,
        SaveFileDialog.SaveListener, InviteDialog.InviteListener,
        LoginDialog.LoginListener,
        AcceptDialog.AcceptListener, NickDialog.NickListener,
        ServiceCallbacks, CanvasView.MainCallbacks,
        ConfirmDialog.ConfirmListener, k,
        PurchaseDialog.PurchaseListener,
        OpenFileDialog.OpenListener, ShareDialog.ShareListener,
        SettingsDialog.SettingsListener, AboutDialog.AboutListener,
        CrashReportDialog.CrashReportListener, TutorialDialog.TutorialListener,
        NotifyDialog.NotifyListener, MailboxDialog.MailboxListener,
        MessageDialog2.MessageListener,
        NewContactDialog.NewContactListener, FindFriendDialog.FindFriendListener {

    /**
     * onSaveInstanceState reads its buffers, locks and state, so it must be set before the
     * activity can be saved; a null here makes the save throw NullPointerException.
     */
    public CanvasView canvasView;

    /**
     * Persisted as CurToolID, with colorIndex and brushSize saved alongside as CurColorIndex and
     * CurBrushSize.
     */
    public int curToolId;

    public CanvasPrefs canvasPrefs;

    public boolean connected;
    /**
     * Stored with putParcelableArrayList under ToolPacks, so every SessionState element has to be
     * Parcelable.
     */
    public ArrayList<SessionState> toolPacks;

    public String curFile;
    // sets whether own buffer gets placed on top when loaded
    public boolean allowPrompt;
    // sets whether alpha channel is removed when stored to file
    public boolean allowDownload;

    public int brushSize;
    public int colorIndex;

    public boolean babyMode;
    /**
     * Set to true by pauseSync and persisted under the key DisPur, not under a key matching the
     * field name.
     */
    public boolean autoSave;

    public AccountManager firebaseService;

    public ChatList chatAdapter;

    /**
     * onStop drops all work posted here, so nothing queued on this handler runs after the activity
     * stops.
     */
    public final Handler handler = new Handler();

    public Map<Integer, Integer> colorIdsByIndex = new HashMap<>();

    public Map<String, Integer> buttonIds = new HashMap<String, Integer>();

    public boolean showedFirstInvite;

    /**
     * Persisted under keys that do not follow the field names: dialogShown as gotdynalink,
     * gotFcmMessage as gotFCMmsg and imageLoaded as showedAC, so any reader of the Bundle must use
     * those keys.
     */
    public boolean dialogShown, gotFcmMessage, imageLoaded;

    public boolean showedUpdateFlow;
    public boolean showedUpdate;

    public boolean showTutorial;
    public boolean showNotify;

    public int dialogFlow;

    public String lastInvite;

    public String lastContactUid;
    public String lastContactName;

    public boolean pendingInvite;

    /**
     * Set to true by startSync and saved under the key DisCon.
     */
    public boolean invitesDisabled;

    public boolean checkWarning, logsSent;

    /**
     * Saved under the key tipson.
     */
    public boolean configLoaded;

    public boolean nudgedAccount;

    public String inviteUid;

    /**
     * Saved as CurW and CurH, separate from the CanvasWidth and CanvasHeight values read from the
     * live canvas bitmap.
     */
    public int canvasWidth, canvasHeight;

    public c.c.b.b.a.l ad;

    public d_2 logger = d_2.b();

    public ContactList contactList;

    /**
     * Holds the drawing name between onDelete and the confirmation answer; it is also written to
     * the Bundle as DeleteFileName.
     */
    public String deleteFileName;
    public String contactToDelete;

    public boolean brushPanelOpen;

    /**
     * Guards showMailboxDialog so that no second mail query starts while this is true.
     */
    public boolean fetchingMail;

    /**
     * Persists state in three groups: the canvas pixel buffers go to a private file, then the
     * canvas view state, then AccountManager state and this activity's own fields go into the
     * Bundle. The superclass is called only after every custom key is in place.
     */
    @Override
    public void onSaveInstanceState(Bundle savedBundle) {

        logger.c("Main - onSaveInstanceState");
        try {
            // Mode 0 is Context.MODE_PRIVATE, so each save replaces Buffers.fil instead of
            // appending to it.
            FileOutputStream stream = openFileOutput("Buffers.fil", 0);
            canvasView.writeBuffers(stream);
            stream.flush();
            stream.close();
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
        // The view's lock and then its toolList are both held while reading, so the paint, portal,
        // tool list and counters form one snapshot with respect to any code that synchronizes on
        // either object.
        synchronized (view.lock) {
            synchronized (view.toolList) {
                savedBundle.putParcelable("CanvasCurrentPaint", view.currentPaint);
                savedBundle.putParcelable("CanvasViewPortal", view.viewPortal);
                savedBundle.putParcelableArrayList("CanvasToolList", view.toolList);
                savedBundle.putInt("CanvasCurTool", view.curTool);
                savedBundle.putBoolean("CanvasCreated", view.canvasCreated);
                // Bitmap size is written only when canvasCreated is true, because canvasBitmap is
                // read only in that case; a reader must check CanvasCreated before expecting
                // CanvasWidth and CanvasHeight.
                if (view.canvasCreated) {
                    savedBundle.putInt("CanvasWidth", view.canvasBitmap.getWidth());
                    savedBundle.putInt("CanvasHeight", view.canvasBitmap.getHeight());
                }
                Point screenSize = view.viewPortal.screenSize;
                savedBundle.putInt("OldScreenWidth", screenSize.x);
                savedBundle.putInt("OldScreenHeight", screenSize.y);
                // Atomic counters and flags are unwrapped with get(), so the Bundle holds their
                // current values, not the holder objects.
                savedBundle.putLong("DrawingNumber", view.drawingNumber.get());
                savedBundle.putBoolean("ToolsPaused", view.toolWorker.paused.get());
                savedBundle.putString("PartnerName", view.partner.name);
            }
        }

        AccountManager service = firebaseService;
        service.logger.c("CFS - WriteState");
        // state, rtCount, fsCount, lastEvent, dataFlag and fsKey are atomics read through get(),
        // minutes is read through value(), and user, metrics and config go in as Parcelables, so
        // their types must implement Parcelable.
        savedBundle.putInt("FirebaseState", service.state.get());
        savedBundle.putParcelable("FirebaseUser", service.user);
        savedBundle.putBoolean("FirebaseHostStatus", service.hostStatus);
        savedBundle.putDouble("FirebaseMin", service.minutes.value());
        savedBundle.putLong("FirebaseRT", service.rtCount.get());
        savedBundle.putLong("FirebaseFS", service.fsCount.get());
        savedBundle.putString("PartnerShard", service.partnerShard);
        savedBundle.putString("MyShard", service.myShard);
        savedBundle.putLong("FirebasePing", service.ping);
        savedBundle.putLong("FirebaseLastEvent", service.lastEvent.get());
        savedBundle.putString("FirebaseUserUID", service.userUid);
        savedBundle.putBoolean("FirebaseDataFlag", service.dataFlag.get());
        savedBundle.putBoolean("FirebaseFreshSignin", service.freshSignin);
        savedBundle.putLong("FirebaseFSKey", service.fsKey.get());
        savedBundle.putInt("FirebaseMsgKey", service.msgKey);
        savedBundle.putInt("FirebasePingValue", service.pingValue);
        savedBundle.putLong("FirebaseInDisplay", service.inDisplay);
        savedBundle.putParcelable("FirebaseMetrics", service.metrics);
        savedBundle.putString("FirebaseMsgUid", service.msgUid);
        savedBundle.putLong("FirebasePrMsg", service.prMsg);
        savedBundle.putParcelable("FirebaseConfig", service.config);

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
            showViewById(R.id.chatbtn);

        } else {
            hideView(R.id.chatbtn);
        }
    }

    @Override
    public void onDecline(String link) {
        AccountManager service = firebaseService;
        // Sends only when signed in and the link is non-null and non-empty, and otherwise drops
        // the decline without notice. The package name, both dpdecline tags and the user's name go
        // to sendLink.
        if (service.isLoggedIn() && link != null && !link.isEmpty()) {
            service.sendLink(link, service.activityRef.get().getPackageName(), "dpdecline", true,
                    "dpdecline2", true, service.user.name, true);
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

        b.m.a.j fm = r1();

        // filter if a dialog is already up
        if (fm.b("invite") != null) {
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

        inviteDialog.f0(bundle);
        inviteDialog.p0(fm, "invite");
    }

    @Override
    public void onDelete2(String name) {
        logger.c("Main - onContactDelete");

        // Null or empty names are ignored and no confirm dialog appears; otherwise the name is
        // kept in contactToDelete and code 13 identifies this confirmation.
        if (name != null && !name.isEmpty()) {
            contactToDelete = name;
            String msg = getString(R.string.delete_contact, name);

            showDialog(getString(R.string.delete), msg, 13);
        }
    }

    public ContactList.Contact selectedContact;

    /**
     * Opens the accept-invite dialog with the inviter's name, uid, shard and elapsed time as
     * arguments, and does nothing while an accept dialog is already up.
     */
    @Override
    public void recordEvent(String inviteName, String inviteUid, String inviteShard,
                            long timeSpent) {

        b.m.a.j fm = r1();

        // filter duplicate dialogs
        if (fm.b("accept") != null) {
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

        acceptDialog.f0(bundle);
        acceptDialog.p0(fm, "accept");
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
                // passes null to onMailReceived.
                if (service.isLoggedIn()) {
                    // query the user's "drawings" collection with an IN filter over "1".."10"
                    ArrayList mailIds = new ArrayList<>();
                    for (int i = 1; i <= 10; i++) {
                        mailIds.add(String.valueOf(i));
                    }
                    // uid is captured here and handed to both the failure and success listeners
                    // below.
                    String uid = service.userUid;
                    FirebaseFirestore firestore = FirebaseFirestore.b();
                    // The collection path is users, then the document named by service.userUid,
                    // then drawings.
                    c.c.e.v.u drawings = firestore.a("users").d(service.userUid).b("drawings");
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
                    // onMailReceived(null) is called only when callbacks is set; without callbacks
                    // only the error is shown.
                    if (callbacks != null) {
                        callbacks.onMailReceived(null);
                    }
                }
            }
        }

        // Reached whether or not a fetch started. A Mailbox dialog that is already up ends the
        // method here, and any fetch already started keeps running.
        b.m.a.j fm = r1();

        // filter duplicate dialogs
        if (fm.b("Mailbox") != null) {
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
        mailboxDialog.f0(bundle);
        mailboxDialog.p0(fm,"Mailbox");
    }

    @Override
    public void startSync() {
        invitesDisabled = true;
    }

    @Override
    public void onSite() {
        showSite();
    }

}
