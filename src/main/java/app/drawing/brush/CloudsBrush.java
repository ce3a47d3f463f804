/*
 * Places drifting cloud ribbons with a swipe. A touch down records the screen position. On touch
 * up, that down point is converted to world coordinates, and if the canvas contains it, a Ribbon
 * with a fresh random colour is added to the inherited items list. ItemBrush then steps, draws,
 * undoes and parcels those ribbons. The parcel constructor reads them back and gives each one this
 * tool's random source.
 */
package app.drawing.brush;

import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;

import com.jallelio.drawportal.R;

import java.util.ArrayList;

public class CloudsBrush  extends ItemBrush
{
    public static final Parcelable.Creator<CloudsBrush> CREATOR = new Parcelable.Creator<CloudsBrush>()
    {
        public CloudsBrush createFromParcel(Parcel param1Parcel) {
            return new CloudsBrush(param1Parcel);
        }

        public CloudsBrush[] newArray(int param1Int) {
            return new CloudsBrush[param1Int];
        }
    };

    public CloudsBrush(BlurPaint paint) {
        super(paint, 10);
    }

    public CloudsBrush(Parcel paramParcel) {
        super(paramParcel);
        // The superclass parcel constructor leaves items empty. This reads the typed list that
        // ItemBrush.writeToParcel appends after the base fields, so it must come before anything
        // else is read.
        this.items = (ArrayList) paramParcel.createTypedArrayList(Ribbon.CREATOR);
        applyRandom();
    }

    public int describeContents() {
        return 0;
    }

    public void setActive(boolean paramBoolean) {
        this.active = paramBoolean;
        showToast(getString(R.string.clouds1));
    }

    public int getToolSerial() {
        return 24;
    }

    public boolean onTouch(MotionEvent event) {
        if (this.active) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                cursorX = event.getX();
                cursorY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The ribbon is anchored at the touch-down position, not where the finger was
                // lifted.
                PointF p = listener.screenToWorld(cursorX, cursorY);
                if (listener.containsPoint(p)) {
                    // the horizontal swipe length between down and up sets the ribbon's drift
                    float dx = event.getX() - cursorX;
                    brush.randomizeColor();
                    // The width is truncated before scaling, so a stroke width of 10.7 gives a
                    // size of 10 × 3 + 5 = 35. A 250-pixel swipe gives a drift of 2, and swipes
                    // shorter than 100 pixels either way give 0.
                    Ribbon r = new Ribbon(brush, p, (int)brush.getStrokeWidth() * 3 + 5, (int) (
                            dx / 100.0F), random, listener.bufferSize.x, listener.bufferSize.y);
                    items.add(r);
                    // ItemBrush.step and undo clear both flags again once the ribbon list is
                    // empty.
                    dirty = true;
                    pending = true;
                    return true;
                }
            }
        }
        return false;
    }
    public void init() {
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.FILL);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    public void deactivate() { super.deactivate();}

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        super.writeToParcel(paramParcel, paramInt);
    }
}
