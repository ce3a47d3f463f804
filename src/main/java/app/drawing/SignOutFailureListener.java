/*
 * When AuthUI sign-out fails, logs the exception text and records an AuthUISignOutException
 * through the activity's logger; the original exception appears only in the text line.
 */
package app.drawing;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.Utils.AuthUISignOutException;

public class SignOutFailureListener implements c.c.b.b.m.d_2 {
    public final MainActivity activity;

    public SignOutFailureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(Exception e) {
        c.c.e.o.d_2 logger = this.activity.logger;
        logger.c("AuthUI failed to signout. " + e);
        this.activity.logger.d(new AuthUISignOutException("AuthUI failed to signout."));
    }
}
