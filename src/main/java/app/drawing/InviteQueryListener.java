/*
 * Handles the result of looking up an invitee by email and, when a user is found, records the
 * partnership and sends the invite. The lookup is one-shot: both callbacks first drop the
 * "InviteQuery" entry from service.listeners, the same key InviteTimeoutTask drops on timeout. On
 * a match it informs the callbacks and presence, pushes partner records through the
 * realtime-database and Firestore chains, marks the service as host, starts listening for the
 * partner, and writes the invite under the invitee's uid, with a notification once that write
 * succeeds.
 */
package app.drawing;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jallelio.drawportal.R;

public class InviteQueryListener implements ValueEventListener
{
    public final AccountManager service;
    public final String email;

    public InviteQueryListener(AccountManager service_, String email_)
    {
        this.service = service_;
        this.email = email_;
    }

    @Override
    public void onCancelled(DatabaseError error)
    {
        // Cancellation also ends the lookup, so the listener entry is dropped before the database
        // error is reported with the email.
        service.listeners.removeListener("InviteQuery");

        service.showError(service.getString(R.string.cfs_1) + " " + email); // db error
        Log.e("FIREBASESERVICE", "Invite query DB cancel " + error);

        service.logger.c("Invite query DB cancel " + error);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot)
    {
        service.listeners.removeListener("InviteQuery");
        if (snapshot.exists())
        {
            // The sender's userId and shard are needed below, so a match is useless without a
            // login.
            if (!service.isLoggedIn()) {
                Log.e("FIREBASESERVICE", "OnFinishInvite - user fields empty");
                service.showError(service.getString(R.string.cfs_7) + " " + email + " " + service.getString(R.string.cfs_error_6));

                service.logger.c("CFS - onFinishInvite - Not logged in.");
                return;
            }

            String uid = null;
            String name = null;
            // Children map uid to name, and only the last child is kept: with several matches the
            // last one wins, and with none uid stays null.
            for (DataSnapshot result2 : snapshot.getChildren()) {
                name = result2.getValue(String.class);
                uid = result2.getKey();
            }

            if (uid == null) {
                // error
                service.showError(service.getString(R.string.cfs_1) + " " + email);

                service.logger.c("onFinishInvite query - uid for " + email + " is null.");
                return;
            }

            // send message to invited with current user uid
            service.logger.c("onFinishInvite query found: " + uid);

            // user info to store
            SessionInfo.UserInfo uinfo = new SessionInfo.UserInfo();
            // ServerValue.TIMESTAMP is replaced with the server's time when the value is written.
            uinfo.email = service.getUserName();
            uinfo.uid = service.userId;
            uinfo.ts = ServerValue.TIMESTAMP;
            uinfo.shard = service.shard;

            // The anonymous listeners below can capture only effectively final locals, and name is
            // reassigned in the loop.
            String finalName = name;
            final String finalUid = uid;

            // add partner info and notify callback
            if (service.callbacks != null)
            {
                // When callbacks is null this step is skipped, but the presence update and the
                // database writes still go ahead.
                service.callbacks.addPartner(service.userId, finalUid, uinfo.shard);
                service.callbacks.updateDrawing(finalName, finalUid, false);
            }

            // send presence info to use by application
            SessionInfo.PresenceInfo info = new SessionInfo.PresenceInfo();
            info.uid = uid;
            info.name = name;
            service.updatePresence(info);

            // store partner name in the realtime database
            AccountManager.getDatabase(
                    service.shard)
                    .b("users")
                    .j(service.userId) // add partners.uid field
                    .j("partners").j(uid)
                    .j("name").m(name)
                    .addOnFailureListener(service.activityRef.get(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e)
                        {
                            service.logger.c("CFS - Error - onFinishInvite - couldn't add partner");
                            service.showError(service.getString(R.string.cfs_error_2) + " " + finalName);
                        }
                    });


            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            // firestore db add partner entry
            NamedEntry.Connection connection = new NamedEntry.Connection(finalName, c.c.e.v.k.a);
            firestore
                    .a("users")
                    .d(service.userId)
                    .b("partners")
                    .d(uid)
                    .e(connection)
                    .addOnFailureListener(service.activityRef.get(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e)
                        {
                            service.logger.c("CFS - Error - onFinishInvite - failed to create partner field");
                            service.showError(service.getString(R.string.cfs_error_3) + " " + finalName);
                        }
                    });

            firestore.a("users")
                    .d(service.userId)
                    .b("partners")
                    .d(uid)
                    .b("data")
                    .d("data")
                    .c();

            // hostStatus marks this side as the inviter before listenForPartner starts.
            service.setState(1); // invited partner
            service.hostStatus = true;

            service.listenForPartner();

            String ownEmail = service.getUserName();
            final String invitedUid = uid;
            // The invite goes through getDatabase() with no shard, unlike the partner-name entry
            // above, which uses service.shard.
            Task<Void> invite = AccountManager
                    .getDatabase().b("users").j(finalUid).j("invite").m(uinfo);
            invite.addOnFailureListener(service.activityRef.get(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e)
                {
                    service.logger.c("CFS - Error - onFinishInvite - failed to write invite");
                    service.showError(service.getString(R.string.cfs_7) + " " + email + " " + service.getString(R.string.cfs_8));
                }
            });

            // Only after the invite write succeeds is the "event_invite" analytics call made and a
            // notification sent to the invitee with the sender's user name.
            invite.addOnSuccessListener(service.activityRef.get(), new OnSuccessListener<Void>()
            {
                @Override
                public void onSuccess(Void avoid)
                {
                    service.analytics.a(
                            "event_invite",
                            null);

                    service.sendNotification(invitedUid, service.activityRef.get().getPackageName(),
                            "dpinvite",
                            true,
                            "dpinvite2", true, ownEmail, false);
                }
            });

            // The toast appears at once, before any of the writes above have finished.
            AccountManager.showToast(service, service.getString(R.string.cfs_9) + " " + finalName, Gravity.CENTER, Toast.LENGTH_SHORT);
        }
        else
        {
            // no user found
            service.showError(service.getString(R.string.cfs_5) + " " + email);
        }
    }
}
