/*
 * Maps between a drawing buffer and the screen and tracks which buffer regions need redrawing.
 * Either fitToScreen scales the whole buffer into dstRect (scaled true), or the unscaled view
 * scrolls by offset, with updateRects deriving srcRect and dstRect; the two coordinate conversions
 * follow whichever mode is set. Geometry reads bufferSize and screenSize, which stay zero until
 * setBufferDims and setScreenDims run.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ViewPortal implements Parcelable {

    public c.c.e.o.d_2 logger = c.c.e.o.d_2.b();

    //members
    public float zoom;
    public PointF offset;    //offset from the view when unscaled
    public float scale;    //scaling of canvas drawn to screen
    public Point bufferSize;
    public Point screenSize;
    public Bitmap bufferBitmap;
    public Bitmap drawBitmap;
    public Canvas drawCanvas;
    /**
     * Origin stays at 0,0; setBufferDims sets only right and bottom, so it spans the whole buffer
     * and bounds the dirty rects.
     */
    public Rect bufferRect;
    /**
     * Buffer area to draw and the screen area it lands in, written by updateRects or fitToScreen.
     */
    public Rect srcRect;
    public Rect dstRect;
    /**
     * Scratch objects reused to avoid allocation; tempPoint is the value the conversions return.
     */
    public PointF tempPoint;
    public Rect tempRect;
    /**
     * invalidRects grows only while collecting is true, whereas dirtyRects takes every non-empty
     * clamped rect.
     */
    public ArrayList<Rect> invalidRects;
    public ArrayList<Rect> dirtyRects;
    public ArrayList<Rect> pendingRects;
    public boolean dirty;
    public boolean scaled;
    public boolean screenReady;
    public boolean hasBuffer;
    public boolean collecting;
    public boolean invalidated;
    public boolean enabled;
    public boolean savedFlag;
    public boolean lefty;     // tool overlays go to the left edge

    public ViewPortal(float z) {

        zoom = z;
        scale = 1f;
        offset = new PointF();
        screenSize = new Point();
        bufferSize = new Point();
        srcRect = new Rect();
        dstRect = new Rect();
        dirtyRects = new ArrayList<>(10);
        invalidRects = new ArrayList<>(10);
        pendingRects = new ArrayList<>(10);
        dirty = false;
        invalidated = false;
        scaled = false;
        enabled = true;
        collecting = false;
        screenReady = false;
        hasBuffer = false;
        drawBitmap = null;
        drawCanvas = null;
        bufferBitmap = null;
        tempPoint = new PointF();
        bufferRect = new Rect();
        tempRect = new Rect();
    }

    public boolean containsPoint(PointF point) {

        // Coordinates are truncated toward zero, and Rect.contains excludes the right and bottom
        // edges, so x equal to the buffer width is outside.
        return bufferRect.contains((int) point.x, (int) point.y);
    }

    public void reset() {

        logger.c("VP - Reset");

        dirtyRects.clear();
        invalidRects.clear();
        pendingRects.clear();
        dirty = false;
        invalidated = false;
    }

    public void invalidateAll() {

        logger.c("VP - InvalidateInet");

        // Replaces any collected invalid rects with one copy of the full buffer rect; unlike
        // addInvalidRect this ignores collecting.
        invalidated = true;
        invalidRects.clear();
        invalidRects.add(new Rect(bufferRect));
    }

    public void invalidateScreen() {

        logger.c("VP - InvalidateScreen");

        dirty = true;
        dirtyRects.clear();
        dirtyRects.add(new Rect(bufferRect));
    }

    public void setDirty(boolean d) {

        // The list is cleared whatever the flag, so setDirty(true) leaves dirty set with no rects
        // listed.
        dirtyRects.clear();
        dirty = d;
    }

    public void addDirtyRect(Rect rect) {

        if (rect == null)
            return;

        // Works on a copy so the caller's Rect is untouched; e.g. (-5,10,30,40) on a 20x100 buffer
        // is clamped to (0,10,20,40).
        Rect r = new Rect(rect);

        if (r.left < 0)
            r.left = 0;
        if (r.top < 0)
            r.top = 0;
        if (r.right > bufferRect.right)
            r.right = bufferRect.right;
        if (r.bottom > bufferRect.bottom)
            r.bottom = bufferRect.bottom;
        // A rect lying fully outside the buffer clamps to empty and is dropped here.
        if (r.isEmpty())
            return;

        dirtyRects.add(r);
        dirty = true;

        addInvalidRect(r);
    }

    public void addInvalidRect(Rect rect) {

        if (rect == null)
            return;
        if (!collecting)
            return;

        Rect r = new Rect(rect);

        invalidRects.add(r);

        // Merging joins only overlapping pairs, so disjoint rects can keep the list above 500 and
        // cause a merge on every later add.
        if (invalidRects.size() > 500)
            mergeInvalidRects();

        invalidated = true;
    }

    public void setBufferDims(int w, int h) {

        logger.c("VP - setBufferDims: " + w + " x " + h);
        logger.a.d("VPbufferw", Integer.toString(w));
        logger.a.d("VPbufferh", Integer.toString(h));

        bufferSize.x = w;
        bufferSize.y = h;

        bufferRect.right = w;
        bufferRect.bottom = h;
    }

    public void setScreenDims(int w, int h) {

        logger.c("VP - setScreenDims: " + w + " x " + h);
        logger.a.d("VPscreenw", Integer.toString(w));
        logger.a.d("VPscreenh", Integer.toString(h));

        screenSize.x = w;
        screenSize.y = h;
    }

    public void zoomAt(float x, float y) {

        if (scaled)
            return;

        // Centres the view on world point (x, y): screen width 1080, scale 2 and x 500 give
        // offset.x = -270 + 500 = 230, so world x 230 to 770 is visible.
        offset.x = -screenSize.x / 2f / scale + x;
        offset.y = -screenSize.y / 2f / scale + y;

        updateRects();
    }

    public void setOffset(float x, float y) {

        // Only stores the offset; srcRect and dstRect keep their old values until updateRects
        // runs.
        offset.x = x;
        offset.y = y;
    }


    public void updateRects() {

        // A negative offset puts the buffer's left edge inside the screen, so drawing starts at
        // -offset.x * scale on screen and at buffer column 0.
        if (offset.x < 0) {

            dstRect.left = (int) (-offset.x * scale);
            srcRect.left = 0;
        } else {

            dstRect.left = 0;
            srcRect.left = (int) offset.x;
        }

        if (offset.y < 0) {
            dstRect.top = (int) (-offset.y * scale);
            srcRect.top = 0;
        } else {
            dstRect.top = 0;
            srcRect.top = (int) offset.y;
        }

        // If the buffer ends before the screen's right edge, dst stops there: buffer 800, offset
        // -100, scale 1, screen 1080 gives 900 < 1080, so dst right is 900 and src right 800.
        if ((bufferSize.x - offset.x) < screenSize.x / scale) {
            dstRect.right = (int) ((bufferSize.x - offset.x) * scale);
            srcRect.right = bufferRect.right;
        } else {
            dstRect.right = screenSize.x;
            srcRect.right = (int) (screenSize.x / scale + offset.x);
        }

        if ((bufferSize.y - offset.y) < screenSize.y / scale) {
            dstRect.bottom = (int) ((bufferSize.y - offset.y) * scale);
            srcRect.bottom = bufferRect.bottom;
        } else {
            dstRect.bottom = screenSize.y;
            srcRect.bottom = (int) (screenSize.y / scale + offset.y);
        }
    }

    public void fitToScreen() {

        // buffer fits on screen: draw unscaled and centered
        if ((bufferSize.x <= screenSize.x) && (bufferSize.y <= screenSize.y)) {

            scaled = false;
            scale = 1.0f;

            // With scale 1 this centres the buffer: buffer 800 on screen 1080 gives offset.x = 400
            // - 540 = -140, and updateRects places it at screen 140 to 940.
            offset.x = bufferSize.x / 2f - (screenSize.x / 2f) / scale;
            offset.y = bufferSize.y / 2f - (screenSize.y / 2f) / scale;
            updateRects();
            return;
        }

        srcRect.top = 0;
        srcRect.left = 0;

        srcRect.right = bufferRect.right;
        srcRect.bottom = bufferRect.bottom;

        int sw = screenSize.x;
        int sh = screenSize.y;
        int bw = bufferSize.x;
        int bh = bufferSize.y;

        // Aspect ratios pick the limiting side; a zero height makes the float division give
        // infinity or NaN rather than throw.
        float s = (float) sw / (float) sh;
        float bs = (float) bw / (float) bh;

        // A screen wider than the buffer fits height and centres horizontally, otherwise width
        // fits: screen 1080x1920 with buffer 2000x2000 gives scale 0.54, scaled height 1080, top
        // 420, bottom 1500.
        if (s > bs) {
            dstRect.top = 0;
            dstRect.bottom = sh - 1;
            scale = (float) sh / (float) bh;
            float scaledWidth = scale * bw;
            dstRect.left = (int) ((sw - scaledWidth) / 2f);
            dstRect.right = dstRect.left + (int) (scale * bw);
        } else {
            dstRect.left = 0;
            dstRect.right = sw - 1;
            scale = (float) sw / (float) bw;
            float scaledHeight = scale * bh;
            dstRect.top = (int) ((sh - scaledHeight) / 2f);
            dstRect.bottom = dstRect.top + (int) (scale * bh);
        }

        scaled = true;
    }

    public PointF worldToScreen(float x, float y) {

        // Returns the shared tempPoint, so the next call to either conversion overwrites this
        // result; copy it if both are needed.
        if (scaled) {

            //convert for display on possibly scaled screen
            tempPoint.set(x * scale + dstRect.left, y * scale + dstRect.top);
        } else {

            tempPoint.set((x - offset.x) * scale, (y - offset.y) * scale);
        }

        return tempPoint;
    }

    public PointF screenToWorld(float x, float y) {

        // Inverse of worldToScreen in both modes: scaled with scale 0.54 and dstRect.top 420,
        // screen y 690 maps to world y 500.
        if (scaled) {

            //reverse the screen-based scaling given by fitscreen
            tempPoint.set((x - dstRect.left) / scale, (y - dstRect.top) / scale);
        } else {

            //1 : 1 scaling plus scrolling
            tempPoint.set(x / scale + offset.x, y / scale + offset.y);
        }

        return tempPoint;
    }

    public void setDrawObjects(Canvas canvas, Bitmap drawbitmap, Bitmap buffer) {

        logger.c("ViewPortal - SetDrawObjects " + canvas + " " + drawbitmap + " " + buffer);

        drawCanvas = canvas;
        drawBitmap = drawbitmap;
        bufferBitmap = buffer;
    }

    // merges overlapping rects whose union is smaller than their summed areas, restarting after each merge
    public void mergeDirtyRects() {

        for (int i = 0; i < dirtyRects.size(); ) {

            Rect a = dirtyRects.get(i++);

            boolean merged = false;

            for (int j = i; j < dirtyRects.size(); ++j) {

                Rect b = dirtyRects.get(j);

                if (Rect.intersects(a, b)) {

                    tempRect.set(a);
                    tempRect.union(b);

                    // E.g. (0,0,10,10) and (5,0,15,10): 200 > 150, so a grows in place to
                    // (0,0,15,10) and b is removed.
                    int areaB = a.width() * a.height() + b.width() * b.height();
                    int areaU = tempRect.width() * tempRect.height();

                    if (areaB > areaU) {
                        a.set(tempRect);
                        dirtyRects.remove(j);
                        merged = true;
                        break;
                    }
                }
            }

            if (merged) {
                // The scan restarts because the grown rect may now overlap earlier ones; each
                // merge removes one entry, so the loop ends.
                i = 0;
            }
        }
    }

    // merges overlapping rects whose union is smaller than their summed areas, restarting after each merge
    public void mergeInvalidRects() {

        // Same procedure as mergeDirtyRects on invalidRects; addInvalidRect calls it once that
        // list passes 500 entries.
        for (int i = 0; i < invalidRects.size(); ) {

            Rect a = invalidRects.get(i++);

            boolean merged = false;

            for (int j = i; j < invalidRects.size(); ++j) {

                Rect b = invalidRects.get(j);

                if (Rect.intersects(a, b)) {

                    tempRect.set(a);
                    tempRect.union(b);

                    int areaB = a.width() * a.height() + b.width() * b.height();
                    int areaU = tempRect.width() * tempRect.height();

                    if (areaB > areaU) {
                        a.set(tempRect);
                        invalidRects.remove(j);
                        merged = true;
                        break;
                    }
                }
            }

            if (merged) {
                i = 0;
            }
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Values are read back by position, so this order must match the Parcel constructor
        // exactly.
        dest.writeByte((byte) (screenReady ? 1 : 0));
        dest.writeByte((byte) (scaled ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (collecting ? 1 : 0));
        dest.writeByte((byte) (savedFlag ? 1 : 0));
        dest.writeFloat(scale);
        dest.writeParcelable(offset, flags);
        dest.writeTypedList(invalidRects);
        dest.writeByte((byte) (invalidated ? 1 : 0));
        dest.writeTypedList(pendingRects);
        dest.writeFloat(zoom);
    }

    /**
     * Restores in writeToParcel order; sizes, srcRect, dstRect, dirtyRects and bitmaps come back
     * empty or null, lefty and hasBuffer come back false, and logger comes from its field
     * initializer.
     */
    public ViewPortal(Parcel in) {

        screenReady = in.readByte() != 0;
        scaled = in.readByte() != 0;
        enabled = in.readByte() != 0;
        collecting = in.readByte() != 0;
        savedFlag = in.readByte() != 0;
        scale = in.readFloat();
        offset = in.readParcelable(PointF.class.getClassLoader());
        invalidRects = in.createTypedArrayList(Rect.CREATOR);
        invalidated = in.readByte() != 0;
        pendingRects = in.createTypedArrayList(Rect.CREATOR);
        zoom = in.readFloat();

        screenSize = new Point();
        bufferSize = new Point();
        srcRect = new Rect();
        dstRect = new Rect();
        dirtyRects = new ArrayList<>(10);
        dirty = false;
        drawBitmap = null;
        drawCanvas = null;
        bufferBitmap = null;
        tempPoint = new PointF();
        bufferRect = new Rect();
        tempRect = new Rect();
        hasBuffer = false;
    }

    /**
     * Used by Parcel readers to rebuild instances through the Parcel constructor.
     */
    public static final Creator<ViewPortal> CREATOR = new Creator<ViewPortal>() {

        @Override
        public ViewPortal createFromParcel(Parcel in) {

            return new ViewPortal(in);
        }

        @Override
        public ViewPortal[] newArray(int size) {

            return new ViewPortal[size];
        }
    };
}
