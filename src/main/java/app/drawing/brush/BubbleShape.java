/*
 * Draws a circular bubble that drifts in a straight line by a fixed integer step each frame. The
 * constructor builds a white highlight paint and a white stroked outline from the brush, picks a
 * random step, and computes the bounds. Each isComplete call moves the bubble one step, until its
 * 300-frame lifetime is spent or its bounds leave the width-by-height area. draw paints the
 * outline, the body and a highlight dot, in that order. Parcel fields are read back in write order
 * and the bounds recomputed.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;

import java.util.Random;

public class BubbleShape extends DrawTool {
    public PointF center;
    public BlurPaint highlightPaint;
    public BlurPaint outlinePaint;
    public Point offset;
    /**
     * width and height give the area the bubble may drift in, and lifetime counts its remaining
     * frames.
     */
    public int lifetime, width, height;
    public float radius;

    public BubbleShape(BlurPaint brush, PointF point, int size, Random random, int width, int height) {
        super(brush, random);
        new Rect();

        this.width = width;
        this.height = height;
        lifetime = 300;
        highlightPaint = new BlurPaint(this.brush);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAlpha(255);
        // The outline copies the highlight paint, so it is also opaque white, but it is stroked at
        // a fifth of the brush width.
        outlinePaint = new BlurPaint(highlightPaint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(brush.getStrokeWidth() / 5);
        center = new PointF(point.x, point.y);
        radius = size;
        // Each step component lies in (-radius/4, radius/4), truncated toward zero. For example,
        // radius 10 and nextFloat 0.3 give (0.3-0.5)*10/2 = -1.
        offset = new Point((int)((this.random.nextFloat() - 0.5f) * radius / 2),
                           (int)((this.random.nextFloat() - 0.5f) * radius / 2));

        // A zero step would leave the bubble still, so it is replaced by a random diagonal of ±1
        // on each axis.
        if (offset.x == 0 && offset.y == 0) {
            offset.x = 1;
            offset.y = 1;

            if (this.random.nextBoolean()) {
                offset.x = -1;
            }
            if (this.random.nextBoolean()) {
                offset.y = -1;
            }
        }
        updateBounds();
    }

    /**
     * The bounds are the circle's square box, padded by the outline's blur extent plus 3.
     */
    public final void updateBounds() {
        float r = outlinePaint.getBlurExtent() + 3;

        bounds.set((int)(center.x - radius - r), (int)(center.y - radius - r),
                   (int)(center.x + radius + r), (int)(center.y + radius + r));
        dirty = true;
    }

    @Override
    public void draw(Canvas g) {
        if (g != null) {
            // The outline is drawn before the filled body, so the body covers the inner half of
            // the stroke. The highlight is a dot of radius/5, placed up and to the right of the
            // centre.
            g.drawCircle(center.x, center.y, radius, outlinePaint);
            g.drawCircle(center.x, center.y, radius, brush);
            g.drawCircle(center.x + radius / 3, center.y - radius / 3, radius / 5, highlightPaint);
        }
    }

    public BubbleShape(Parcel in) {
        super(in);
        new Rect();
        center = in.readParcelable(PointF.class.getClassLoader());
        offset = in.readParcelable(Point.class.getClassLoader());
        highlightPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        outlinePaint = in.readParcelable(BlurPaint.class.getClassLoader());
        lifetime = in.readInt();
        radius = in.readFloat();
        width = in.readInt();
        height = in.readInt();
        updateBounds();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(center, flags);
        dest.writeParcelable(offset, flags);
        dest.writeParcelable(highlightPaint, flags);
        dest.writeParcelable(outlinePaint, flags);
        dest.writeInt(lifetime);
        dest.writeFloat(radius);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<BubbleShape> CREATOR = new Parcelable.Creator<BubbleShape>() {
        @Override
        public BubbleShape createFromParcel(Parcel in) {
            return new BubbleShape(in);
        }

        @Override
        public BubbleShape[] newArray(int size) {
            return new BubbleShape[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        if (lifetime <= 0) {
            return false;
        }
        // A bubble whose bounds lie wholly outside 0..width by 0..height ends, even if lifetime
        // remains.
        if (bounds.right < 0 || bounds.bottom < 0 || bounds.left > width || bounds.top > height) {
            return false;
        }

        lifetime--;
        // center moves by the same dx, dy that is passed to offsetBy.
        int dx = offset.x, dy = offset.y;
        if (dx != 0 || dy != 0) {
            offsetBy(dx, dy);
            center.x += dx;
            center.y += dy;
        }
        return true;
    }
}
