/*
 * Second step of sending a drawing, run after SendDrawingListener's counter update succeeds. It
 * rechecks the login, then builds a task from owner.firestore with "users", owner.userId,
 * "drawings", the pre-increment index and owner.fields. It attaches DrawingSentListener for
 * success and DrawingUploadFailureListener for failure, both bound to the service's activity.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

public class DrawingUploadSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void>
{
    public final long drawingIndex;
    public final SendDrawingListener owner;

    public DrawingUploadSuccessListener(SendDrawingListener owner_, long index_)
    {
        this.owner = owner_;
        this.drawingIndex = index_;
    }

    @Override
    public void onSuccess(Void aVoid)
    {
        // The login is checked again because it may have changed while the counter update was
        // pending.
        if (!owner.service.isLoggedIn()) {
            Log.e("FIREBASESERVICE", "SendDrawing - user fields empty)");
            owner.service.logger.c("SendDrawing - ERROR not logged in!");
            owner.service.showError(owner.service.getString(R.string.senddrawing1));
            return;
        }

        com.google.android.gms.tasks.Task<Void> task = owner.firestore
                .a("users").d(owner.userId)
                .b("drawings").d(String.valueOf(drawingIndex))
                .e(owner.fields);

        task.addOnSuccessListener(owner.service.activityRef.get(), new DrawingSentListener(owner));
        task.addOnFailureListener(owner.service.activityRef.get(), new DrawingUploadFailureListener(owner));
    }
}
