/*
 * A freehand tool that clears instead of painting. init gives the brush colour 0 and alpha 0 with
 * the SRC transfer mode, so each stroke writes transparent pixels over what is below. setColor2
 * and setAlpha2 do nothing, so a colour or opacity change can't make the eraser paint visibly. It
 * has no fields of its own, so its parcel data is only the superclass's.
 */
package app.drawing.brush;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;

import com.jallelio.drawportal.R;

public class Eraser extends FreehandTool {
    @Override
    public void init() {
        super.init();
        this.brush.setColor(0);
        this.brush.setAlpha(0);
        this.brush.setXferMode(PorterDuff.Mode.SRC);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        showMessage(R.string.eraser);
    }

    public Eraser(BlurPaint brush) {
        super(brush, 10, PorterDuff.Mode.DST_IN.ordinal(), true);
    }

    @Override
    public void setColor2(int color) {
    }

    @Override
    public void setAlpha2(int alpha) {
    }

    @Override
    public int getToolSerial() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public Eraser(Parcel in) {
        super(in);
    }


    public static final Parcelable.Creator<Eraser> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new Eraser(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Eraser[size];
        }
    };
}
