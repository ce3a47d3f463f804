/*
 * When b is called it ignores its result: without a logged-in user it logs and shows the
 * senddrawing1 message, otherwise it runs the chain on listener.firestore through "users", the
 * user id, "drawings" and "1" with listener.fields. It then passes DrawingSentListener to the
 * returned task's f and DrawingUploadFailureListener to its d, each with the activity from
 * activityRef.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

public class SendDrawingSuccessListener implements c.c.b.b.m.e_2 {

    public final SendDrawingListener listener;
    public SendDrawingSuccessListener(SendDrawingListener listener) {
        this.listener = listener;
    }

    @Override
    public void b(Object result) {
        if (!listener.service.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "SendDrawing - user fields empty)");
            listener.service.logger.c("SendDrawing - ERROR not logged in!");
            listener.service.showMessage(listener.service.getString(R.string.senddrawing1));
            return;
        }
        c.c.b.b.m.g_2<Void> task = listener.firestore.a("users").d(listener.userId)
                .b("drawings").d("1").e(listener.fields);

        task.f(listener.service.activityRef.get(), new DrawingSentListener(listener));
        task.d(listener.service.activityRef.get(), new DrawingUploadFailureListener(listener));
    }
}
