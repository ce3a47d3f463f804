/*
 * Handles the result of the "NickCheck" database query made when a user sets a nickname. Both
 * callbacks first remove the NickCheck listener. If snapshot.a() is true the user gets the cfs_11
 * notice; otherwise the signed-in user's profile is updated with the name, and on success the
 * service gets a new SessionInfo and is marked logged in, with login and user-changed
 * notifications. Auth errors, profile update failures and a cancelled query each show an error or
 * message through the service.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;
import com.jallelio.drawportal.Utils.UpdateProfileException;

public class NicknameUpdateListener implements c.c.e.p.v {
    public final String name;
    public final AccountManager service;

    public NicknameUpdateListener(AccountManager service, String name) {
        this.service = service;
        this.name = name;
    }

    @Override
    public void b(c.c.e.p.c_2 snapshot) {
        this.service.listeners.removeListener("NickCheck");
        // A session already present is logged as unexpected and the service signs out, but
        // processing then goes on with the same snapshot.
        if (this.service.session != null) {
            Log.e("FIREBASESERVICE", "FinishNickName - already have a user field somehow...  Signing out.");
            this.service.logger.c("FinishNickName query - already have a user field!");
            this.service.signOut();
        }
        if (snapshot.a()) {
            ServiceCallbacks agent = this.service.callbacks;
            if (agent != null) {
                agent.showNotice(this.service.getString(R.string.cfs_11));
            }
        } else {
            final c.c.e.m.i user = this.service.auth.f;
            String str = null;
            // With no current user, or when user.L() is false, the cfs_12 error is shown and no
            // profile update is sent.
            if (user == null || !user.L()) {
                AccountManager accountManager = this.service;
                accountManager.showError(accountManager.getString(R.string.cfs_12));
                this.service.logger.c("FinishNickname query - auth ERROR");
                return;
            }
            // Captured before the async calls so both callbacks can log the uid.
            final String uid = ((c.c.e.m.a0.t0) user).e.d;
            if (this.name != null) {
                str = this.name;
            }
            // For name "Ann" the request carries "Ann" and false; for a null name it carries null
            // and true.
            c.c.b.b.m.g_2<Void> profileUpdate = user.S(new c.c.e.m.y(str, null, this.name == null, false));
            // Both listeners are bound to the activity held in activityRef; in the success
            // listener the session is assigned before notifyLogin and notifyUserChanged run, so
            // both notifications see the new session.
            profileUpdate.f(this.service.activityRef.get(), new c.c.b.b.m.e_2<Void>() {
                @Override
                public void b(Void aVoid) {
                    NicknameUpdateListener.this.service.logger.c("Profile updated: " + uid);
                    NicknameUpdateListener.this.service.onProfileUpdated(uid);
                    NicknameUpdateListener.this.service.session = new SessionInfo(Boolean.valueOf(true), NicknameUpdateListener.this.name);
                    AccountManager.notifyLogin(NicknameUpdateListener.this.service);
                    NicknameUpdateListener.this.service.setLoggedIn(true);
                    AccountManager.notifyUserChanged(NicknameUpdateListener.this.service);
                }
            });
            profileUpdate.d(this.service.activityRef.get(), new c.c.b.b.m.d_2() {
                @Override
                public void c(Exception e) {
                    c.c.e.o.d_2 logger = NicknameUpdateListener.this.service.logger;
                    logger.c("Couldn't update profile for: " + uid + " " + NicknameUpdateListener.this.name);
                    NicknameUpdateListener.this.service.logger.d(new UpdateProfileException("Couldn't update profile."));
                    AccountManager accountManager = NicknameUpdateListener.this.service;
                    accountManager.showError(accountManager.getString(R.string.cfs_13));
                }
            });
        }
    }

    @Override
    public void a(c.c.e.p.d_2 databaseError) {
        // Removing the listener first keeps a cancelled query from leaving NickCheck registered.
        this.service.listeners.removeListener("NickCheck");
        c.c.e.o.d_2 logger = this.service.logger;
        logger.c("FinishNickname query DB cancelled " + databaseError);
        AccountManager accountManager = this.service;
        ServiceCallbacks agent = accountManager.callbacks;
        // The message and setLoading(false) happen only when callbacks are registered; otherwise
        // the cancel is only logged.
        if (agent != null) {
            agent.showMessage(accountManager.getString(R.string.cfs_14));
            this.service.logger.c("CFS - Error - FinishNickname - DB cancel");
            this.service.callbacks.setLoading(false);
        }
    }
}
