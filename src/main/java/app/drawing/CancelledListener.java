package app.drawing;

import android.util.Log;

public class CancelledListener implements c.c.b.b.m.b_2 {
    public final AccountManager service;

    public CancelledListener(AccountManager service) {
        this.service = service;
    }

    @Override
    public void d() {
        String logString = "FSGetMail - task cancelled.";
        Log.e("FIREBASESERVICE", logString);
        this.service.logger.c(logString);

        ServiceCallbacks agent = this.service.callbacks;
        if (agent != null) {
            agent.showDrawings(null);
        }
    }
}
