/*
 * When fetching drawings fails, logs the exception and the user id, shows the fsgetmail2 error,
 * and calls showDrawings with null so the callbacks still receive an answer.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

public class MailFetchFailureListener implements c.c.b.b.m.d_2 {
    public final AccountManager service;
    public final String uid;

    public MailFetchFailureListener(AccountManager service, String uid) {
        this.service = service;
        this.uid = uid;
    }

    @Override
    public void c(Exception e) {
        Log.e("FIREBASESERVICE", "FSGetMail - fstore failed to get data. " + e);
        c.c.e.o.d_2 logger = this.service.logger;
        // The uid logged is the one given at construction, not the service's current userId.
        logger.c("FSGetMail - Failed to get data! UID: " + this.uid);

        AccountManager accountManager = this.service;
        accountManager.showError(accountManager.getString(R.string.fsgetmail2));
        ServiceCallbacks agent = this.service.callbacks;
        if (agent != null) {
            agent.showDrawings(null);
        }
    }
}
