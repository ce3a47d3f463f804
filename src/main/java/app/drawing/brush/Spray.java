/*
 * An airbrush-style tool. onTouch records where the pointer with id 0 is, in world coordinates,
 * and sets drawing. step then consumes that flag and scatters ten filled circles of random size
 * around the point onto the listener's drawCanvas, reporting their combined area as one dirty
 * rect. At most one burst is painted per step, and only after a touch event has set the flag. Each
 * touch-down also randomizes the brush colour.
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
import app.drawing.DrawTool;
import app.drawing.DrawTool2;

public class Spray extends DrawTool2 {
    public static final Parcelable.Creator<Spray> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new Spray(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Spray[size];
        }
    };
    public Rect bounds3;
    public boolean drawing;
    public PointF point;

    public Spray(BlurPaint brush) {
        super(brush);
        this.bounds3 = new Rect();
        this.point = new PointF();
        this.drawing = false;
        this.mode = 2;
        this.visible = true;
        setStrokeWidth2(brush.getStrokeWidth());
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setStrokeWidth2(float strokeWidth) {
        // Only half the given width is passed on: 20 becomes 10, including the brush width the
        // constructor passes in.
        super.setStrokeWidth2(strokeWidth / 2.0f);
    }

    @Override
    public void releaseAll() {
        BlurPaint blurPaint = this.brush;
        byte slot = blurPaint.slot;
        if (slot > 0) {
            // The blur radius scales with slot and width: slot 4 with width 20 gives 0.2; a slot
            // of 0 or below turns blur off.
            blurPaint.setBlurRadius((((float) slot) * blurPaint.getStrokeWidth()) / 400.0f);
        } else {
            blurPaint.setBlurEnabled(false);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!this.active) {
            return false;
        }
        boolean found = false;
        int index = 0;
        int i = 0;
        while (true) {
            // If no pointer has id 0, for example after the first finger lifts while another stays
            // down, the event is ignored.
            if (i >= event.getPointerCount()) {
                break;
            } else if (event.getPointerId(i) == 0) {
                index = i;
                found = true;
                break;
            } else {
                i++;
            }
        }
        if (found) {
            int action = event.getActionMasked();
            // MotionEvent codes: 0 is down, 1 up, 2 move and 3 cancel. Up and cancel stop drawing,
            // down changes colour and then records the position like move, and any other action is
            // ignored.
            if (action != 0) {
                if (action == 1) {
                    this.drawing = false;
                    return false;
                } else if (action != 2) {
                    if (action != 3) {
                        return false;
                    }
                    this.drawing = false;
                    return false;
                }
            } else {
                this.brush.randomizeColor();
            }
            PointF canvasPoint = this.listener.screenToWorld(event.getX(index), event.getY(index));
            this.cursorX = canvasPoint.x;
            this.cursorY = canvasPoint.y;
            this.drawing = true;
        }
        // Always returns false, even after recording a position.
        return false;
    }

    @Override
    public void init() {
        this.brush.setStyle(Paint.Style.FILL);
        this.brush.setAntiAlias(true);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        this.drawing = false;
    }

    @Override
    public boolean step() {
        Canvas canvas = this.listener.drawCanvas;
        if (!this.drawing || canvas == null) {
            return false;
        }
        // Cleared first so that a later step without a new touch event paints nothing.
        this.drawing = false;
        this.point.set(this.cursorX, this.cursorY);
        float radius = this.brush.getStrokeWidth();
        if (!this.listener.containsPoint(this.point)) {
            return false;
        }
        boolean firstInval = true;

        // Scatter ten dots around the cursor and grow the dirty rect to cover them
        for (int i = 0; i < 10; i++) {
            // The distance is Gaussian with a standard deviation of twice the brush width, and
            // negative draws land on the opposite side.
            float l = ((float) this.random.nextGaussian()) * radius * 2.0f;
            float a = this.random.nextFloat() * 6.2831855f;
            float x = this.cursorX + (((float) Math.cos((double) a)) * l);
            float y = this.cursorY + (((float) Math.sin((double) a)) * l);
            // A dot's radius is a fifth of the width plus up to a third of it; width 15 gives 3 up
            // to 8.
            float r = (radius / 5.0f) + ((this.random.nextFloat() * radius) / 3.0f);
            canvas.drawCircle(x, y, r, this.brush);
            // The margin is the dot radius plus blur extent, truncated, plus 3: r 5.6 with extent
            // 2 gives 7 + 3 = 10.
            float bs = r + this.brush.getBlurExtent();
            this.point.set(x, y);
            // The first dot resets bounds3 and later dots only widen it, so the previous step's
            // area doesn't carry over.
            if (firstInval) {
                firstInval = false;
                DrawTool.fillRectAround(this.bounds3, this.point, ((int) bs) + 3);
            } else if (!(this.bounds3 == null || this.point == null)) {
                int offs = ((int) bs) + 3;
                if (this.bounds3.left > ((int) this.point.x) - offs) {
                    this.bounds3.left = ((int) this.point.x) - offs;
                }
                if (this.bounds3.right < ((int) this.point.x) + offs) {
                    this.bounds3.right = ((int) this.point.x) + offs;
                }
                if (this.bounds3.top > ((int) this.point.y) - offs) {
                    this.bounds3.top = ((int) this.point.y) - offs;
                }
                if (this.bounds3.bottom < ((int) this.point.y) + offs) {
                    this.bounds3.bottom = ((int) this.point.y) + offs;
                }
            }
        }
        this.listener.addDirtyRect(this.bounds3);
        return true;
    }

    @Override
    public boolean canDraw() {
        return false;
    }

    @Override
    public int getToolSerial() {
        return 9;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public Spray(Parcel in) {
        super(in);
        // drawing starts false, so a restored spray paints nothing until a new touch arrives.
        this.bounds3 = new Rect();
        this.point = new PointF();
        this.drawing = false;
    }
}
