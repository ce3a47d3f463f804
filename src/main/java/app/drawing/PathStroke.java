/*
 * A freehand stroke built point by point. addPoint drops near-duplicate points and passes each new
 * one to smoothTo, which extends path with a move, a line or a quadratic curve and grows the
 * bounds by the blur extent plus 3. The parcel holds only base-class data and the points, so the
 * parcel constructor replays smoothTo to rebuild the same path. translate, updatePaint and
 * setStrokeWidth keep the points, path and bounds in step.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PathStroke extends DrawTool {

    // instance of the parcel creator
    public static final Parcelable.Creator<PathStroke> CREATOR = new Parcelable.Creator() {
        @Override
        public PathStroke createFromParcel(Parcel in) {
            return new PathStroke(in);
        }

        @Override
        public PathStroke[] newArray(int size) {
            return new PathStroke[size];
        }
    };

    public Path path = new Path();
    public ArrayList<PointF> points;
    public BlurPaint fillPaint;

    public PathStroke(BlurPaint main, PointF p) {
        this(main, p.x, p.y);
    }

    public PathStroke(BlurPaint main, float x, float y) {
        super(main, null);
        fillPaint = new BlurPaint(main);
        fillPaint.setStyle(Paint.Style.FILL);
        points = new ArrayList<>(50);

        addPoint(x, y);
    }

    /**
     * Reads the count written by writeStrokes, then that many PathStroke records in the same
     * order.
     */
    public static ArrayList<PathStroke> readStrokes(Parcel inParcel) {
        int count = inParcel.readInt();
        ArrayList<PathStroke> strokes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            strokes.add(new PathStroke(inParcel));
        }
        return strokes;
    }

    public static void writeStrokes(Parcel outParcel, ArrayList<PathStroke> strokes, int flags) {
        outParcel.writeInt(strokes.size());
        for (PathStroke s : strokes) {
            s.writeToParcel(outParcel, flags);
        }
    }

    // construct an object from the parcel
    public PathStroke(Parcel inParcel) {
        super(inParcel);
        fillPaint = new BlurPaint(brush);
        fillPaint.setStyle(Paint.Style.FILL);
        // The read order must match writeToParcel: base-class data, then the point count, then an
        // x and a y float per point.
        int pointsCount = inParcel.readInt();
        points = new ArrayList<>(pointsCount);
        for (int i = 0; i < pointsCount; i++) {
            points.add(new PointF(inParcel.readFloat(), inParcel.readFloat()));
        }
        // Passing (last, previous, p) in the same roles as addPoint makes the replay issue the
        // same moveTo, lineTo and quadTo calls as the live stroke did.
        if (points != null && path != null) {
            PointF last = null, previous = null;
            for (PointF p : points) {
                smoothTo(last, previous, p);
                previous = last;
                last = p;
            }
        }
    }

    @Override
    public Path getPath() {
        return path;
    }

    public boolean addPoint(float x, float y) {
        if (points != null) {
            PointF previous = null, last = null, next;
            if (points.size() > 1) previous = points.get(points.size() - 2);
            if (points.size() > 0) last = points.get(points.size() - 1);
            // A point closer than 2 pixels to the last one on both axes is dropped: after (10,10),
            // (11.5,10) is skipped but (12,10) is kept. A dropped point returns false and leaves
            // dirty unchanged.
            if (last != null && Math.abs(x - last.x) < 2 && Math.abs(y - last.y) < 2) {
                // skip duplicate points
                return false;
            }
            next = new PointF(x, y);

            smoothTo(last, previous, next);

            points.add(next);
            dirty = true;
            return true;
        }
        return false;
    }

    public final void smoothTo(PointF last, PointF previous, PointF next) {
        if (path != null && next != null) {
            int border =  (int)this.brush.getBlurExtent() + 3;
            // The first point, or any point while path is empty, starts a subpath and calls
            // setRectAround on that point.
            if (last == null || path.isEmpty()) {
                path.moveTo(next.x, next.y);
                setRectAround(next, border);
            } else {
                // With only one earlier point there is no direction to continue from, so the
                // second point joins with a straight line.
                if (previous == null) {
                    path.lineTo(next.x, next.y);
                } else {
                    // curve from previous point through last point to next point
                    // need to calculate the angle of the last segment and then curve into the next point from it
                    PointF lastVector = new PointF(last.x, last.y);
                    lastVector.x -= previous.x;
                    lastVector.y -= previous.y;
                    PointF nextVector = new PointF(next.x, next.y);
                    nextVector.x -= last.x;
                    nextVector.y -= last.y;
                    // c is the cosine of the turn between the last segment and the next one: 1
                    // means straight on, 0 a right angle, and -1 a full reversal.
                    float c = (lastVector.x * nextVector.x + lastVector.y * nextVector.y)
                            / (lastVector.length() * nextVector.length());
                    // check if it's a big u turn - instead of super smooth we want to angle turn
                    if (c < -0.5) {
                        // Below -0.5, a turn sharper than 120 degrees, a straight line keeps a
                        // hard corner.
                        path.lineTo(next.x, next.y);
                    } else {
                        // normalise the last segment, guarding against very short lengths
                        float div = lastVector.length();
                        // Clamping the divisor to 1 stops segments shorter than 1 pixel from being
                        // stretched to unit length.
                        if (div < 1) div = 1;
                        lastVector.x /= div;
                        lastVector.y /= div;
                        // The control point lies l pixels past last, along the previous direction.
                        // Going straight on (c = 1) with a next segment of 8 gives l = 8 * 2 / 4 =
                        // 4, and a right angle gives 2.
                        float l = nextVector.length() * (c + 1) / 4;

                        path.quadTo(
                                last.x + l * lastVector.x,
                                last.y + l * lastVector.y,
                                next.x, next.y);
                    }
                }
                includePoint(next, border);
            }
        }
    }

    /**
     * A zero offset does nothing. Otherwise offsetBy, every stored point and the path all move by
     * the same amount, so they stay aligned.
     */
    public void translate(int dx, int dy) {
        if (dx != 0 || dy != 0) {
            offsetBy(dx, dy);
            for (PointF p : points) {
                p.x += dx;
                p.y += dy;
            }
            path.offset(dx, dy);
        }
    }

    public void updatePaint(BlurPaint newPaint) {
        brush = new BlurPaint(newPaint);

        // The border comes from the new brush. The bounds are rebuilt by setRectAround on the
        // first point and includePoint on every point, and an empty list leaves them as they were.
        int border =  (int)this.brush.getBlurExtent() + 3;

        // recompute the bounds for the new brush
        if (points != null && points.size() > 0) {
            setRectAround(points.get(0), border);
            for (PointF p : points) {
                includePoint(p, border);
            }
        }

        dirty = true;
    }

    public void setStrokeWidth(float width) {
        brush.setStrokeWidth(width);

        int border = (int) this.brush.getBlurExtent() + 3;

        // recompute the bounds for the new brush size
        if (points != null && points.size() > 0) {
            setRectAround(points.get(0), border);
            for (PointF p : points) {
                includePoint(p, border);
            }
        }

        dirty = true;
    }

    @Override
    public void draw(Canvas c) {
        if (c != null && path != null && points != null) {
            // A path holding only a moveTo has no segment to stroke, so a single point is drawn
            // with drawPoint.
            if (points.size() == 1) {
                PointF p = points.get(0);
                c.drawPoint(p.x, p.y, brush);
            } else {
                c.drawPath(path, brush);
            }
        }
    }

    @Override
    public void drawAt(Canvas c, int xOffset, int yOffset) {
        if (c != null && path != null && points != null) {
            if (points.size() == 1) {
                PointF p = points.get(0);
                c.drawPoint(p.x + xOffset, p.y + yOffset, brush);
            } else {
                // Offsetting into a temporary path leaves the stored path where it is.
                Path temp = new Path();
                path.offset(xOffset, yOffset, temp);
                c.drawPath(temp, brush);
            }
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
        dest.writeInt(points.size());
        for (PointF p : points ) {
            dest.writeFloat(p.x);
            dest.writeFloat(p.y);
        }
    }

    /**
     * Start is the last point and end is the first, each returned as a new PointF. Both need a
     * non-empty list; the point-based constructors always add the first point.
     */
    @Override
    public PointF getStartPoint() {
        return new PointF(points.get(points.size() - 1).x, points.get(points.size() - 1).y);
    }

    @Override
    public PointF getEndPoint() {
        return new PointF(points.get(0).x, points.get(0).y);
    }

    @Override
    public int getSize() {
        return 5;
    }
}
