/*
 * Handles a failed drawing upload reported through c(Exception). It logs the exception, records
 * the target and sender user ids through the owner's service logger, and shows the senddrawing2
 * error string.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

import c.c.b.b.m.d_2;

// on drawing upload failure, output an error
public class DrawingUploadFailureListener implements d_2 {

    public final SendDrawingListener owner;

    public DrawingUploadFailureListener(SendDrawingListener l) {
        owner = l;
    }

    @Override
    public void c(Exception e) {
        Log.e("FIREBASESERVICE", "SendDrawing - fstore failed to set drawing data. " + e);
        owner.service.logger.c("SendDrawing - Failed to set drawing data! Target: " + owner.userId + " From: " + owner.service.userId + " index: " + 1);
        owner.service.showError(owner.service.getString(R.string.senddrawing2));
    }
}
