/*
 * Provides an airbrush as a parcelable FreehandTool. It passes a construction value of 10,
 * SRC_OVER compositing and a false flag to the superclass, restores itself entirely through the
 * superclass parcel constructor, shows its label when activated and reports tool serial 3.
 */
package app.drawing.brush;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;

import com.jallelio.drawportal.R;

public class AirBrush  extends FreehandTool {

    public static final Parcelable.Creator<AirBrush> CREATOR = new Parcelable.Creator<AirBrush>()
    {

        @Override
        public AirBrush createFromParcel(Parcel parcel) {
            return new AirBrush(parcel);
        }

        @Override
        public AirBrush[] newArray(int size) {
            return new AirBrush[size];
        }
    };

    public AirBrush(BlurPaint paint) {
        // The PorterDuff mode is passed as its enum ordinal, so the superclass receives a plain
        // int.
        super(paint, 10, PorterDuff.Mode.SRC_OVER.ordinal(), false);
    }

    public AirBrush(Parcel paramParcel) {
        super(paramParcel);
    }

    public int describeContents() {
        return 0;
    }

    public void setActive(boolean paramBoolean) {
        this.active = paramBoolean;
        showMessage(R.string.airbrush);
    }

    public int getToolSerial() {
        return 3;
    }

    /**
     * Nothing is added beyond the superclass data, which keeps this in step with the parcel
     * constructor that only calls super.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        super.writeToParcel(paramParcel, paramInt);
    }
}
