/*
 * Places coloured blobs on a touch-down inside the canvas: one main blob with a random size and
 * colour at the touched world point, plus a random number of smaller satellite blobs in a ring
 * around it. The new shapes go into the inherited item list, and the brush is marked dirty and
 * pending. init sets the paint to a filled, round-joined, anti-aliased style. Restoring from a
 * parcel rebuilds the blob list with BlobShape's creator and then calls applyRandom.
 */
package app.drawing.brush;

import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import java.util.ArrayList;

public class BlobBrush extends ItemBrush {
    public BlobBrush(BlurPaint brush) {
        super(brush, 10);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!active) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int width = (int)brush.getStrokeWidth();
            // The main blob's size falls in [width, 2*width). nextInt needs a stroke width of at
            // least 1.
            int size = random.nextInt(width) + width;
            cursorX = event.getX();
            cursorY = event.getY();
            PointF point = listener.screenToWorld(cursorX, cursorY);
            if (listener.containsPoint(point)) {
                brush.randomizeColor();

                BlobShape blob = new BlobShape(brush, point, size, random);
                items.add(blob);
                // The satellite count is at most (width-1)/8, so brushes 8 px wide or narrower get
                // none. When the loop does run, width is at least 9, so size is at least 9 and
                // size/3 is at least 3, which keeps the nextInt bound below positive.
                int few = random.nextInt(width) / 8;
                for (int i = 0; i < few; i++) {
                    int smallSize = size / 3;
                    smallSize = random.nextInt(smallSize) + 5;
                    // Satellites land between 2*size and 2.5*size from the main blob's centre, at
                    // a random angle. For example, size 20 puts them 40 to 50 units away.
                    float distance = (size * 2) + (random.nextFloat() * size) / 2;
                    float rotation = random.nextFloat() * (float)Math.PI * 2;
                    float cx = point.x + distance * (float)Math.cos(rotation);
                    float cy = point.y + distance * (float)Math.sin(rotation);
                    blob = new BlobShape(brush, new PointF(cx, cy), smallSize, random);
                    items.add(blob);
                }
                dirty = true;
                pending = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void init() {
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.FILL);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    public BlobBrush(Parcel in) {
        super(in);
        // The blob list must be in place before applyRandom runs.
        items = (ArrayList) in.createTypedArrayList(BlobShape.CREATOR);
        applyRandom();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<BlobBrush> CREATOR = new Parcelable.Creator<BlobBrush>() {
        @Override
        public BlobBrush createFromParcel(Parcel in) {
            return new BlobBrush(in);
        }

        @Override
        public BlobBrush[] newArray(int size) {
            return new BlobBrush[size];
        }
    };

    @Override
    public int getToolSerial() {
        return 5;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
