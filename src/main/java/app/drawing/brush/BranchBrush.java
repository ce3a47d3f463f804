/*
 * Grows a procedural plant mark in three phases, driven by repeated grow() calls: stem segments,
 * then an expanding closed leaf shape, then a scatter of dots. Each stem call walks stepCount
 * points out from origin, bending data.angle as it goes, and leaves origin at the tip so the next
 * segment continues from there. Once progress reaches data.size, four control points are placed
 * around the tip and pushed outward for 15 calls, and one final call places the circles.
 * updateShape turns the control points into the path, the gradient and the dirty bounds, and draw
 * paints stems, then the shape, then the dots.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import com.jallelio.drawportal.CanvasView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Spawns branches in place when touched
 */
public class BranchBrush extends DrawTool {

    public ArrayList<PathStroke> strokes;
    public BlurPaint dotPaint;
    public BlurPaint linePaint;
    public BlurPaint shadowPaint;
    public PointF origin;
    /**
     * Growth level of the stem, compared against the branch size
     */
    public float progress;
    /**
     * Same object passed to the constructor, not a copy, so the angle changes made in grow() are
     * visible to whoever holds it.
     */
    public BranchData data;
    //Intermediary Objects
    public Path path = new Path();
    /**
     * Scratch objects reused by updateShape to avoid allocating on every growth step.
     */
    public RectF bounds6 = new RectF();
    public Rect clipRect3 = new Rect();
    public Region region = new Region();
    public Region clipRegion = new Region();
    /**
     * Control points of the branch shape and their velocities between steps
     */
    public PointF[] quadPoints;
    public PointF[] velocities;
    public int pointCount;
    public int stepsLeft;

    /**
     * Circle centres and radii, filled by the final grow() phase. A non-null branchPoints marks
     * growth as finished.
     */
    public PointF[] branchPoints;
    public float[] branchRadii;

    public BranchBrush(final BlurPaint paint, final BlurPaint colorBrush,
                       final BranchData d, final PointF origin, final Random rand) {
        super(paint, rand);

        strokes = new ArrayList<>(50);
        data = d;
        // Copied because grow() moves origin to each new stem tip.
        this.origin = new PointF(origin.x, origin.y);

        progress = 1;
        linePaint = new BlurPaint(paint);
        linePaint.setStrokeWidth(d.size / 2);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(colorBrush.getColor());

        shadowPaint = new BlurPaint(linePaint);
        shadowPaint.setColor(CanvasView.lightenColor(linePaint.getColor(), 30.0F));

        // Different brush for unique dots
        dotPaint = new BlurPaint(linePaint);
        // A random int fills all 32 ARGB bits, so the dots get a random alpha as well as a random
        // hue.
        dotPaint.setColor(this.random.nextInt());
        dotPaint.setStyle(Paint.Style.FILL);

        // Lays the first stem segment right away. When d.size is 1 or less, progress already meets
        // it, so this call builds the branch shape instead.
        grow();
    }//ctor

    public final void updateShape() {
        // Wipe and rebuild
        if (quadPoints != null) {
            path.reset();
            // Closed leaf outline: from point 0 it curves via point 1 to point 2, then via point 3
            // back to point 0.
            path.moveTo(quadPoints[0].x, quadPoints[0].y);
            path.quadTo(quadPoints[1].x, quadPoints[1].y, quadPoints[2].x, quadPoints[2].y);
            path.quadTo(quadPoints[3].x, quadPoints[3].y, quadPoints[0].x, quadPoints[0].y);
            path.close();
            // The gradient runs across the leaf from control point 1 to control point 3, fading
            // from the line colour to the shadow colour.
            final LinearGradient shader = new LinearGradient(quadPoints[1].x, quadPoints[1].y, quadPoints[3].x, quadPoints[3].y,
                    linePaint.getColor(), shadowPaint.getColor(), Shader.TileMode.CLAMP);
            linePaint.setShader(shader);

            // Update dirty and bounds
            path.computeBounds(bounds6, true);
            final int effectSpread = (int) linePaint.getBlurExtent() + 3;
            bounds6.round(clipRect3);//store Rect from computed bounds
            clipRegion.set(clipRect3);
            // Get the drawn region enclosed by the path
            region.setPath(path, clipRegion);
            region.getBounds(clipRect3);//drawn bounds
            // Enlarge by the paint's blur extent
            inflateRect(clipRect3, effectSpread);
            // Union only ever enlarges bounds, so the earlier, smaller shapes stay covered.
            bounds.union(clipRect3);
            dirty = true;
        }//if
    }//updateShape

    /**
     * Continue growing
     */
    public final boolean grow() {
        // Stem phase. With rate 0.5 and size 4, progress becomes 1 + 0.5·n for n existing strokes.
        // It reaches 4 when six strokes exist, so seven segments are laid before the branch
        // starts.
        if (progress < data.size) {
            //STEM GROWTH
            final BlurPaint stemPaint = new BlurPaint(brush);
            stemPaint.setStrokeWidth(1);
            final PathStroke stem = new PathStroke(stemPaint, origin);
            float x = origin.x;
            float y = origin.y;
            for (int i = 0; i < data.stepCount; i++) {
                // Angle is in radians. Subtracting the sine makes positive angles go up the
                // screen; for example, angle π/2 with step 10 moves the point 10 units straight
                // up.
                x += data.step * (float) Math.cos(data.angle);
                y -= data.step * (float) Math.sin(data.angle);
                stem.addPoint(x, y);
                // deviation curls the stem steadily, while the random term adds jitter in
                // ±maxVariation/2.
                data.angle += data.deviation;
                data.angle += (random.nextFloat() - 0.5f) * data.maxVariation;
            }//for
            // Store last point for future growth
            origin.x = x;
            origin.y = y;
            // Grow
            progress = 1 + strokes.size() * data.rate;
            // Reset to the new stem, then rebuilt from every older stroke, because each one's
            // width changes below.
            bounds.set(stem.getDirtyRect());
            for (int i = 0; i < strokes.size(); i++) {
                final PathStroke p = strokes.get(i);
                // Older strokes, with lower i, get thicker. For progress 2 and rate 0.5, stroke 0
                // gets width 3 and stroke 1 gets width 2.5.
                p.setStrokeWidth(1.5f * progress - i * data.rate);
                bounds.union(p.getDirtyRect());//include updated rect
            }//for
            // Store
            strokes.add(stem);
            dirty = true;
        }//if need growth
        //JUST FINISHED STEM GROWTH, START A BRANCH IF NEED BE
        else if (quadPoints == null) {
            // Angle used to spread the shape's points
            double movement = -data.angle + Math.PI / 2;
            pointCount = 4;
            stepsLeft = 15;
            // Generate the four control points
            quadPoints = new PointF[4];
            velocities = new PointF[4];
            for (int i = 0; i < pointCount; i++) {
                quadPoints[i] = new PointF();
                velocities[i] = new PointF();
            }//for
            final float wide = data.size / 2;
            // Points 0 and 2 sit opposite each other, half a size from the tip. Point 1 bulges 1
            // to 3 half-sizes to one side, and point 3 bulges 0.25 to 0.75 to the other side,
            // which gives an uneven leaf.
            quadPoints[0] = new PointF(origin.x - wide * (float) Math.cos(movement),
                    origin.y - wide * (float) Math.sin(movement));
            quadPoints[1] = new PointF(origin.x + wide * (1 + random.nextFloat() * 2) * (float) Math.cos(movement - (float) Math.PI / 2),
                    origin.y + wide * (1 + random.nextFloat() * 2) * (float) Math.sin(movement - (float) Math.PI / 2));
            quadPoints[2] = new PointF(origin.x + wide * (float) Math.cos(movement),
                    origin.y + wide * (float) Math.sin(movement));
            quadPoints[3] = new PointF(origin.x + wide * (0.25f + random.nextFloat() * 0.5f) * (float) Math.cos(movement + (float) Math.PI / 2),
                    origin.y + wide * (0.25f + random.nextFloat() * 0.5f) * (float) Math.sin(movement + (float) Math.PI / 2));
            // Calculate point velocities
            for (int i = 0; i < pointCount; i++) {
                final float dx = quadPoints[i].x - origin.x;
                final float dy = quadPoints[i].y - origin.y;
                // Each velocity is a fixed fraction of the point's offset from the tip, so the
                // shape scales about the tip. With size 4 the fraction is 0.1, and after 15 steps
                // every offset is 2.5 times its start.
                velocities[i].x = (float) Math.sqrt(data.size) / 20 * dx;
                velocities[i].y = (float) Math.sqrt(data.size) / 20 * dy;
            }//for
            // Draw
            updateShape();

            //KEEP EXPANDING THE BRANCH FOR A FEW MORE STEPS
        } else if (stepsLeft > 0) {
            for (int i = 0; i < pointCount; i++) {
                quadPoints[i].x += velocities[i].x;
                quadPoints[i].y += velocities[i].y;
            }//for
            // Update dirty and bounds
            updateShape();
            stepsLeft--;
        }//if need growth

        //FINISHED BRANCH. ENTER CIRCLES
        else {
            // The only path that returns false: the circles already exist, so nothing more can
            // grow.
            if (branchPoints != null) return false;
            final PointF vector = new PointF(quadPoints[2].x - quadPoints[0].x, quadPoints[2].y - quadPoints[0].y);
            // t places the first circle along the chord from point 0 to point 2. Circles near the
            // middle, with small |t|, may be more numerous and spread wider.
            final float t = (random.nextFloat() * 0.6f) - 0.3f;// in [-0.3, 0.3]
            final float distance = (float) Math.hypot(quadPoints[1].x - quadPoints[3].x,
                    quadPoints[1].y - quadPoints[3].y);
            final double range = data.size * 1.5;
            // Always at least 1. With size 10 and t 0 the nextInt bound is (int)(0.4·15)+1 = 7,
            // giving 1 to 7 circles; with t 0.3 the bound is 2, giving 1 or 2.
            final int numCircles = random.nextInt((int) ((0.4 - Math.abs(t)) * range) + 1) + 1;
            // Generate circles
            branchPoints = new PointF[numCircles];
            branchRadii = new float[numCircles];
            branchPoints[0] = new PointF(origin.x + vector.x * t, origin.y + vector.y * t);
            for (int i = 1; i < numCircles; i++) {
                branchPoints[i] = new PointF();
                // Other circles spread sideways by up to ±3.5·size·(0.4−|t|) and upward by up to
                // 0.75·distance·(0.4−|t|) from the first one.
                branchPoints[i].x = branchPoints[0].x + (random.nextFloat() - 0.5f) * data.size * 7f * (0.4f - Math.abs(t));
                branchPoints[i].y = branchPoints[0].y - random.nextFloat() * distance * 0.75f * (0.4f - Math.abs(t));
            }//for
            // Radii fall between a tenth and a fifth of the size.
            for (int i = 0; i < numCircles; i++)
                branchRadii[i] = data.size / 10 + random.nextFloat() * data.size / 10;
            // Finished progressing
            dirty = true;
            return true;//done!
        }//if done from branch
        return true;
    }//grow

    @Override
    public void draw(Canvas canvas) {
        // A null canvas is skipped rather than drawn to.
        if (canvas == null) return;
        // Draw stem
        for (PathStroke p : strokes) p.draw(canvas);
        // Draw the branch shape
        if (quadPoints != null)
            canvas.drawPath(path, linePaint);
        if (branchPoints != null) {
            for (int i = 0; i < branchPoints.length; i++)
                canvas.drawCircle(branchPoints[i].x, branchPoints[i].y, branchRadii[i], dotPaint);
        }//if
    }//draw

    //PARCEL METHODS

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order must match the Parcel constructor's read order exactly. The path, regions
        // and gradient are not written; they are rebuilt on restore.
        PathStroke.writeStrokes(dest, strokes, flags);
        dotPaint.writeToParcel(dest, flags);
        linePaint.writeToParcel(dest, flags);
        shadowPaint.writeToParcel(dest, flags);
        origin.writeToParcel(dest, flags);
        dest.writeFloat(progress);
        data.writeToParcel(dest, flags);
        dest.writeTypedArray(quadPoints, flags);
        dest.writeTypedArray(velocities, flags);
        dest.writeInt(pointCount);
        dest.writeInt(stepsLeft);
        dest.writeTypedArray(branchPoints, flags);
        dest.writeFloatArray(branchRadii);
    }//writeToParcel

    @Override
    public boolean isComplete() {
        // Each call advances growth by one step. The result is false only after the circles exist.
        return grow();
    }

    /**
     * Restores a BranchBrush from a Parcel
     */
    public BranchBrush(final Parcel in) {
        super(in);
        strokes = PathStroke.readStrokes(in);
        dotPaint = new BlurPaint(in);
        linePaint = new BlurPaint(in);
        shadowPaint = new BlurPaint(in);
        origin = new PointF();
        origin.readFromParcel(in);
        progress = in.readFloat();
        data = new BranchData(in);
        quadPoints = in.createTypedArray(PointF.CREATOR);
        velocities = in.createTypedArray(PointF.CREATOR);
        pointCount = in.readInt();
        stepsLeft = in.readInt();
        branchPoints = in.createTypedArray(PointF.CREATOR);
        branchRadii = in.createFloatArray();

        // Rebuilds the path, gradient and bounds from the restored control points. When quadPoints
        // was restored as null, nothing is rebuilt.
        updateShape();
    }

    public static final Parcelable.Creator<BranchBrush> CREATOR = new Parcelable.Creator<BranchBrush>() {
        @Override
        public BranchBrush createFromParcel(Parcel source) {
            return new BranchBrush(source);
        }

        @Override
        public BranchBrush[] newArray(int size) {
            return new BranchBrush[size];
        }
    };

    /**
     * Self-contained package for attributes of one branch
     */
    public static class BranchData implements Parcelable {
        /**
         * step is the distance per stem point, rate is the progress per stroke, size caps progress
         * and scales the leaf and dots, and stepCount is the number of points per segment.
         */
        public float step;
        public float rate;
        public float size;
        public float angle;
        public float deviation;
        public float maxVariation;
        public int stepCount;

        public BranchData() {
        }

        @Override
        public String toString() {
            return "BranchData{" +
                    ", mStep=" + step +
                    ", mRate=" + rate +
                    ", mSize=" + size +
                    ", mAngle=" + angle +
                    ", mDev=" + deviation +
                    ", mMaxVar=" + maxVariation +
                    ", mNumSteps=" + stepCount +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same field order as the Parcel constructor below reads them.
            dest.writeFloat(step);
            dest.writeFloat(rate);
            dest.writeFloat(size);
            dest.writeFloat(angle);
            dest.writeFloat(deviation);
            dest.writeFloat(maxVariation);
            dest.writeInt(stepCount);
        }

        public BranchData(Parcel in) {
            step = in.readFloat();
            rate = in.readFloat();
            size = in.readFloat();
            angle = in.readFloat();
            deviation = in.readFloat();
            maxVariation = in.readFloat();
            stepCount = in.readInt();
        }

        public static final Parcelable.Creator<BranchData> CREATOR = new Parcelable.Creator<BranchData>() {
            @Override
            public BranchData createFromParcel(Parcel source) {
                return new BranchData(source);
            }

            @Override
            public BranchData[] newArray(int size) {
                return new BranchData[size];
            }
        };
    }//BranchData
}//BranchBrush
