/*
 * Animates a closed four-point blob path by moving its control points at fixed velocities. The
 * constructor places the points around a center, derives their velocities and builds the path.
 * Each isComplete() call then moves the points, rebuilds the path and its padded bounds, and
 * counts life down until it returns false. Both Parcel constructors read the same per-point float
 * layout that writeToParcel writes.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;

import java.util.Random;

public class ShrinkingBlob extends DrawTool {

    @Override
    public int describeContents() {
        return 0;
    }

    public int life;
    public PointF[] controlPoints = new PointF[4];
    public PointF[] velocities = new PointF[4];
    public Path path = new Path();
    public RectF blobbounds = new RectF();

    public ShrinkingBlob(BlurPaint paint, PointF center, int amplitude, Random rnd, float radian, boolean isUp) {
        super(paint, rnd);
        PointF origin = new PointF(center.x, center.y);
        // Life grows with the square root of amplitude: amplitude 16 gives 4 × 1.5 + 5 = 11 steps.
        life = (int)(Math.sqrt(amplitude)*1.5) + 5;
        // isUp starts the blob tiny, at radius 3; otherwise the radius equals the amplitude.
        float radius = isUp ? 3 : amplitude;
        for (int i = 0; i < 4; i++) {
            controlPoints[i] = new PointF();
            velocities[i] = new PointF();
        }
        // Point 0 sits on the center, points 1 and 3 at angles radian minus and plus one, and
        // point 2 at twice the radius along radian.
        controlPoints[0] = new PointF(center.x , center.y);
        controlPoints[1] = new PointF(center.x + radius*0.5f* (float) Math.cos(radian-1), center.y + radius* (float) Math.sin(radian-1));
        controlPoints[2] = new PointF(center.x + (radius*2)*(float)Math.cos(radian), center.y + (radius*2)* (float) Math.sin(radian));
        controlPoints[3] = new PointF(center.x + radius*0.5f*(float)Math.cos(radian+1), center.y + radius* (float) Math.sin(radian+1));
        for (int i = 0; i < 4; i++) {
            float cx = controlPoints[i].x - origin.x;
            float cy = controlPoints[i].y - origin.y;
            // Velocity is the point's offset from center times amplitude over 80, so point 0 never
            // moves and the others move outward; radius 16 and amplitude 16 move the tip 32 × 16 /
            // 80 = 6.4 px per step.
            velocities[i].x = (cx * amplitude)/80f;
            velocities[i].y = (cy * amplitude)/80f;
        }

        rebuildPath();
    }

    public final void rebuildPath() {
        path.reset();
        path.moveTo(controlPoints[0].x, controlPoints[0].y);
        path.quadTo(controlPoints[1].x, controlPoints[1].y, controlPoints[2].x,controlPoints[2].y);
        path.quadTo(controlPoints[3].x, controlPoints[3].y, controlPoints[0].x, controlPoints[0].y);
        path.close();
        path.computeBounds(blobbounds, true);
        // Bounds are padded by the blur extent plus 3 so the blurred edge stays inside the dirty
        // rect.
        int dim  = (int)brush.getBlurExtent()+3;
        blobbounds.round(this.bounds);
        inflate(dim);
        dirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null canvas is ignored.
        if (canvas != null) canvas.drawPath(path, brush);
    }

    public ShrinkingBlob(Parcel in) {
        super(in);
        for (int i = 0; i < 4; i++) {
            controlPoints[i] = new PointF();
            velocities[i] = new PointF();
            controlPoints[i].x = in.readFloat();
            controlPoints[i].y = in.readFloat();
            velocities[i].x = in.readFloat();
            velocities[i].y = in.readFloat();
        }
        life = in.readInt();
        rebuildPath();
    }

    public ShrinkingBlob(Parcel in, BlurPaint paint) {
        super(in, paint);
        for (int i = 0; i < 4; i++) {
            controlPoints[i] = new PointF();
            velocities[i] = new PointF();
            controlPoints[i].x = in.readFloat();
            controlPoints[i].y = in.readFloat();
            velocities[i].x = in.readFloat();
            velocities[i].y = in.readFloat();
        }
        life = in.readInt();
        rebuildPath();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        for (int i = 0; i < 4; i++) {
            dest.writeFloat(controlPoints[i].x);
            dest.writeFloat(controlPoints[i].y);
            dest.writeFloat(velocities[i].x);
            dest.writeFloat(velocities[i].y);
        }
        dest.writeInt(life);
    }

    public static final Creator<ShrinkingBlob> CREATOR = new Creator<ShrinkingBlob>() {
        @Override
        public ShrinkingBlob createFromParcel(Parcel in) {
            return new ShrinkingBlob(in);
        }

        @Override
        public ShrinkingBlob[] newArray(int size) {
            return new ShrinkingBlob[size];
        }
    };

    @Override
    public boolean isComplete() {
        // Advances one frame per call: with life 11 it returns true eleven times and false on the
        // twelfth, leaving the points where they stopped.
        if (life <= 0) return false;
        for (int i = 0; i < 4; i++) {
            controlPoints[i].x += velocities[i].x;
            controlPoints[i].y += velocities[i].y;
        }
        rebuildPath();
        life--;
        return true;
    }
}
