/*
 * Logs the exception passed to c under a fixed tag, then shows a localized failure message through
 * the service held by the wrapped SendDrawingListener.
 */
package app.drawing;

import android.util.Log;

import com.jallelio.drawportal.R;

public class FirebaseErrorListener implements c.c.b.b.m.d_2 {

    public final SendDrawingListener host;

    public FirebaseErrorListener(SendDrawingListener sendDrawingListener) {
        this.host = sendDrawingListener;
    }

    @Override
    public void c(Exception e) {
        Log.e("FIREBASESERVICE", "SendDrawing - failed to set index. " + e);
        host.service.showMessage(host.service.getString(R.string.senddrawing2));
    }
}
