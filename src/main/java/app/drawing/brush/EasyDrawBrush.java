/*
 * Sets up a smoothed stroke tool that works at one fifth of the requested stroke width. On
 * release, it turns the brush's slot value into a blur radius proportional to that width, or
 * switches blur off when the slot is not positive.
 */
package app.drawing.brush;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;

import com.jallelio.drawportal.R;

public class EasyDrawBrush  extends SmoothStrokeTool
{

    public static final Parcelable.Creator<EasyDrawBrush> CREATOR = new Parcelable.Creator<EasyDrawBrush>()
    {
        @Override
        public EasyDrawBrush createFromParcel(Parcel parcel) {
            return new EasyDrawBrush(parcel);
        }

        @Override
        public EasyDrawBrush[] newArray(int i) {
            return new EasyDrawBrush[i];
        }
    };

    public EasyDrawBrush(BlurPaint paramBlurPaint) {
        super(paramBlurPaint, 10, PorterDuff.Mode.SRC_OVER.ordinal(), false, false);
        // This dispatches to the override below, so the tool starts at one fifth of the paint's
        // width.
        setStrokeWidth2(paramBlurPaint.getStrokeWidth());
    }

    public EasyDrawBrush(Parcel paramParcel) {
        super(paramParcel);
    }

    public int describeContents() {
        return 0;
    }

    public void setActive(boolean paramBoolean) {
        super.setActive(paramBoolean);
        showMessage(R.string.easydraw1);
    }

    public void setStrokeWidth2(float paramFloat) {
        // A requested width of 20 reaches the base tool as 4.
        super.setStrokeWidth2(paramFloat / 5.0F);
    }

    public void releaseAll() {
        if (this.brush.slot > 0) {
            // With a stroke width of 4 and a slot of 50, the blur radius is 4 × 50 / 400 = 0.5. A
            // slot of 0 or less falls through and disables blur instead.
            this.brush.setBlurRadius(this.brush.getStrokeWidth() * this.brush.slot / 400.0F);
            return;
        }
        this.brush.setBlurEnabled(false);
    }

    public int getToolSerial() {
        return 31;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        super.writeToParcel(paramParcel, paramInt);
    }
}
