/*
 * Serves as the main screen and as the single listener for many dialogs, the canvas view and a
 * backend service, turning their callbacks into app actions. A confirmation dialog reports only an
 * integer id. onConfirm switches on that id and acts on fields such as deleteFileName,
 * contactToDelete or mailFileToDelete, which are set before the dialog is shown and cleared once
 * handled. Account and partner work goes through accountManager, which writes to Realtime Database
 * shards and Firestore and reports each failure through its own listener object. Results from
 * other activities (gallery pick, sign-in, in-app update) arrive in onActivityResult, keyed by
 * request code.
 */
package com.jallelio.drawportal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.drawing.AccountManager;
import app.drawing.AddPartnerFailureListener;
import app.drawing.Backend;
import app.drawing.CfsErrorListener;
import app.drawing.ErrorCode1Listener;
import app.drawing.ErrorCode2Listener;
import app.drawing.ErrorCode4Listener;
import app.drawing.ListItem;
import app.drawing.NamedEntry;
import app.drawing.PartnerFieldFailureListener;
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
import app.drawing.PresenceInfo;

import c.a.a.a.k;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.UserCancellationException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every dialog interface, ServiceCallbacks and CanvasView.MainCallbacks is implemented on this one
 * instance, so all callbacks share the public fields below and run against the same accountManager
 * and canvasView.
 */
public class MainActivity extends AppCompatActivity implements

        NewCanvasDialog.NewCanvasListener,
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

    public boolean babyMode;
    public boolean hasFlagB;
    public boolean chatOpen;
    public boolean brushPanelOpen;
    public boolean active;
    public boolean chatEnabled;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Set by confirm id 7 to the new contact's first value when the third argument is "invite".
     */
    public String lastInvite;
    public long pldInterval;
    /**
     * Consumed by confirm id 8, which clears it and then calls accountManager.flush(), so one
     * pending sync causes at most one flush.
     */
    public boolean syncPending;
    public ContactList contactList;
    public boolean isCounterReset;
    public c.a.a.a.h_2 billingClient;
    public List<c.a.a.a.j> billingItems;
    /**
     * Base file name without extension; confirm id 8 saves it as curFile + ".png".
     */
    public String curFile;
    /**
     * Base name without ".png". Confirm id 10 deletes the file, then nulls this field, so a
     * repeated confirm does nothing.
     */
    public String deleteFileName;
    public String contactToDelete;
    /**
     * Used as the full file name with no extension added, unlike deleteFileName.
     */
    public String mailFileToDelete;
    public ArrayList<ListItem> entries;
    public CanvasView canvasView;
    /**
     * Passed unchanged as the second argument to saveFile by confirm id 8, with allowDownload as
     * the third.
     */
    public boolean allowPrompt;
    public int curToolId;
    public boolean allowDownload;
    public int colorIndex;
    public AppUpdateManager appUpdateManager;
    /**
     * Null means no install listener is registered; onActivityResult unregisters it and nulls it
     * after a failed or cancelled update.
     */
    public InstallStateUpdatedListener updateListener;
    public AccountManager accountManager;
    /**
     * Confirm id 9 completes the update only when this is non-null.
     */
    public AppUpdateInfo appUpdateInfo;
    public boolean isResumed;
    public boolean initialized = false;
    public List<c.a.a.a.l> billingEntries = new ArrayList<>();

    /**
     * Breadcrumb logger; the log calls throughout record each callback name and its key arguments,
     * and recordException sends the error classes from Utils.
     */
    public FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();

    // Handles the result of a confirmation dialog, selected by its id
    @Override
    public void onConfirm(final int id, String first, String second, String third) {
        logger.log("Main - onSimpleOK: " + id);
        switch (id) {
            // Ids 1 to 6 first restart the active backend when a connection is up or in progress,
            // then run their own step: ids 1 to 3 show an ad, and ids 4 and 5 pass 1 or 2 to
            // onAccountAction.
            case 1:
            case 2:
            case 3:
                if (isConnected() || isConnecting()) {
                    getActiveBackend().start();
                }

                showAd();
                break;

            case 4:
                if (isConnected() || isConnecting()) {
                    getActiveBackend().start();
                }

                onAccountAction(1);
                break;

            case 5:
                if (isConnected() || isConnecting()) {
                    getActiveBackend().start();
                }
                onAccountAction(2);
                break;
            case 6: {
                if (isConnected() || isConnecting()) {
                    getActiveBackend().start();
                }

                // Remove the account's data from the databases
                final String accountName = accountManager.getDisplayName();
                AccountManager manager = accountManager;
                // Without ownUid there is no path to delete, so only an error is logged; the local
                // reset, UI refresh and AuthUI deletion still run.
                if (manager.ownUid == null) {
                    Log.e("FIREBASESERVICE", "DeleteAccnt - user fields empty)");
                } else {
                    manager.logger.log("CFS - RemoveAccntData: " + manager.ownUid + " " + manager.shard);

                    FirebaseDatabase ownDb = AccountManager.rootRef();

                    // Each removal runs without waiting for the others. Failures go to a separate
                    // listener class per location, registered through the Activity overload so the
                    // listener is tied to that activity's lifecycle.
                    ownDb.getReference("registry").child(manager.ownUid).removeValue()
                            .addOnFailureListener(manager.activityRef.get(), new ErrorCode1Listener(manager));

                    ownDb.getReference("users").child(manager.ownUid).removeValue()
                            .addOnFailureListener(manager.activityRef.get(), new ErrorCode2Listener(manager));

                    String shard = manager.shard;
                    // The shard copy is removed only when a shard was assigned.
                    if (shard != null) {
                        AccountManager.shardRef(shard).getReference("users").child(manager.ownUid).removeValue()
                                .addOnFailureListener(manager.activityRef.get(), new CfsErrorListener(manager));
                    }
                    FirebaseFirestore db = FirebaseFirestore.getInstance();

                    // Drawing documents with ids "0" through "10" are deleted one by one, with no
                    // failure listener. Deleting the parent user document below does not remove
                    // its subcollection documents in Firestore.
                    for (int i = 0; i < 11; i++) {
                        db.collection("users").document(manager.ownUid).collection("drawings")
                                .document(String.valueOf(i)).delete();
                    }

                    db.collection("users").document(manager.ownUid).delete()
                            .addOnFailureListener(manager.activityRef.get(), new ErrorCode4Listener(manager));
                }

                accountManager.reset();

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
                                showToast(getString(R.string.main_93) + " " + accountName, 17, 0);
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
                        if (isConnected()) {
                            showDialog(getString(R.string.main_51), getString(R.string.main_52), 11);
                        } else if (isConnecting()) {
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

                if (syncPending) {
                    syncPending = false;
                    if (accountManager != null) {
                        accountManager.flush();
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
                if (!accountManager.isSignedIn()) {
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
                if (!accountManager.isSignedIn()) {
                    return;
                }
                String[] files = fileList();
                String uid1 = accountManager.ownUid;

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
                showOptionsDialog();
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
    public void setLastSync(final long drawing) {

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
                // drawLock is taken before layerLock, and any other code holding both must use the
                // same order to avoid deadlock.
                synchronized (view.drawLock) {
                    synchronized (view.layerLock) {
                        view.canvasBitmap.eraseColor(0);
                        view.layerBitmap.eraseColor(0);
                        view.strokeHistory.clear();
                    }
                }

                // The backend delay is set only while connected; otherwise the flatten still
                // happens and only a log line notes the missing connection.
                if (isConnected()) {
                    getActiveBackend().setDelay(3);
                } else {
                    logger.log("Main - FinalizeFlattenLayers - No Connection");
                }

                showToast(getString(R.string.main_4), 17, 1);
            }
        });
    }

    /**
     * Logs and shows the same text; showErrorDialog below lets the shown text differ from the
     * logged one.
     */
    public final void showError2(String msg_log) {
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
        if (isConnected() || isConnecting()) {
            getActiveBackend().start();
        }

        AccountManager manager = accountManager;
        // All four checks must pass; otherwise only log lines are written.
        if (manager.isSignedIn() && partnerName != null && !partnerName.isEmpty() && partnerUid != null && !partnerUid.isEmpty()) {

            // The shard argument is handed to the manager first, and the check below reads
            // manager.partnerShard rather than the argument.
            manager.setShard(shard);
            manager.logger.log("CFS - onFinishAccept: " + partnerUid + " " + manager.partnerShard);

            manager.setWaiting(false);

            ServiceCallbacks callbacks = manager.callbacks;
            // callbacks may be unset, in which case addPartner is skipped but the rest of the flow
            // continues.
            if (callbacks != null) {
                callbacks.addPartner(manager.ownUid, partnerUid, manager.shard);
            }

            String partnerShard = manager.partnerShard;
            // A null or empty partner shard skips every write and shows cfs_error_1 instead.
            if (partnerShard != null && !partnerShard.isEmpty()) {
                PresenceInfo invitee = new PresenceInfo();
                invitee.uid = partnerUid;
                invitee.name = partnerName;
                manager.addPresence(invitee);
                final String oldName = invitee.name;

                // The partner is recorded twice: its name under users/ownUid/partners/uid/name in
                // the own shard's Realtime Database, and as a Firestore document. Each write has
                // its own failure listener, and both carry the name.
                AccountManager.shardRef(manager.shard).getReference("users").child(manager.ownUid).child("partners")
                        .child(invitee.uid).child("name").setValue(oldName)
                        .addOnFailureListener(manager.activityRef.get(), new AddPartnerFailureListener(manager, oldName));

                FirebaseFirestore db = FirebaseFirestore.getInstance();

                NamedEntry.Connection connection = new NamedEntry.Connection(invitee.name, c.c.e.v.k.a);
                db.collection("users").document(manager.ownUid).collection("partners").document(invitee.uid).set(connection)
                        .addOnFailureListener(manager.activityRef.get(), new PartnerFieldFailureListener(manager, oldName));

                // Put empty doc holder in place
                db.collection("users").document(manager.ownUid).collection("partners").document(invitee.uid)
                        .collection("data").document("data").delete();

                // Stage, partner list and syncing flag are updated before the accept message is
                // sent, with the caller's package name as one of its arguments.
                manager.setStage(1);
                manager.refreshPartners();

                manager.setSyncing(true);
                manager.sendPartnerMessage(invitee.uid, manager.activityRef.get().getPackageName(), "dpaccept", true,
                        "dpaccept2", true, manager.option.notify, false);

                // pending is cleared only on this success path, so a missing partner shard leaves
                // it set.
                manager.option.pending = null;
            } else {
                manager.logger.log("CFS - Error - partner shard null");
                manager.showError(manager.resourceString(R.string.cfs_error_1));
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
                    accountManager.setAuthenticating(false);

                    // A null response or a UserCancellationException means the user cancelled the sign-in
                    Log.w("AUTHUI", "Sign in failed...");
                    // The condition reduces to a non-null response whose error is not a
                    // cancellation; only then is an error with a message shown and recorded.
                    if ((response == null || !(response.getError() instanceof UserCancellationException)) && response != null) {
                        final FirebaseUiException exception = response.getError();
                        if (exception != null) {
                            Log.e("AUTHUI", "Sign-in error: ", exception);
                            showToast(getString(R.string.signinerror) + " (AuthUI) " + response.getError().getMessage(), 17, 0);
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
                    showToast(getString(R.string.main_38), 17, 1);
                } else {
                    // In both non-OK cases the install listener is unregistered and nulled so it
                    // stops receiving state updates, but only code 1 is shown and recorded.
                    if (resultCode == 1) {
                        if (updateListener != null) {
                            appUpdateManager.unregisterListener(updateListener);
                            updateListener = null;
                        }
                        showMessage(getString(R.string.main_39));
                        logger.log("Main - onActResult - Update failed for unknown reason.");
                        logger.recordException(new Utils.UpdateException("Main - onActResult - Update failed for unknown reason."));
                        Log.e("MAIN", "Update failed result");
                    } else if (resultCode == 0) {
                        if (updateListener != null) {
                            appUpdateManager.unregisterListener(updateListener);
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
}
