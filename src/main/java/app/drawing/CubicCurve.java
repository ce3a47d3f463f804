/*
 * A drawable cubic Bézier stroke, optionally filled, built from a start point, two control points
 * and an end point. Each constructor takes the four points, builds the path once, and then
 * computes padded integer bounds from it. draw and drawAt paint the fill first and the stroke on
 * top. Parceling keeps only the points and the optional fill paint; the path and bounds are
 * rebuilt on read.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;

public class CubicCurve extends DrawTool {
    public static final Parcelable.Creator<CubicCurve> CREATOR = new Parcelable.Creator<CubicCurve>() {
        @Override
        public CubicCurve createFromParcel(Parcel in) {
            return new CubicCurve(in);
        }

        @Override
        public CubicCurve[] newArray(int size) {
            return new CubicCurve[size];
        }
    };

    public PointF startPoint;
    public PointF endPoint;
    public PointF controlPoint1;
    public PointF controlPoint2;
    public BlurPaint fillPaint;
    public Path path = new Path();
    public RectF pathBounds = new RectF();
    public Rect roundedBounds = new Rect();

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public Path getPath() {
        return this.path;
    }

    public final void updateBounds() {
        // Padding is the brush's blur extent truncated to int plus 3; for example, 4.7 gives 7.
        int i = ((int) this.brush.getBlurExtent()) + 3;
        // Exact float bounds are rounded to an integer rectangle, which clips the Region built
        // from the path. The region's bounds then go into the inherited bounds field.
        this.path.computeBounds(this.pathBounds, true);

        this.pathBounds.round(this.roundedBounds);

        Region region = new Region();
        region.setPath(this.path, new Region(this.roundedBounds));

        region.getBounds(this.bounds);
        // The padding is applied and both endpoints are included with the same margin, so the
        // endpoints lie inside the box even where the region is smaller.
        inflate(i);
        includePoint(this.startPoint, i);
        includePoint(this.endPoint, i);
    }


    /**
     * Each point is copied into a new PointF, so later changes to the caller's points do not move
     * this curve.
     */
    public CubicCurve(BlurPaint blurPaint, BlurPaint fill, PointF startPointF, PointF controlPoint1F, PointF controlPoint2F, PointF endPointF) {
        super(blurPaint, null);
        float startPointXF = startPointF.x;
        float startPointYF = startPointF.y;
        float controlPoint1XF = controlPoint1F.x;
        float controlPoint1YF = controlPoint1F.y;
        float controlPoint2XF = controlPoint2F.x;
        float controlPoint2YF = controlPoint2F.y;
        float endPointXF = endPointF.x;
        float endPointYF = endPointF.y;
        this.startPoint = new PointF(startPointXF, startPointYF);
        this.endPoint = new PointF(endPointXF, endPointYF);
        this.controlPoint1 = new PointF(controlPoint1XF, controlPoint1YF);
        this.controlPoint2 = new PointF(controlPoint2XF, controlPoint2YF);
        // The fill paint is a new BlurPaint made from the given one and set to FILL, leaving the
        // caller's paint object untouched.
        if (fill != null) {
            this.fillPaint = new BlurPaint(fill);
            this.fillPaint.setStyle(Paint.Style.FILL);
        }
        // buildPath must run before updateBounds, which measures the path.
        buildPath();
        updateBounds();
        this.dirty = true;
    }

    /**
     * Appends to the path without resetting it, so it runs once per instance on the fresh path.
     * With a fill, close adds the straight edge from end back to start that encloses the filled
     * area.
     */
    public final void buildPath() {
        this.path.moveTo(this.startPoint.x, this.startPoint.y);
        this.path.cubicTo(this.controlPoint1.x, this.controlPoint1.y, this.controlPoint2.x, this.controlPoint2.y, this.endPoint.x, this.endPoint.y);
        if (this.fillPaint != null) {
            this.path.close();
        }
    }

    @Override
    public void clipPath(Path path) {
        // Appends the curve traced backwards, with the control points swapped, ending at
        // startPoint; the caller's path supplies the point it starts from.
        path.cubicTo(this.controlPoint2.x, this.controlPoint2.y, this.controlPoint1.x, this.controlPoint1.y, this.startPoint.x, this.startPoint.y);
    }

    @Override
    public void fillPath(Path path) {
        // Appends the curve in its forward direction, ending at endPoint.
        path.cubicTo(this.controlPoint1.x, this.controlPoint1.y, this.controlPoint2.x, this.controlPoint2.y, this.endPoint.x, this.endPoint.y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            BlurPaint blurPaint = this.fillPaint;
            if (blurPaint != null) {
                // The fill is drawn before the stroke so the outline stays on top.
                canvas.drawPath(this.path, blurPaint);
            }
            canvas.drawPath(this.path, this.brush);
        }
    }

    @Override
    public void drawAt(Canvas canvas, int xDiff, int yDiff) {
        if (canvas != null) {
            Path newPath = new Path();
            // The shifted copy goes into newPath, leaving the stored path and its bounds
            // unchanged.
            this.path.offset(xDiff, yDiff, newPath);
            BlurPaint blurPaint = this.fillPaint;
            if (blurPaint != null) {
                canvas.drawPath(newPath, blurPaint);
            }

            canvas.drawPath(newPath, this.brush);
        }
    }

    @Override
    public PointF getStartPoint() {
        // Returns a copy of endPoint, while getEndPoint returns a copy of startPoint, matching the
        // end-to-start direction used by clipPath.
        return new PointF(this.endPoint.x, this.endPoint.y);
    }

    @Override
    public PointF getEndPoint() {
        return new PointF(this.startPoint.x, this.startPoint.y);
    }

    // Parcelable methods below
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        this.startPoint.writeToParcel(parcel, i);
        this.controlPoint1.writeToParcel(parcel, i);
        this.controlPoint2.writeToParcel(parcel, i);
        this.endPoint.writeToParcel(parcel, i);

        // A 1 or 0 flag precedes the optional fill paint so the reader knows whether one follows.
        if (this.fillPaint != null) {
            parcel.writeInt(1);
            this.fillPaint.writeToParcel(parcel, i);
        } else {
            parcel.writeInt(0);
        }
    }

    public CubicCurve(Parcel parcel) {
        super(parcel);
        this.startPoint = new PointF();
        this.endPoint = new PointF();
        this.controlPoint1 = new PointF();
        this.controlPoint2 = new PointF();

        // Read order must match writeToParcel: base fields, start, control 1, control 2, end, then
        // the fill flag.
        this.startPoint.readFromParcel(parcel);
        this.controlPoint1.readFromParcel(parcel);
        this.controlPoint2.readFromParcel(parcel);
        this.endPoint.readFromParcel(parcel);
        if (parcel.readInt() == 1) {
            this.fillPaint = new BlurPaint(parcel);
        }
        // The path and bounds are not parceled and are rebuilt here from the points.
        buildPath();
        updateBounds();
    }
}
