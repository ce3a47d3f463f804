/*
 * Draws a linear gradient that fills a wide band across the canvas from a drag's start point to
 * its end point. A touch down commits any previous gradient into the listener's draw canvas and
 * starts a new one. Moves rebuild the band's four corners perpendicular to the drag, then its
 * path, dirty bounds and shader. drawContent paints the live band with gradientPaint, whose shader
 * runs from the brush colour to gradientPaint's own colour. pathChanged, bounds and lastDrawnRect
 * tell the view what to repaint, and the parcel methods save and rebuild the band.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;

import com.jallelio.drawportal.R;

public class GradientTool extends DrawTool2 {
    public GradientTool(BlurPaint paint) {
        super(paint);
        // gradientPaint copies the brush and fills the band. Its colour is the gradient's end
        // stop, while brush's colour is the start stop.
        gradientPaint = new BlurPaint(paint);
        gradientPaint.setStyle(Paint.Style.FILL);
        drawing = false;
        pressed = false;
        startPoint = new PointF();
        endPoint = new PointF();
        pending = false;
        pathChanged = false;
        // Corners 0 and 1 lie either side of startPoint and corners 2 and 3 either side of
        // endPoint. onTouch sets them on each qualifying move.
        controlPoints = new PointF[4];
        for (int i=0; i<4; i++)
            controlPoints[i] = new PointF();
    }


    @Override
    public void setAlpha2(int alpha) {
        // getColor() includes alpha, so rebuilding the shader below carries the new alpha into
        // both colour stops.
        brush.setAlpha(alpha);
        gradientPaint.setAlpha(alpha);
        // The shader is rebuilt only while a gradient exists, because only then do startPoint and
        // endPoint describe it.
        if (drawing) {
            LinearGradient g = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                    brush.getColor(), gradientPaint.getColor(), Shader.TileMode.CLAMP);
            gradientPaint.setShader(g);
        }
        pathChanged = true;
    }

    @Override
    public void setColor2(int c) {
        // While a gradient is live, calls alternate: the first sets the start colour on brush and
        // arms secondColorActive, the next sets the end colour on gradientPaint. Each touch down
        // disarms it, so the first pick after a new drag goes to brush. With no gradient, the
        // colour always goes to brush.
        if (drawing && secondColorActive) {
            gradientPaint.setColor(c);
            showToast(getString(R.string.gradient_4));
            secondColorActive = false;
        } else if (drawing) {
            brush.setColor(c);
            showToast(getString(R.string.gradient_5));
            secondColorActive = true;
        } else
            brush.setColor(c);
        if (drawing) {
            LinearGradient g = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                    brush.getColor(), gradientPaint.getColor(), Shader.TileMode.CLAMP);
            gradientPaint.setShader(g);
        }
        // Setting pathChanged makes drawContent repaint the band with the new shader.
        pathChanged = true;
    }

    @Override
    public void setActive(boolean val) {
        active = val;
        if (active)
            showToast(getString(R.string.gradient_2));
    }

    public BlurPaint gradientPaint;
    public PointF startPoint, endPoint;
    /**
     * drawing means a gradient exists: touch down sets it, and undo or deactivate clears it. It
     * stays true after the finger lifts.
     */
    public boolean drawing, secondColorActive;
    /**
     * pressed is true only between down and up or cancel, and the band is reshaped only while it
     * is set.
     */
    public boolean pressed;

    /**
     * pathChanged marks the live band as needing a repaint. drawContent clears it after painting,
     * and canDrawAt reports it.
     */
    public boolean pathChanged;
    public Path strokePath = new Path();
    public RectF pathBounds = new RectF();
    public Rect pathRect = new Rect();
    /**
     * getBounds returns this same object each time, so its contents are overwritten on the next
     * call.
     */
    public Rect unionRect = new Rect();
    /**
     * lastDrawnRect holds the bounds from the last paint, so getBounds also covers the area the
     * band used to occupy.
     */
    public Rect lastDrawnRect = new Rect();

    public PointF[] controlPoints;

    @Override
    public void onChange(int index, boolean visible) {
        // There is only one handle, so index is ignored and visibility maps straight onto
        // pathChanged.
        pathChanged = visible;
    }

    public final void rebuildPath() {
        strokePath.reset();
        Path t = strokePath;

        t.moveTo(controlPoints[0].x, controlPoints[0].y);
        t.lineTo(controlPoints[1].x, controlPoints[1].y);
        t.lineTo(controlPoints[2].x, controlPoints[2].y);
        t.lineTo(controlPoints[3].x, controlPoints[3].y);

        t.close();

        // The padding is the truncated blur extent plus 3, e.g. an extent of 4.7 gives r = 4 + 3 =
        // 7. The rounded pathRect and r then go to DrawTool.inflateRectFrom to fill bounds.
        strokePath.computeBounds(pathBounds, true);
        int r = (int) gradientPaint.getBlurExtent();
        r += 3;
        pathBounds.round(pathRect);
        DrawTool.inflateRectFrom(bounds, pathRect, r);

        // CLAMP keeps the start colour before startPoint and the end colour after endPoint, so the
        // rest of the band is solid.
        LinearGradient g = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                brush.getColor(), gradientPaint.getColor(), Shader.TileMode.CLAMP);
        gradientPaint.setShader(g);
        pathChanged = true;
    }

    @Override
    public void releaseAll() {
        // The blur radius is strokeWidth * slot / 200, e.g. width 20 and slot 50 give 5. A slot of
        // 0 or below turns blur off. Bounds are then recomputed because the blur extent may have
        // changed.
        if (brush.slot > 0) {
            gradientPaint.setBlurRadius(brush.getStrokeWidth() * brush.slot / 200);
        } else {
            gradientPaint.setBlurEnabled(false);
        }
        pathChanged = true;
        strokePath.computeBounds(pathBounds, true);
        int r = (int) gradientPaint.getBlurExtent() + 3;
        pathBounds.round(pathRect);
        DrawTool.inflateRectFrom(bounds, pathRect, r);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (drawing) {
            // An empty path, left by a drag under the threshold, leaves pathChanged set, so
            // nothing is recorded until a real band exists.
            if (pathChanged) {
                if (!strokePath.isEmpty()) {
                    canvas.drawPath(strokePath, gradientPaint);
                    lastDrawnRect.set(bounds);
                    pathChanged = false;
                }
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent e) {
        if (!active)
            return false;
        int action = e.getActionMasked();
        int count = e.getPointerCount();
        int index = 0;
        boolean found = false;
        // Only pointer id 0 is followed. Its index can differ from its id in multi-touch events,
        // so the index is searched for, and events without that pointer are ignored.
        for(index = 0; index<count; index++) {
            if (e.getPointerId(index)==0) {
                found = true;
                break;
            }
        }
        if (!found)
            return false;
        if (action == MotionEvent.ACTION_DOWN) {
            cursorX = e.getX(index);
            cursorY = e.getY(index);
            // A new down first paints the previous band permanently into drawCanvas. Its dirty
            // rect is reported only if pathChanged is still set.
            if (drawing) {
                if (!strokePath.isEmpty()) {
                    listener.drawCanvas.drawPath(strokePath, gradientPaint);
                    if (pathChanged)
                        listener.addDirtyRect(getBounds(0));
                    strokePath.reset();
                }
            }
            // Random colour is switched on for gradientPaint and randomizeColor is called before
            // every new gradient.
            gradientPaint.randomColorOn = true;
            gradientPaint.randomizeColor();
            // startPoint is stored in world coordinates. endPoint keeps its old value until the
            // first move.
            startPoint.set(listener.screenToWorld(cursorX, cursorY));
            drawing = true;
            pressed = true;
            pending = true;
            secondColorActive = false;
            pathChanged = true;
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting ends the drag but leaves drawing set, so colours can still be changed before
            // the next down commits the band.
            pressed = false;
            if (!strokePath.isEmpty())
                showToast(getString(R.string.gradient_1));
            return false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float x = e.getX(index);
            float y = e.getY(index);
            // endPoint follows every move, but the band is reshaped only while pressed.
            endPoint.set(listener.screenToWorld(x, y));

            if (pressed) {
                float dx = endPoint.x - startPoint.x;
                float dy = endPoint.y - startPoint.y;
                // The drag must exceed 10 world units on at least one axis. Shorter drags clear
                // the path so nothing is shown.
                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    // unit direction perpendicular to the drag
                    float minx = Math.abs(dx);
                    float miny = Math.abs(dy);
                    float fx, fy, r;
                    // Dividing by the larger component avoids dividing by a near-zero value.
                    // Example: dx=40 and dy=30 give fx=-0.75, fy=1 and r=1.25, so the unit vector
                    // is (-0.6, 0.8), and 40*-0.6 + 30*0.8 = 0.
                    if (minx > miny) {
                        fx = -dy / dx;
                        fy = 1;
                    } else {
                        fx = 1;
                        fy = -dx / dy;
                    }
                    r = (float)Math.hypot(fx, fy);
                    fx /= r;
                    fy /= r;
                    // The corners sit three buffer widths or heights out along the perpendicular,
                    // so the band spans the whole buffer. With width 1000 and fx -0.6, the x
                    // offset is 1800.
                    int width = listener.bufferSize.x;
                    int height = listener.bufferSize.y;
                    controlPoints[0].x = startPoint.x - width * fx * 3;
                    controlPoints[0].y = startPoint.y - height * fy * 3;
                    controlPoints[1].x = startPoint.x + width * fx * 3;
                    controlPoints[1].y = startPoint.y + height * fy * 3;
                    controlPoints[2].x = endPoint.x + width * fx * 3;
                    controlPoints[2].y = endPoint.y + height * fy * 3;
                    controlPoints[3].x = endPoint.x - width * fx * 3;
                    controlPoints[3].y = endPoint.y - height * fy * 3;

                    rebuildPath();

                } else {
                    strokePath.reset();
                }
                pathChanged = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void init() {
        brush.setAntiAlias(true);
    }

    @Override
    public void deactivate() {
        // Deactivation commits the live band into drawCanvas, as a new touch down would, and then
        // ends the gradient.
        super.deactivate();
        if (drawing) {
            if (!strokePath.isEmpty()) {
                listener.drawCanvas.drawPath(strokePath, gradientPaint);
                if (pathChanged)
                    listener.addDirtyRect(getBounds(0));
                pathChanged = false;
                strokePath.reset();
            }
            drawing = false;
        }
        pending = false;
    }

    @Override
    public boolean undo() {
        // Undo discards the live band without committing it. Its dirty rect is reported before
        // bounds is emptied so the view repaints that area. The return value says whether anything
        // was pending.
        boolean wasPending = pending;
        showToast(getString(R.string.gradient_3));
        listener.addDirtyRect(getBounds(0));
        drawing = false;
        pressed = false;
        secondColorActive = false;
        pending = false;
        strokePath.reset();
        bounds.setEmpty();
        pathChanged = false;
        return wasPending;
    }

    @Override
    public boolean canDrawAt(int i) {
        // Drawing is allowed only for a pending gradient that has changed since its last paint.
        if (pending) {
            return (pathChanged);
        } else {
            return false;
        }
    }

    @Override
    public Rect getBounds(int index) {
        // The union covers both the current and the previous band, so a band that shrinks still
        // has its old area repainted.
        unionRect.set(bounds);
        unionRect.union(lastDrawnRect);
        return unionRect;
    }

    @Override
    public int getHandleCount() {
        // Exactly one handle exists while a gradient is pending, and none otherwise.
        return (pending) ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getToolSerial() {
        return 12;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: super data, gradientPaint, startPoint,
        // endPoint, controlPoints, then the drawing flag.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(gradientPaint, flags);
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
        dest.writeTypedArray(controlPoints, flags);
        dest.writeByte((byte) (drawing ? 1 : 0));
    }

    public static final Creator<GradientTool> CREATOR = new Creator<GradientTool>() {
        @Override
        public GradientTool createFromParcel(Parcel in) {
            return new GradientTool(in);
        }

        @Override
        public GradientTool[] newArray(int size) {
            return new GradientTool[size];
        }
    };



    /**
     * Reads in the same order as writeToParcel. rebuildPath then recreates strokePath, bounds and
     * the shader from the restored corners. pressed always starts false.
     */
    public GradientTool(Parcel in) {
        super(in);
        gradientPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        drawing = false;
        pressed = false;
        startPoint = in.readParcelable(PointF.class.getClassLoader());
        endPoint = in.readParcelable(PointF.class.getClassLoader());
        controlPoints = in.createTypedArray(PointF.CREATOR);
        drawing = in.readByte() != 0;
        rebuildPath();
    }

}
