/*
 * Asks the system media scanner to index one file: the constructor connects,
 * onMediaScannerConnected requests the scan of filePath, and onScanCompleted disconnects.
 */
package app.drawing;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public String filePath;
    public MediaScannerConnection scannerConnection;

    public MediaScanner(Context ctx, String filePath) {
        this.filePath = filePath;
        this.scannerConnection = new MediaScannerConnection(ctx, this);
        this.scannerConnection.connect();
    }

    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        this.scannerConnection.scanFile(this.filePath, null);
    }

    public void onScanCompleted(String path, Uri uri) {
        this.scannerConnection.disconnect();
    }
}
