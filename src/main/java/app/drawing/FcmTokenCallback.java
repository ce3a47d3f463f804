/*
 * Receives the result of the token request made at login and stores the token for the uid captured
 * when the request was made.
 */
package app.drawing;

import android.util.Log;

public class FcmTokenCallback implements c.c.b.b.m.c_2<String> {
    public final String userId;

    public FcmTokenCallback(AccountManager accountManager, String uid) {
        this.userId = uid;
    }

    @Override
    public void a(c.c.b.b.m.g_2<String> task) {
        // When p() is false, a warning is logged with l() and nothing is stored.
        if (!task.p()) {
            Log.w("FIREBASESERVICE", "Fetching FCM registration token failed", task.l());
            return;
        }
        String token = task.m();
        AccountManager.getDatabase().b("users").j(this.userId).j("fcmtok").m(token);
    }
}
