/*
 * On success the result is ignored. It logs the target and sender, shows a short centred toast and
 * sends a notification to the target user with the sender's user name.
 */
package app.drawing;

import android.view.Gravity;
import android.widget.Toast;

import com.jallelio.drawportal.R;

import c.c.b.b.m.e_2;

// on drawing upload success, report it and send a notification
public class DrawingSentListener implements e_2 {

    /**
     * This is the listener that started the send. Its userId is the target, and its service
     * supplies the logger, strings, activity and sender identity.
     */
    public final SendDrawingListener owner;

    public DrawingSentListener(SendDrawingListener l) {
        owner = l;
    }

    /**
     * The argument r is never read here; only the fact of success matters.
     */
    @Override
    public void b(Object r) {
        // output success and send a notification
        owner.service.logger.c("SendDrawing - Success! Target: " + owner.userId + " From: " + owner.service.userId + " index: " + 1);
        AccountManager.showToast(owner.service, owner.service.getString(R.string.drawingsent), Gravity.CENTER, Toast.LENGTH_SHORT);
        owner.service.sendNotification(owner.userId, owner.service.activityRef.get().getPackageName(),
                "dpnewdrawing", true, "dpnewdrawing2", true, owner.service.getUserName(), true);
    }

}
