/*
 * A straight stroke between two points, drawn with the inherited brush. Its bounds are padded by
 * the brush's blur extent plus 3. The parcel stores only the base-class data and the two points,
 * so the parcel constructor rebuilds the bounds and path from them.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class LineStroke extends DrawTool {

    // instance of the parcel creator
    public static final Parcelable.Creator<LineStroke> CREATOR = new Parcelable.Creator() {
        @Override
        public LineStroke createFromParcel(Parcel in) {
            return new LineStroke(in);
        }

        @Override
        public LineStroke[] newArray(int size) {
            return new LineStroke[size];
        }
    };

    /**
     * Field initializers run after super(...) returns, so path exists before either constructor
     * calls buildPath.
     */
    public Path path = new Path();
    public PointF start, end;

    public LineStroke(BlurPaint main, PointF p1, PointF p2) {
        super(main, null);

        start = new PointF(p1.x, p1.y);
        end = new PointF(p2.x, p2.y);

        // The cast truncates: a blur extent of 4.6 gives a border of 4 + 3 = 7.
        int border = (int) this.brush.getBlurExtent() + 3;

        setRectAround(start, border);
        includePoint(end, border);

        buildPath();

        dirty = true;
    }

    @Override
    public Path getPath() {
        return path;
    }

    /**
     * Appends to path without resetting it, so each constructor calls it once.
     */
    public final void buildPath() {
        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y);
    }

    /**
     * clipPath and fillPath extend the caller's path, not this one: clipPath adds a line to start,
     * and fillPath adds one to end.
     */
    @Override
    public void clipPath(Path p) {
        p.lineTo(start.x, start.y);
    }

    @Override
    public void fillPath(Path p) {
        p.lineTo(end.x, end.y);
    }

    @Override
    public void draw(Canvas c) {
        if (c != null) {
            c.drawLine(start.x, start.y, end.x, end.y, brush);
        }
    }

    @Override
    public void drawAt(Canvas c, int xOffset, int yOffset) {
        if (c != null) {
            c.drawLine(start.x + xOffset, start.y + yOffset, end.x + xOffset, end.y + yOffset, brush);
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
        start.writeToParcel(dest, flags);
        end.writeToParcel(dest, flags);
    }

    // construct an object from the parcel
    public LineStroke(Parcel in) {
        super(in);
        start = new PointF();
        end = new PointF();
        start.readFromParcel(in);
        end.readFromParcel(in);

        int border =  (int)this.brush.getBlurExtent() + 3;
        setRectAround(start, border);
        includePoint(end, border);

        buildPath();
    }

    /**
     * The start point returned is end and the end point is start. Each call returns a new PointF,
     * so callers can change it freely.
     */
    @Override
    public PointF getStartPoint() {
        return new PointF(end.x, end.y);
    }

    @Override
    public PointF getEndPoint() {
        return new PointF(start.x, start.y);
    }

    @Override
    public int getSize() {
        return 2;
    }
}
