package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

import c.c.b.b.m.d_2;

// on drawing upload failure, output an error
public class DrawingUploadFailureListener implements d_2 {

    public final DrawingSendListener owner;

    public DrawingUploadFailureListener(DrawingSendListener l) {
        owner = l;
    }

    @Override
    public void c(Exception e) {
        Log.e("FIREBASESERVICE", "SendDrawing - fstore failed to set drawing data. " + e);
        owner.session.service.logger.c("SendDrawing - Failed to set drawing data! Target: " + owner.session.userId + " From: " + owner.session.service.senderId + " index: " + 1);
        owner.session.service.showError(owner.session.service.getStringRes(R.string.senddrawing2));
    }
}
