package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Rect;

/*
 * The canvas as the back-ends see it. Its drawing number changes with each new canvas, so pieces
 * meant for an older drawing are dropped; the changed parts of the own layer are handed out to be
 * sent, and the partner's pieces are drawn on the partner's layer.
 */

public interface DrawingHost
{
    long getDrawingNum();

    int getFrontWidth();

    int getFrontHeight();

    // the next changed part of the own layer, or null; its place goes into returnRect
    Bitmap copyFrontRect(long drawingNum, Rect returnRect);

    // the piece handed out for that part has been written for the partner
    void dropPendingRect(Rect rect);

    void drawRemoteBitmap(long drawingNum, Bitmap bmp, int x, int y);

    // marks the whole own layer as changed, so all of it is sent again
    void resetPortal();
}
