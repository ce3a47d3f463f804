/*
 * Reacts to each Firebase authentication state change by comparing the user read from the
 * manager's auth object with the session and user id kept in the shared AccountManager. Each
 * combination of session and user takes its own branch. A different user while a session is held
 * signs out. Neither present clears the user id. A user without a session may become a new guest
 * or regular session, which then loads data and starts listeners. A session without a user is
 * handled as a disabled or deleted account. Callbacks may be null and are checked before each use.
 */
package app.drawing;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ServerValue;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallelio.drawportal.R;
import com.jallelio.drawportal.Utils;

import java.util.Random;

public class AuthStateListener implements FirebaseAuth.AuthStateListener {
    public final AccountManager accountManager;

    public AuthStateListener(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        // Every branch below is chosen only from whether this value and accountManager.session are
        // null, not from the firebaseAuth argument.
        c.c.e.m.i currentUser = accountManager.auth.f;
        accountManager.logger.c("AuthState - local user: " + accountManager.userId);

        if (currentUser != null) {
            accountManager.logger.c("Auth user: " + ((c.c.e.m.a0.t0) currentUser).e.d);
        } else {
            Log.v("FIREBASESERVICE", "AuthStateListener UID: null");
        }

        if (accountManager.session != null && currentUser != null) {
            // When the signed-in user's e.d differs from the stored userId while a session exists,
            // the local user is cleared, marked logged out and signed out, and only then is the
            // cfs_27-style error shown with cfs_25.
            if (!((c.c.e.m.a0.t0) currentUser).e.d.equals(accountManager.userId)) {
                Log.e("FIREBASESERVICE", "How did this happen?  User still on record - but new user generated authstatechange");
                accountManager.logger.c("AuthState - User mismatch!");
                accountManager.logger.d(new Utils.UserMismatchException("User mismatch!"));

                accountManager.clearUser();
                accountManager.setLoggedIn(false);
                accountManager.signOut();
                if (accountManager.callbacks != null) {
                    accountManager.callbacks.setLoading(false);
                }
                accountManager.showError(accountManager.getString(R.string.cfs_25));
            }
            // Reached after the mismatch handling as well, so busy is cleared on both outcomes of
            // this branch.
            accountManager.logger.c("AuthState - no changes");
            accountManager.setBusy(false);

        } else if (accountManager.session == null && currentUser == null) {
            accountManager.logger.c("AuthState - not logged in");
            // With neither a session nor a user, the id is reset to null and the UI refreshed;
            // busy is not changed here.
            accountManager.setUserId(null);
            if (accountManager.callbacks != null) {
                accountManager.callbacks.refreshUi();
            }

        } else if (accountManager.session == null) {
            // Branch logged as ANON. It returns early when the nickname dialog is open or a
            // listener named NickCheck is already registered, so no second check is started.
            if (currentUser.L()) {
                accountManager.logger.c("AuthState - ANON");

                if (accountManager.callbacks != null) {
                    accountManager.callbacks.refreshUi();
                    if (accountManager.callbacks.isNicknameDialogOpen() || accountManager.listeners.hasListener("NickCheck")) {
                        accountManager.logger.c("AuthState - Nickname dialog open or listener already set...");
                        return;
                    }
                }
                c.c.e.m.a0.t0 user = (c.c.e.m.a0.t0) currentUser;
                String displayName = user.e.f;
                // While a nickname is still required no session is created: a notice with a null
                // message is shown and the method stops.
                if (accountManager.nicknameRequired) {
                    if (accountManager.callbacks != null) {
                        accountManager.callbacks.showNotice(null);
                    }
                    accountManager.setBusy(false);

                    return;
                }

                // The name from e.f needs at least 5 characters. For example, a 4-letter name is
                // rejected with the cfs_26 notice, while a 5-letter name is passed to SessionInfo
                // together with TRUE.
                if (displayName == null || displayName.length() < 5) {
                    Log.e("FIREBASESERVICE", "AUTH STATE: NO NICKNAME");
                    accountManager.logger.c("AuthState - nick not properly set: " + displayName);
                    if (accountManager.callbacks != null) {
                        accountManager.callbacks.showNotice(accountManager.getString(R.string.cfs_26));
                    }
                    accountManager.setBusy(false);
                    return;

                } else {
                    accountManager.setUserId(user.e.d);
                    accountManager.logger.c("AuthState - Guest login: " + accountManager.userId);
                    accountManager.session = new SessionInfo(Boolean.TRUE, displayName);
                }
            } else if (!currentUser.g()) {
                accountManager.logger.c("AuthState - user email not verified! " + ((c.c.e.m.a0.t0) currentUser).e.d);
                accountManager.logger.d(new Utils.EmailVerifyException("Email not verified!"));
                if (accountManager.callbacks != null) {
                    accountManager.callbacks.refreshUi();
                }
                Log.e("FIREBASESERVICE", "AUTH STATE: EMAIL NOT VERIFIED!!!");

                if (accountManager.nicknameRequired) {
                    if (accountManager.callbacks != null) {
                        accountManager.callbacks.handleAuthUser(currentUser);
                    }
                }
                accountManager.setBusy(false);

                return;
            } else {
                c.c.e.m.a0.t0 user = (c.c.e.m.a0.t0) currentUser;
                accountManager.setUserId(user.e.d);
                // A regular session is built with FALSE and the value in e.i, after the user id
                // has been stored.
                accountManager.session = new SessionInfo(Boolean.FALSE, user.e.i);

                accountManager.logger.c("AuthState - Regular login: " + accountManager.userId);
            }
            // With a nickname pending, promptNickname runs in place of the login writes.
            // Otherwise, the profile steps, the token request and the login timestamp follow only
            // if isLoggedIn holds.
            if (accountManager.nicknameRequired) {
                AccountManager.promptNickname(accountManager);
            } else {
                accountManager.logger.c("CFS - WriteLoginTimestamp: " + accountManager.userId);

                if (!accountManager.isLoggedIn()) {
                    Log.e("FIREBASESERVICE", "WriteLoginTimestamp - user fields empty)");
                    accountManager.logger.c("WriteLoginTimestamp - ERROR not logged in!");

                } else {
                    accountManager.prepareUserData();
                    accountManager.refreshProfile();
                    // The uid is captured now, so the token, which arrives later in
                    // FcmTokenCallback, is stored under the account that asked for it even if
                    // userId changes meanwhile.
                    String uid = accountManager.userId;
                    FirebaseMessaging.a().c_4.f().h(c.c.e.d0.j.a).c(c.c.b.b.m.i.a, new FcmTokenCallback(accountManager, uid));
                    // ServerValue.TIMESTAMP is a placeholder that the database server replaces
                    // with its own clock time; it is passed with the keys users, userId and
                    // logints.
                    AccountManager.getDatabase().b("users").j(accountManager.userId).j("logints").m(ServerValue.TIMESTAMP);
                }
            }
            accountManager.freshSignin = accountManager.nicknameRequired;
            accountManager.setBusy(false);

            AccountManager.loadUser(accountManager);
            // Both branches that reach this point have just assigned session, so this dereference
            // holds. nextInt(100) yields a value from 0 to 99.
            accountManager.session.timestamp = new Random().nextInt(100);
            accountManager.loadData();
            accountManager.startListeners();

        } else {
            // A session is held but no user is present. The error text begins with session.label,
            // and the user is then marked logged out and signed out.
            Log.e("FIREBASESERVICE", "AUTHSTATELISTENER ERROR - user null.  Account disabled/deleted?");
            accountManager.logger.c("AuthState - account disabled/deleted: " + accountManager.userId + " " + accountManager.session.label);
            accountManager.logger.d(new Utils.AccountDisabledDeleted("DisabledOrDeleted"));
            accountManager.showError(accountManager.session.label + accountManager.getString(R.string.cfs_27));

            accountManager.setLoggedIn(false);
            accountManager.signOut();
            if (accountManager.callbacks != null) {
                accountManager.callbacks.setLoading(false);
            }
            accountManager.setBusy(false);
        }
    }
}
