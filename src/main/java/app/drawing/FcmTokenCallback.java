package app.drawing;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FcmTokenCallback implements OnCompleteListener<String> {
    public final String userId;

    public FcmTokenCallback(AccountManager accountManager, String uid) {
        this.userId = uid;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.p()) {
            Log.w("FIREBASESERVICE", "Fetching FCM registration token failed", task.l());
            return;
        }
        String token = task.m();
        AccountManager.getDatabase().b("users").j(this.userId).j("fcmtok").m(token);
    }
}
