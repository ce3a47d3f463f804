/*
 * Handles cancellation of the mail-fetch task: logs an error to the Android log and to the
 * service's logger, then reports no drawings by calling showDrawings with null on the service's
 * callbacks, if any are set.
 */
package app.drawing;

import android.util.Log;

import com.google.android.gms.tasks.OnCanceledListener;

public class CancelledListener implements OnCanceledListener {
    public final AccountManager service;

    public CancelledListener(AccountManager service) {
        this.service = service;
    }

    @Override
    public void onCanceled() {
        String logString = "FSGetMail - task cancelled.";
        Log.e("FIREBASESERVICE", logString);
        this.service.logger.c(logString);

        ServiceCallbacks agent = this.service.callbacks;
        if (agent != null) {
            agent.showDrawings(null);
        }
    }
}
