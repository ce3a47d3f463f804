/*
 * Generates a closed, randomly shaped outline around an origin, scaled by size, renders it once
 * into a bitmap and then slides it sideways frame by frame. The constructor fills points with
 * outline points and outward-bulging control points between them. buildPath turns those into a
 * quadratic path, computes bounds with a margin, and paints the shape three times into the bitmap:
 * white outline, black outline, then a gradient-shaded brush pass. isComplete advances one frame
 * per call by moving everything by velocity until frames run out or the shape leaves the screen
 * width, and draw only blits the bitmap at the current bounds.
 */
package app.drawing.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.jallelio.drawportal.CanvasView;

import java.util.Random;

public class Ribbon extends DrawTool
{
    /**
     * isComplete stops the ribbon once its bounds lie wholly left of 0 or right of screenWidth.
     */
    public int screenWidth, screenHeight;
    /**
     * Even indices hold outline points and odd indices the quad control point after each one.
     * pointCount counts both kinds within the fixed capacity of 50.
     */
    public PointF[] points;
    public Path path = new Path();
    public RectF pathBounds = new RectF();
    public Rect pathRect = new Rect();
    public int pointCount;
    public BlurPaint innerPaint;
    public BlurPaint outerPaint;
    public PointF origin;
    public Bitmap bitmap;
    /**
     * Horizontal shift applied by each isComplete call.
     */
    public int velocity;
    /**
     * Frames remaining before isComplete returns false; starts at 500.
     */
    public int framesLeft;
    public float size;

    public Ribbon(BlurPaint paint, PointF origin, int size, int velocity, Random random, int screenWidth, int screenHeight)
    {
        super(paint, random);

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        framesLeft = 500;

        // setup
        outerPaint = new BlurPaint(paint);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(brush.getStrokeWidth() / 2);
        outerPaint.setColor(Color.WHITE);
        innerPaint = new BlurPaint(outerPaint);
        innerPaint.setStrokeWidth(brush.getStrokeWidth() / 5);
        innerPaint.setColor(Color.BLACK);
        this.origin = new PointF(origin.x, origin.y);
        this.size = size;
        this.velocity = velocity;

        // configure points as quad path
        int count = 50;
        points = new PointF[count];
        float widthMin = 1f;
        float widthMax = 1.5f;
        // Width is 1 to 1.5 × size and height 0.5 to 1 × size. heightAlt, used for the lower edge,
        // is a further 0.5 to 1 × height.
        float width = (random.nextFloat() * (widthMax - widthMin)) + widthMin;
        width *= size;
        float heightMin = 0.5f;
        float heightMax = 1.0f;
        float height = (random.nextFloat() * (heightMax - heightMin)) + heightMin;
        height *= size;
        float heightMinAlt = 0.5f;
        float heightMaxAlt = 1.0f;
        float heightAlt = height * ((random.nextFloat() * (heightMaxAlt - heightMinAlt)) + heightMinAlt);
        float dx = -nextRandom(0.5f, 0.5f) * width / 2;
        float dy = random.nextFloat() * height / 4;
        float dMultiplier = 2;
        float peakPoint = nextRandom(0.2f, 0.5f) * width;
        boolean peak = false;
        float troughPoint = nextRandom(0.2f, 0.3f) * width;
        int index = 0;
        // Top edge, left to right: each step advances dx by a quarter to half the width. Until dx
        // passes peakPoint, dy rises by a quarter to half the height per step. The first step past
        // it dips by 0.05 to 0.1 height, and later ones fall by a quarter to half. Negatives are
        // flipped, so the edge stays at or above origin.y.
        while (dx <= width)
        {
            dx += ((random.nextFloat() * 0.5f) + 0.5f) * width / dMultiplier;
            if (dx > peakPoint && !peak)
            {
                peak = true;
                dy -= ((random.nextFloat() * 0.5) + 0.5) * height / 10;
            }
            else if (dx > peakPoint && peak)
            {
                dy -= ((random.nextFloat() * 0.5) + 0.5) * height / 2;
            }
            else
            {
                dy += ((random.nextFloat() * 0.5) + 0.5) * height / 2;
            }
            if (dy < 0)
            {
                dy *= -1;
            }
            // x is measured from half a width left of origin.x, and only even slots are written.
            points[index] = new PointF(origin.x - (width / 2) + dx, origin.y - dy);
            index += 2;
        }

        pointCount = index;
        // back down
        dy = random.nextFloat() * height / 4;
        dx += ((random.nextFloat() * 0.5f) + 0.5f) * width / 2;
        boolean trough = false;
        int index2 = 0;
        while (dx >= 0)
        {
            dx -= ((random.nextFloat() * 0.5f) + 0.5f) * width / dMultiplier;
            if (dx < troughPoint && trough) // trough already set, so we are returning
            {
                dy -= ((random.nextFloat() * (0.5) + 0.5) * heightAlt / 2);
            }
            else if (dx < troughPoint && !trough)
            {
                // set trough
                trough = true;
                dy -= ((random.nextFloat() * (0.5) + 0.5) * heightAlt / 10);
            }
            else
            {
                dy += ((random.nextFloat() * (0.5) + 0.5) * heightAlt / 2);
            }
            if (dy < 0)
            {
                dy *= -1;
            }
            points[index + index2] = new PointF(origin.x - (width / 2) + dx, origin.y + dy);
            index2 += 2;
        }
        pointCount += index2;

        // now determine control points between the outline points
        PointF p = new PointF();
        float dpx = 0;
        float dpy = 0;
        float hyp = 0;
        for (int i = 1; i < pointCount; i += 2)
        {
            // The last control point links the final outline point back to points[0]. pointCount
            // is a sum of even counts, so pointCount - 1 is the last odd index.
            if (i == pointCount - 1)
            {
                dpx = points[0].x - points[i - 1].x;
                dpy = points[0].y - points[i - 1].y;
            }
            else
            {
                dpx = points[i + 1].x - points[i - 1].x;
                dpy = points[i + 1].y - points[i - 1].y;
            }

            hyp = (float) Math.hypot(dpx, dpy);

            // Each control point starts at its neighbours' midpoint and is pushed outward by their
            // full distance. E.g. neighbours (0, 0) and (10, 0) on the top edge give midpoint (5,
            // 0) and normal (0, -1) scaled to 10, so the control point is (5, -10).
            points[i] = new PointF(points[i - 1].x + (dpx / 2), points[i - 1].y + (dpy / 2));

            // normal of the segment, oriented outwards
            if (Math.abs(dpx) > Math.abs(dpy))
            {
                // -dy/dx and 1.0f
                p.y = 1;
                p.x = -dpy / dpx;
                if (dpx > 0)
                {
                    // invert x
                    p.negate();
                }
            }
            else
            {
                // 1.0f, -dx / dy
                p.x = 1;
                p.y = -dpx / dpy;
                if (dpy < 0)
                {
                    //invert y
                    p.negate();
                }
            }

            // scale normal to the segment length
            float length = p.length();
            p.x *= (hyp / length);
            p.y *= (hyp / length);

            // apply to each new point
            points[i].x += p.x;
            points[i].y += p.y;
        }


        buildPath();
    }

    /**
     * Rebuilds the path, bounds, shader and a new bitmap sized to the bounds from points. Both
     * constructors end here; isComplete later only offsets what this made.
     */
    public final void buildPath()
    {
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        // Each step curves through control i+1 to outline point i+2, stopping at the last outline
        // point, pointCount - 2.
        for (int i = 0; i < pointCount - 3; i += 2)
        {
            path.quadTo(points[i + 1].x, points[i + 1].y, points[i + 2].x, points[i + 2].y);
        }
        // explicit close
        path.quadTo(points[pointCount - 1].x, points[pointCount - 1].y, points[0].x, points[0].y);
        path.close();

        path.computeBounds(pathBounds, true);
        int margin = (int) outerPaint.getBlurExtent() + 3;
        pathBounds.round(pathRect);
        // Clipping the path's region to its rounded bounds gives integer bounds. These are then
        // grown by the outer paint's blur extent plus 3.
        Region pathRegion = new Region();
        pathRegion.setPath(path, new Region(pathRect));
        pathRegion.getBounds(bounds);

        // inflate bounds for margin
        inflate(margin);

        // set up shader
        Shader shader = new LinearGradient(0, 0, 0, bounds.height() * 3 / 4.0f, CanvasView.lightenColor(brush.getColor(), 40), brush.getColor(), Shader.TileMode.CLAMP);
        brush.setShader(shader);
        dirty = true;
        bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas pathCanvas = new Canvas(bitmap);
        Path invertedPath = new Path();
        path.offset(-bounds.left, -bounds.top, invertedPath); // offset relative path for canvas
        pathCanvas.drawPath(invertedPath, outerPaint);
        pathCanvas.drawPath(invertedPath, innerPaint);
        pathCanvas.drawPath(invertedPath, brush);
    }

    @Override
    public void reset()
    {
        // Frees the bitmap's pixels; drawing a recycled bitmap throws, so draw must not run until
        // buildPath makes a new one.
        if (bitmap != null)
        {
            bitmap.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (canvas != null)
        {
            // Movement only shifts bounds, so the bitmap rendered in buildPath is placed at
            // bounds.left/top without a paint.
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order must match the reads in the Parcel constructor. The points are saved, so a
        // restored ribbon keeps its random shape.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(origin, flags);
        dest.writeInt(velocity);
        dest.writeInt(pointCount);
        dest.writeTypedArray(points, flags);
        dest.writeParcelable(innerPaint, flags);
        dest.writeParcelable(outerPaint, flags);
        dest.writeInt(framesLeft);
        dest.writeFloat(size);
        dest.writeInt(screenWidth);
        dest.writeInt(screenHeight);
    }

    /**
     * Returns true while the ribbon is still running. Each call uses one frame and shifts the
     * points, the path, the tool via offsetBy and the origin by velocity, e.g. velocity 4 moves
     * everything 4 units right. Returns false, without moving, once framesLeft reaches 0 or the
     * bounds are off either side of the screen width.
     */
    @Override
    public boolean isComplete()
    {
        boolean complete = false;
        if (framesLeft <= 0 || bounds.right < 0 || bounds.left > screenWidth)
        {
            complete = false;
        }
        else
        {
            --framesLeft;
            // move horizontally by the velocity
            for (int i = 0; i < pointCount; i++)
            {
                points[i].x += velocity;
            }
            path.offset(velocity, 0);
            offsetBy(velocity, 0);
            origin.x += velocity;
            complete = true;
        }
        return complete;
    }

    public static final Parcelable.Creator<Ribbon> CREATOR = new Parcelable.Creator<Ribbon>()
    {
        public Ribbon createFromParcel(Parcel in)
        {
            return new Ribbon(in);
        }

        public Ribbon[] newArray(int size)
        {
            return new Ribbon[size];
        }
    };

    public Ribbon(Parcel p)
    {
        super(p);
        origin = p.readParcelable(PointF.class.getClassLoader());
        velocity = p.readInt();
        pointCount = p.readInt();
        points = p.createTypedArray(PointF.CREATOR);
        innerPaint = p.readParcelable(BlurPaint.class.getClassLoader());
        outerPaint = p.readParcelable(BlurPaint.class.getClassLoader());
        framesLeft = p.readInt();
        size = p.readFloat();
        screenWidth = p.readInt();
        screenHeight = p.readInt();
        // Path, bounds, shader and bitmap are not parcelled, so they are regenerated from the
        // restored points.
        buildPath();
    }
}
