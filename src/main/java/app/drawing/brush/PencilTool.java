/*
 * Freehand pencil with twenty history steps, source-over blending and no white tile background. It
 * shows a hint when activated and passes one fifth of each requested width to FreehandTool. Its
 * releaseAll, which runs as each stroke starts, sets the brush blur from the brush's slot.
 * Parceling adds nothing beyond FreehandTool.
 */
package app.drawing.brush;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;

import com.jallelio.drawportal.R;

public class PencilTool extends FreehandTool {

    public PencilTool(BlurPaint brush) {
        super(brush, 20, PorterDuff.Mode.SRC_OVER.ordinal(), false);
        setStrokeWidth2(brush.getStrokeWidth());
    }

    @Override
    public void setActive(boolean active) {
        // Sets the flag directly rather than through the superclass.
        this.active = active;
        showMessage(R.string.pencil_1);
    }

    @Override
    public void setStrokeWidth2(float width) {
        super.setStrokeWidth2(width / 5.f);
    }

    @Override
    public void releaseAll() {
        // Blur radius is slot * width / 400: slot 3 with width 40 gives 0.3. A slot of zero or
        // less disables blur.
        if (brush.slot > 0) {
            brush.setBlurRadius(brush.slot * brush.getStrokeWidth() / 400.f);
        }
        else
            brush.setBlurEnabled(false);
    }

    @Override
    public int getToolSerial() {
        return 2;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PencilTool> CREATOR
            = new Parcelable.Creator() {
        public PencilTool createFromParcel(Parcel in) {
            return new PencilTool(in);
        }

        public PencilTool[] newArray(int size) {
            return new PencilTool[size];
        }
    };

    public PencilTool(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
