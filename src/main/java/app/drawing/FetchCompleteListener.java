/*
 * Completion callback for a Boolean task: when task.p() is true the Boolean from task.m() is put
 * into a message for activity.logger.c, otherwise the message carries task.l(); nothing else
 * changes.
 */
package app.drawing;

import com.jallelio.drawportal.MainActivity;

public class FetchCompleteListener implements c.c.b.b.m.c_2<Boolean> {

    public final MainActivity activity;

    public FetchCompleteListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void a(c.c.b.b.m.g_2<Boolean> task) {

        if (task.p()) {

            boolean update = task.m();
            activity.logger.c("RemoteConfig - FetchAndActivate succeeded.  Update: " + update);

        } else {

            activity.logger.c("RemoteConfig - FetchAndActivate failed: " + task.l());
        }
    }
}
