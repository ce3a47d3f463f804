/*
 * Stroke tool on top of SmoothStrokeTool with ten history steps and source-over blending. It shows
 * a hint when activated and passes one fifth of each requested width to the superclass. Its
 * releaseAll sets the brush blur from the brush's slot, and parceling adds nothing beyond the
 * superclass state.
 */
package app.drawing.brush;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;

import com.jallelio.drawportal.R;

public class FillStrokeTool extends SmoothStrokeTool {

    public FillStrokeTool(BlurPaint brush) {
        super(brush, 10, PorterDuff.Mode.SRC_OVER.ordinal(), false, true);
        // The brush's own width goes through the override below, so the superclass starts with one
        // fifth of it.
        setStrokeWidth2(brush.getStrokeWidth());
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        showMessage(R.string.easywithfill1);
    }

    @Override
    public void setStrokeWidth2(float width) {
        // Divides by five: a width of 25 reaches the superclass as 5.
        super.setStrokeWidth2(width / 5.f);
    }

    @Override
    public void releaseAll() {
        // The blur radius grows with both slot and width: slot 2 with width 20 gives 2 * 20 / 400
        // = 0.1. A slot of zero or less turns blur off instead.
        if (brush.slot > 0) {
            brush.setBlurRadius(brush.slot * brush.getStrokeWidth() / 400.f);
        }
        else
            brush.setBlurEnabled(false);
    }

    @Override
    public int getToolSerial() {
        return 32;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FillStrokeTool> CREATOR
            = new Parcelable.Creator() {
        public FillStrokeTool createFromParcel(Parcel in) {
            return new FillStrokeTool(in);
        }

        public FillStrokeTool[] newArray(int size) {
            return new FillStrokeTool[size];
        }
    };

    public FillStrokeTool(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
