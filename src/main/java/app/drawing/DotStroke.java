package app.drawing;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class DotStroke extends DrawTool {

    // instance of the parcel creator
    public static final Parcelable.Creator<DotStroke> CREATOR = new Parcelable.Creator() {
        @Override
        public DotStroke createFromParcel(Parcel in) {
            return new DotStroke(in);
        }

        @Override
        public DotStroke[] newArray(int size) {
            return new DotStroke[size];
        }
    };

    // location to draw the dot
    public float x, y;

    // create a dot stroke with the specified brush at the specified coordinates
    public DotStroke(BlurPaint main, float x, float y) {
        super(main, null);

        this.x = x;
        this.y = y;

        int border =  (int)this.brush.getBlurExtent() + 3;

        setRectAt(x, y, border);

        dirty = true;
    }

    @Override
    public void draw(Canvas c) {
        if (c != null) {
            c.drawPoint(x, y, brush);
        }
    }

    @Override
    public void drawAt(Canvas c, int xOffset, int yOffset) {
        if (c != null) {
            c.drawPoint(x + xOffset, y + yOffset, brush);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // write in the same order as the constructor
        super.writeToParcel(dest, flags);
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    // construct an object from the parcel
    public DotStroke(Parcel in) {
        super(in);
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public PointF getEndPoint() {
        return new PointF(x, y);
    }

    @Override
    public int getSize() {
        return 1;
    }
}
