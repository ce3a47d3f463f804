/*
 * Builds an oval shape from a center, two radii and an angle, with an optional filled interior
 * drawn under the outline. Angles of 0, 90, 180 and 270 are folded into an axis-aligned rect, with
 * the radii swapped for 90 and 270, and the rotation is dropped. Any other angle keeps the
 * unrotated rect and applies the rotation to the canvas at draw time. The oval, rotation, center
 * and optional fill are appended to the parent's parcel data in a fixed order that the parcel
 * constructor reads back.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class OvalShape extends DrawTool {

    public RectF drawRect = new RectF();
    public RectF oval;
    public int rotation;
    public float centerX, centerY;
    public BlurPaint fillBrush;

    public OvalShape(BlurPaint outline, BlurPaint fill, float x, float y, float radiusX, float radiusY, int angle) {
        super(outline, null);
        rotation = angle;
        centerX = x;
        centerY = y;
        // The padding passed with both bound calls grows with the brush's blur extent.
        int inset = ((int) brush.getBlurExtent() + 3);
        if (angle == 0 || angle == 180) {
            rotation = 0;
            oval = new RectF(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
            setRectAt(oval.left, oval.top, inset);
            expandRectTo(oval.right, oval.bottom, inset);
        } else if (angle == 90 || angle == 270) {
            rotation = 0;
            // Example: radiusX 30 and radiusY 10 at 90 degrees give a rect 20 wide and 60 tall.
            oval = new RectF(x - radiusY, y - radiusX, x + radiusY, y + radiusX);
            setRectAt(oval.left, oval.top, inset);
            expandRectTo(oval.right, oval.bottom, inset);
        } else {
            oval = new RectF(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
            // The bounds become a square with sides twice the larger radius, because the oval
            // stays inside that circle at any rotation.
            float max = Math.max(radiusX, radiusY);
            setRectAt(x - max, y - max, inset);
            expandRectTo(x + max, y + max, inset);
        }
        if (fill != null){
            fillBrush = new BlurPaint(fill);
            // The fill brush is set to FILL style whatever style it arrived with.
            fillBrush.setStyle(Paint.Style.FILL);
        }
        dirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            if (rotation != 0) {
                canvas.save();
                // The canvas is turned by the negative angle around the oval's center; save and
                // restore happen only when there is a rotation.
                canvas.rotate(-rotation, centerX, centerY);
            }
            if (fillBrush != null){
                // Fill goes first so the outline is painted over it.
                canvas.drawOval(oval,fillBrush);
            }
            canvas.drawOval(oval, brush);
            if (rotation != 0) {
                canvas.restore();
            }
        }
    }

    @Override
    public void drawAt(Canvas canvas, int x, int y) {
        if (canvas != null) {
            drawRect.set(oval);
            // The oval is shifted into drawRect, leaving oval itself untouched, and the rotation
            // pivot below is shifted by the same amount.
            drawRect.offset(x, y);

            if (rotation != 0) {
                canvas.save();
                canvas.rotate(-rotation, centerX + x, centerY + y);
            }
            if (fillBrush != null){
                canvas.drawOval(drawRect,fillBrush);
            }
            canvas.drawOval(drawRect, brush);
            if (rotation != 0) {
                canvas.restore();
            }
        }
    }

    @Override
    public int getSize() {
        return 6;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        oval.writeToParcel(dest, flags);
        dest.writeInt(rotation);
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
        if (fillBrush != null) {
            dest.writeInt(1);
            fillBrush.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public OvalShape(Parcel in) {
        super(in);
        oval = new RectF();
        oval.readFromParcel(in);
        rotation = in.readInt();
        centerX = in.readFloat();
        centerY = in.readFloat();
        // A leading 1 marks that a fill brush follows; any other value means no fill.
        if (in.readInt() == 1) {
            fillBrush = new BlurPaint(in);
        }
    }

    public static final Parcelable.Creator<OvalShape> CREATOR = new Parcelable.Creator<OvalShape>() {
        @Override
        public OvalShape createFromParcel(Parcel in) {
            return new OvalShape(in);
        }

        @Override
        public OvalShape[] newArray(int size) {
            return new OvalShape[size];
        }
    };
}
