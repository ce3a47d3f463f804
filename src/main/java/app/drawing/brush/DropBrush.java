/*
 * Drops one DropShape at the touched world point on a touch-down inside the canvas, then marks the
 * brush dirty and pending for the item-list base. It keeps two paints. The first is brush, turned
 * black in the constructor, set to a round stroked style in init, and handed to each drop as its
 * line paint. The second is brushPaint, a copy of the incoming brush that supplies each drop's
 * fill colour. setColor2 and setEnabled change only brushPaint.
 */
package app.drawing.brush;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import java.util.ArrayList;

public class DropBrush extends ItemListTool {
    public BlurPaint brushPaint;

    public DropBrush(BlurPaint brush) {
        super(brush, 10);
        // The copy is taken before the colour is set to black, so it keeps the incoming colour.
        brushPaint = new BlurPaint(this.brush);
        this.brush.setColor(Color.BLACK);
    }

    @Override
    public void setColor2(int color) {
        brushPaint.setColor(color);
    }

    @Override
    public void setEnabled(boolean value) {
        // Turns random colouring on or off for the fill colour only.
        brushPaint.randomColorOn = value;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!active) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Drop size is half the stroke width, truncated to int; a width of 9 gives size 4.
            float size = brush.getStrokeWidth() / 2;
            cursorX = event.getX();
            cursorY = event.getY();
            PointF point = listener.screenToWorld(cursorX, cursorY);
            if (listener.containsPoint(point)) {
                // Gives each drop its own fill colour when random colouring is on.
                brushPaint.randomizeColor();
                DropShape blob = new DropShape(brush, brushPaint, point, (int) size, random);
                items.add(blob);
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
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    public DropBrush(Parcel in) {
        super(in);
        items = (ArrayList) in.createTypedArrayList(DropShape.CREATOR);
        // Reads in this order: base state, the drops through DropShape.CREATOR, then the fill
        // paint. applyRandom runs afterwards.
        brushPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        applyRandom();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(brushPaint, flags);
    }

    public static final Parcelable.Creator<DropBrush> CREATOR = new Parcelable.Creator<DropBrush>() {
        @Override
        public DropBrush createFromParcel(Parcel in) {
            return new DropBrush(in);
        }

        @Override
        public DropBrush[] newArray(int size) {
            return new DropBrush[size];
        }
    };

    @Override
    public int getToolSerial() {
        return 18;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
