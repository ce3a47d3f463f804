/*
 * Floods the whole drawing buffer with one colour per tap. A touch-down inside the canvas picks a
 * random brush colour, copies it into fillPaint, and sets both pending and active2. drawContent
 * then paints the full-buffer rect once as a preview and clears active2. deactivate commits a
 * pending fill into the listener's drawCanvas, while undo drops it without drawing. setListener
 * must run first, since it sizes bounds to the buffer.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;
import app.drawing.ViewPortal;

public class HighlightBrush extends DrawTool2 {
    /**
     * Set while a fill still needs its preview drawn; drawContent clears it after painting.
     */
    public boolean active2;
    public BlurPaint fillPaint;

    public HighlightBrush(BlurPaint brush) {
        super(brush);
        // The fill is solid, with blur turned off.
        this.fillPaint = new BlurPaint(this.brush);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setBlurEnabled(false);
    }

    @Override
    public void onChange(int index, boolean active) {
        this.active2 = active;
    }

    @Override
    public void setListener(ViewPortal listener) {
        this.listener = listener;
        bounds.set(0, 0, listener.bufferSize.x, listener.bufferSize.y);
    }

    @Override
    public void drawContent(Canvas g) {
        if (active2) {
            g.drawRect(bounds, fillPaint);
            active2 = false;
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!active) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cursorX = event.getX();
            cursorY = event.getY();
            // The colour changes even when the touch falls outside the canvas.
            brush.randomizeColor();
            PointF point = listener.screenToWorld(cursorX, cursorY);
            if (listener.containsPoint(point)) {
                fillPaint.setColor(brush.getColor());
                // setAlpha comes after setColor because Android's setColor also replaces the
                // alpha.
                fillPaint.setAlpha(brush.getAlpha());
                pending = true;
                active2 = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (pending) {
            listener.drawCanvas.drawRect(bounds, fillPaint);
            // If the preview was never drawn, the listener is asked to invalidate the screen and
            // the whole buffer.
            if (active2) {
                listener.invalidateScreen();
                listener.invalidateAll();
            }
            pending = false;
        }
    }

    @Override
    public boolean canDrawAt(int index) {
        return active2;
    }

    @Override
    public boolean undo() {
        // Drops the pending fill without drawing it, then invalidates so the view redraws without
        // it.
        if (pending) {
            pending = false;
            listener.invalidateScreen();
            listener.invalidateAll();
            return true;
        }
        return false;
    }

    @Override
    public Rect getBounds(int handleIndex) {
        return bounds;
    }

    /**
     * Exposes one handle, the full buffer rect, while a fill is pending.
     */
    @Override
    public int getHandleCount() { return pending ? 1 : 0; }

    public HighlightBrush(Parcel in) {
        super(in);
        // Reads in write order: base state, fillPaint, then active2 stored as a byte.
        fillPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        active2 = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(fillPaint, flags);
        dest.writeByte((byte) (active2 ? 1 : 0));
    }

    public static final Parcelable.Creator<HighlightBrush> CREATOR = new Parcelable.Creator<HighlightBrush>() {
        @Override
        public HighlightBrush createFromParcel(Parcel in) {
            return new HighlightBrush(in);
        }

        @Override
        public HighlightBrush[] newArray(int size) {
            return new HighlightBrush[size];
        }
    };

    @Override
    public int getToolSerial() {
        return 6;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
