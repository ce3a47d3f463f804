/*
 * Builds a closed, wobbly blob as a ring of cubic Bézier segments around a centre, then grows it
 * outward for a fixed number of frames. The constructor lays out anchor and control points, gives
 * each point an outward velocity, and calls rebuildPath. rebuildPath turns the points into the
 * Path and recomputes the dirty bounds. Each isComplete call moves every point by its velocity and
 * rebuilds, until framesLeft reaches zero. Parceling stores the centre, points, velocities and
 * counters, and the path is rebuilt from them on restore.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;

import java.util.Random;

public class BlobShape extends DrawTool {
    public Path path = new Path();
    public RectF bounds2 = new RectF();
    public Rect clipRect2 = new Rect();
    public Region region = new Region();
    public Region clipRegion = new Region();

    public PointF center;
    /**
     * Points whose index is divisible by 3 are anchors. The two points after each anchor are the
     * control points of the segment that leads to the next anchor, and the last two points close
     * the loop back to points[0].
     */
    public PointF[] points;
    public PointF[] velocities;
    public int pointCount;
    public int framesLeft;

    public BlobShape(BlurPaint brush, PointF point, int size, Random random) {
        super(brush, random);

        center = new PointF(point.x, point.y);

        // The count starts in [20,39] and is rounded up to a multiple of 3, giving 21 to 39. That
        // yields pointCount/3 segments of three slots each.
        pointCount = this.random.nextInt(20) + 20;
        while ((pointCount % 3) != 0) {
            pointCount++;
        }
        framesLeft = 30;

        points = new PointF[pointCount];
        velocities = new PointF[pointCount];

        float angle = (float)Math.PI*2 / pointCount;
        float initialAngle = this.random.nextFloat() * (float)Math.PI*2;
        float randSize;
        double randAngle;

        for (int i = 0; i < pointCount; i++) {
            points[i] = new PointF();
            velocities[i] = new PointF();
        }
        for (int i = 0; i < pointCount; i += 3) {
            // Anchors sit at a random radius between size/2 and 1.5*size, at evenly spaced angles
            // measured from a random starting angle.
            randSize = size/2f + this.random.nextFloat() * size;
            randAngle = initialAngle + i * angle;
            points[i].x = center.x + randSize * (float)Math.cos(randAngle);
            points[i].y = center.y + randSize * (float)Math.sin(randAngle);
        }

        // add points between existing points
        randSize = size/2f + this.random.nextFloat() * size/2;
        // The first segment's two controls are placed directly on the ring, at a radius of size/2
        // to size, because there is no earlier control to mirror.
        randAngle = initialAngle + angle;
        points[1].x = center.x + randSize * (float)Math.cos(randAngle);
        points[1].y = center.y + randSize * (float)Math.sin(randAngle);

        randSize = size/2f + this.random.nextFloat() * size/2;
        randAngle = initialAngle + angle * 2;
        points[2].x = center.x + randSize * (float)Math.cos(randAngle);
        points[2].y = center.y + randSize * (float)Math.sin(randAngle);

        for (int i = 3; i < pointCount; i += 3) {
            float difx = points[i].x - points[i-1].x;
            float dify = points[i].y - points[i-1].y;
            // Control i+1 continues the line from control i-1 through anchor i, scaled by 0.5 to
            // 1.5. Both controls at an anchor are therefore collinear with it, so the curve has no
            // corner there; only the handle length varies.
            float multiplier = 0.5f + this.random.nextFloat();
            points[i + 1].x = points[i].x + difx * multiplier;
            points[i + 1].y = points[i].y + dify * multiplier;

            randSize = size/2f + this.random.nextFloat() * size/2;
            // Each segment's second control is placed on the ring instead. On the final pass i+2
            // equals pointCount-1, and that value is replaced just after the loop.
            randAngle = initialAngle + (i + 2) * angle;
            points[i + 2].x = center.x + randSize * (float)Math.cos(randAngle);
            points[i + 2].y = center.y + randSize * (float)Math.sin(randAngle);
        }

        float difx = points[0].x - points[1].x;
        float dify = points[0].y - points[1].y;
        float multiplier = 0.5f + this.random.nextFloat();
        // Mirrors points[1] through points[0] so the closing segment meets the start anchor
        // smoothly. For example, points[0]=(10,0), points[1]=(12,2) and multiplier 1 give a last
        // control of (8,-2).
        points[pointCount - 1].x = points[0].x + difx * multiplier;
        points[pointCount - 1].y = points[0].y + dify * multiplier;

        // calculate velocities
        float vx;
        float vy;
        float length;
        for (int i = 0; i < pointCount; i++) {
            vx = points[i].x - center.x;
            vy = points[i].y - center.y;
            // Adding 0.1 keeps the division finite when a point lies on the centre. Each velocity
            // is an outward unit direction scaled by size/80: size 40 gives 0.5 px per frame, or
            // 15 px over the 30 frames.
            length = (float)Math.hypot(vx, vy) + 0.1f;
            velocities[i].x = vx/length * size/80;
            velocities[i].y = vy/length * size/80;
        }

        rebuildPath();
    }

    /**
     * Segment i runs from anchor i-3 through controls i-2 and i-1 to anchor i. The final cubicTo
     * returns to points[0].
     */
    public final void rebuildPath() {
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 3; i < pointCount; i+=3) {
            path.cubicTo(points[i - 2].x, points[i - 2].y, points[i - 1].x, points[i - 1].y, points[i].x, points[i].y);
        }
        path.cubicTo(points[pointCount - 2].x, points[pointCount - 2].y, points[pointCount - 1].x, points[pointCount - 1].y, points[0].x, points[0].y);
        path.close();

        path.computeBounds(bounds2, true);
        // The padding r is the blur extent plus 3, so blurred edges stay inside the dirty area.
        int r = (int)brush.getBlurExtent() + 3;
        bounds2.round(bounds);
        inflateRect(bounds, r);

        path.computeBounds(bounds2, true);
        r = (int)brush.getBlurExtent() + 3;
        bounds2.round(clipRect2);
        clipRegion.set(clipRect2);
        // The path becomes a Region clipped to its own rounded box. The region's bounds then
        // replace the rectangle computed above, and inflate(r) pads them.
        region.setPath(path, clipRegion);
        region.getBounds(bounds);
        inflate(r);

        dirty = true;
    }

    @Override
    public void draw(Canvas g) {
        if (g != null) {
            g.drawPath(path, brush);
        }
    }

    public BlobShape(Parcel in) {
        // Fields are read in the same order writeToParcel writes them. The path is then derived
        // again from the points.
        super(in);
        center = new PointF();
        center.readFromParcel(in);
        points = readPoints(in);
        velocities = readPoints(in);
        pointCount = in.readInt();
        framesLeft = in.readInt();
        rebuildPath();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        center.writeToParcel(dest, flags);
        writePoints(dest, points);
        writePoints(dest, velocities);
        dest.writeInt(pointCount);
        dest.writeInt(framesLeft);
    }

    public static final Parcelable.Creator<BlobShape> CREATOR = new Parcelable.Creator<BlobShape>() {
        @Override
        public BlobShape createFromParcel(Parcel in) {
            return new BlobShape(in);
        }

        @Override
        public BlobShape[] newArray(int size) {
            return new BlobShape[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        // Returns false once framesLeft is used up. Otherwise it advances one frame of growth,
        // rebuilds the path and bounds, and returns true.
        if (framesLeft <= 0) {
            return false;
        }
        for (int i = 0; i < pointCount; i++) {
            points[i].x += velocities[i].x;
            points[i].y += velocities[i].y;
        }
        rebuildPath();
        framesLeft--;
        return true;
    }
}
