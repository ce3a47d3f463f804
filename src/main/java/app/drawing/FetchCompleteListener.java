package app.drawing;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jallelio.drawportal.MainActivity;

public class FetchCompleteListener implements OnCompleteListener<Boolean> {

    public final MainActivity activity;

    public FetchCompleteListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onComplete(Task<Boolean> task) {

        if (task.p()) {

            boolean update = task.m();
            activity.logger.c("RemoteConfig - FetchAndActivate succeeded.  Update: " + update);

        } else {

            activity.logger.c("RemoteConfig - FetchAndActivate failed: " + task.l());
        }
    }
}
