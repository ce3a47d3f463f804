/*
 * Draws a finger stroke as seven parallel bands, coloured from rainbowColors or randomly when the
 * brush's random colour flag is on. onTouch follows pointer id 0 and feeds each position into
 * updateStroke. A touch-down records a start point; the first move of more than 10 units picks a
 * side normal to the motion and creates one PathStroke per band spread across it; later moves
 * append a point to every band, offset along the current normal. The rainbow stays pending, shown
 * by drawContent, until a new rainbow starts or deactivate paints it onto the listener's draw
 * canvas; undo drops it instead.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;
import app.drawing.PathStroke;

import com.jallelio.drawportal.R;

public class RainbowBrush extends DrawTool2
{
    /**
     * One paint per band, built from the brush and then recoloured, so width, alpha and blur are
     * pushed to all seven by the setters below.
     */
    public BlurPaint[] segmentPaints;
    /**
     * Index matches rainbowColors. Entries stay null until the first stroke starts, so every use
     * outside updateStroke is guarded by pending.
     */
    public PathStroke segments[];
    /**
     * drawing is true once the strokes exist. pressed covers the gap between touch-down and the
     * first qualifying move. startX2/startY2 hold the touch-down point in world coordinates.
     */
    public boolean drawing;
    public boolean pressed;
    public float startX2, startY2;
    /**
     * Set from the first move (true when dx >= 0). Every later point uses it to flip the normal
     * back to the side chosen at the start, so band order does not swap when the direction
     * changes.
     */
    public boolean reversed;
    public Rect emptyRect = new Rect();
    /**
     * Reused by getBounds for the combined rect of all bands; emptyRect is returned instead when
     * nothing is pending.
     */
    public Rect dirtyRect2 = new Rect();

    public final int rainbowColors[] = {
            Color.RED,
            Color.argb(255, 255, 165, 0),
            Color.YELLOW,
            Color.GREEN,
            Color.argb(255, 0, 255, 255), // cyan
            Color.BLUE,
            Color.argb(255, 128, 0, 128) // purple
    };

    public RainbowBrush(BlurPaint paint)
    {
        super(paint);

        drawing = false;
        pressed = false;
        segmentPaints = new BlurPaint[7];
        for (int i = 0; i < 7; ++i)
        {
            segmentPaints[i] = new BlurPaint(brush);
            segmentPaints[i].setColor(rainbowColors[i]);
        }
        // Halves the width for every band and recomputes blur; segments is only allocated
        // afterwards and holds no strokes yet.
        setStrokeWidth2(paint.getStrokeWidth());
        segments = new PathStroke[7];
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(segments, flags);
    }

    public static final Parcelable.Creator<RainbowBrush> CREATOR = new Parcelable.Creator<RainbowBrush>()
    {
        public RainbowBrush createFromParcel(Parcel in)
        {
            return new RainbowBrush(in);
        }

        public RainbowBrush[] newArray(int size)
        {
            return new RainbowBrush[size];
        }
    };

    public RainbowBrush(Parcel p)
    {
        super(p);
        // Strokes are read after the superclass fields, matching writeToParcel. The paints are
        // rebuilt from the restored brush rather than read, and releaseAll recomputes their blur;
        // width is not re-halved here.
        segments = p.createTypedArray(PathStroke.CREATOR);

        drawing = false;
        pressed = false;
        segmentPaints = new BlurPaint[7];
        for (int i = 0; i < 7; ++i)
        {
            segmentPaints[i] = new BlurPaint(brush);
            segmentPaints[i].setColor(rainbowColors[i]);
        }
        releaseAll();
    }

    @Override
    public void setAlpha2(int alpha)
    {
        brush.setAlpha(alpha);
        for (int i = 0; i < 7; ++i)
        {
            segmentPaints[i].setAlpha(alpha);
        }
    }

    @Override
    public void onChange(int adjustment, boolean dirty)
    {
        // Only segment 0 carries these flags. canDrawAt accepts any dirty band, so marking segment
        // 0 is enough to get all seven drawn.
        if (pending)
        {
            if (!dirty)
            {
                segments[0].clipRect = null;
            }
            segments[0].dirty = dirty;
        }
    }

    @Override
    public void setActive(boolean active)
    {
        this.active = active;
        showToast(getString(R.string.rainbow1));
    }

    @Override
    public void setStrokeWidth2(float width2)
    {
        // Each band gets half the requested width, e.g. 40 gives 20. That also makes the band
        // spacing in updateStroke 18 (0.9 × 20).
        float width = width2 / 2;
        brush.setStrokeWidth(width);
        for (int i = 0; i < 7; ++i)
        {
            segmentPaints[i].setStrokeWidth(width);
        }
        releaseAll();
    }

    /**
     * Feeds one screen point through three states and returns true when a band gained a point or a
     * new rainbow was started. Drawing appends to all bands. Pressed waits for the first move over
     * 10 units and then creates the bands. With neither flag set, a point inside the canvas
     * becomes a new start.
     */
    public final boolean updateStroke(float x2, float y2)
    {
        boolean refresh = false;
        PointF t = listener.screenToWorld(x2, y2);


        if (drawing)
        {
            // if eligible for drawing, add new points offset along the normal of the trajectory
            float dx = t.x - cursorX;
            float dy = t.y - cursorY;

            // Points within 10 units on both axes are ignored and the cursor does not move, so
            // slow motion accumulates until it passes the threshold. The threshold also makes the
            // larger of |dx| and |dy| exceed 10, so the divisions below never divide by zero.
            if (Math.abs(dx) > 10 || Math.abs(dy) > 10)
            {
                float cpx;
                float cpy = 1;
                // Both (-dy/dx, 1) and (1, -dx/dy) are perpendicular to (dx, dy). Dividing by the
                // larger component keeps the other within -1..1, e.g. dx = 20, dy = 0 gives (0,
                // 1).
                if (Math.abs(dx) > Math.abs(dy))
                {
                    cpx = -dy / dx;
                }
                else
                {
                    cpy = -dx / dy;
                    cpx = 1;
                }

                // keep the normal on the same side as when the stroke started
                if (reversed ? (dx >= 0 && cpy > 0) || (dx == 0 && dy < 0 && cpx > 0) || (dx < 0 && cpy <= 0) : (dx < 0 && cpy > 0) || (dx >= 0 && cpy < 0) || (dx == 0 && dy > 0 && cpx > 0))
                {
                    cpx *= -1;
                    cpy *= -1;
                }

                // normalize
                float length = (float) Math.hypot(cpx, cpy);
                cpx /= length;
                cpy /= length;

                // now added point in normal direction running away from point
                float lineSpace = (brush.getStrokeWidth() * 0.9f);
                // The first band sits 3.5 spacings along the normal and each next band one spacing
                // back. E.g. spacing 9 and normal (0, -1) put the bands at y offsets -31.5, -22.5
                // … 22.5.
                float x0 = t.x + (cpx * lineSpace * 7) / 2;
                float y0 = t.y + (cpy * lineSpace * 7) / 2;
                for (int i = 0; i < 7; i += 1)
                {
                    if (segments[i].addPoint(x0 - (cpx * i * lineSpace), y0 - (i * cpy * lineSpace)))
                    {
                        refresh = true;
                    }
                }
                cursorX = t.x;
                cursorY = t.y;
            }
        }
        else if (pressed)
        {
            float dx = t.x - startX2;
            float dy = t.y - startY2;
            if (Math.abs(dx) > 10 || Math.abs(dy) > 10)
            {
                // flick off pressed
                pressed = false;

                // determine first control point
                float cpx;
                float cpy = 1;
                if (Math.abs(dx) > Math.abs(dy))
                {
                    cpx = -dy / dx;
                }
                else
                {
                    cpy = -dx / dy;
                    cpx = 1;
                }

                // The starting normal is flipped so its y part is not positive. For a purely
                // vertical first move cpy is 0, and the side follows dy instead: straight up gives
                // (-1, 0), straight down (1, 0).
                if (cpy > 0)
                {
                    cpx *= -1;
                    cpy *= -1;
                }

                reversed = dx >= 0;

                if (dx == 0 && dy < 0 && cpx > 0)
                {
                    cpx *= -1;
                    cpy *= -1;
                }

                // normalize
                float length = (float) Math.hypot(cpx, cpy);
                cpx /= length;
                cpy /= length;

                // now added point in normal direction running away from point
                float lineSpace = (brush.getStrokeWidth() * 0.9f);
                float x0 = startX2 + (cpx * lineSpace * 7) / 2;
                float y0 = startY2 + (cpy * lineSpace * 7) / 2;
                // The cursor is reset to the start point so the recursive updateStroke below
                // measures from there and appends the current point at once.
                cursorX = startX2;
                cursorY = startY2;

                // if pending, draw the previous segments first
                if (pending)
                {
                    for (int j = 0; j < 7; j++)
                    {
                        segments[j].draw(listener.drawCanvas);
                    }
                    // The old rainbow's area is queued only while some band still has unflushed
                    // changes.
                    if (canDrawAt(0))
                    {
                        Rect rect = getBounds(0);
                        listener.addDirtyRect(rect);
                    }
                }
                drawing = true;
                pending = true;

                // Replaces the previous strokes. Each band begins on the line through the start
                // point along the normal.
                for (int i = 0; i < 7; i += 1)
                {
                    segments[i] = new PathStroke(segmentPaints[i], x0 - (cpx * i * lineSpace), y0 - (i * cpy * lineSpace));
                }

                // push onto update stroke
                updateStroke(x2, y2);
                refresh = true;
            }
        }
        else
        {
            // Reached when a move or lift arrives with neither flag set. It starts a press just as
            // ACTION_DOWN does, including the colour choice.
            if (listener.containsPoint(t))
            {
                if (brush.randomColorOn)
                {
                    for (int i = 0; i < 7; ++i)
                    {
                        segmentPaints[i].randomColorOn = true;
                        segmentPaints[i].randomizeColor();
                    }
                }
                else
                {
                    for (int i = 0; i < 7; ++i)
                    {
                        segmentPaints[i].randomColorOn = false;
                        segmentPaints[i].setColor(rainbowColors[i]);
                    }
                }
                startX2 = t.x;
                startY2 = t.y;
                drawing = false;
                pressed = true;
            }
        }
        return refresh;
    }

    @Override
    public void releaseAll()
    {
        // Blur radius scales with stroke width and the brush slot level, e.g. width 20 and slot 50
        // give 20 × 50 / 200 = 5. A slot of 0 or less turns blur off for all bands.
        byte blurLevel = brush.slot;
        if (blurLevel > 0)
        {
            for (int i = 0; i < 7; ++i)
            {
                segmentPaints[i].setBlurRadius(brush.getStrokeWidth() * blurLevel / 200.0f);
            }
        }
        else
        {
            for (int i = 0; i < 7; ++i)
            {
                segmentPaints[i].setBlurEnabled(false);
            }
        }
    }

    @Override
    public void drawContent(Canvas canvas)
    {
        // All seven bands are drawn when any is dirty, then every flag is cleared. Later calls
        // draw nothing until something marks a band dirty again.
        if (canDrawAt(0))
        {
            for (int i = 0; i < 7; ++i)
            {
                segments[i].draw(canvas);
                segments[i].setDirty(false);
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent event)
    {
        boolean refresh = false;

        if (active)
        {
            // find the index of the pointer with id 0
            int index = 0;
            boolean foundIndex = false;
            for (int k = 0; k < event.getPointerCount(); k++)
            {
                if (event.getPointerId(k) == 0)
                {
                    index = k;
                    foundIndex = true;
                    break;
                }
            }

            // Events without pointer id 0 are ignored and return false.
            if (foundIndex)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        PointF p = listener.screenToWorld(event.getX(index), event.getY(index));
                        if (listener.containsPoint(p))
                        {
                            if (brush.randomColorOn)
                            {
                                for (int i = 0; i < 7; ++i)
                                {
                                    segmentPaints[i].randomColorOn = true;
                                    segmentPaints[i].randomizeColor();
                                }
                            }
                            else
                            {
                                for (int i = 0; i < 7; ++i)
                                {
                                    segmentPaints[i].randomColorOn = false;
                                    segmentPaints[i].setColor(rainbowColors[i]);
                                }
                            }
                            startX2 = p.x;
                            startY2 = p.y;
                            drawing = false;
                            pressed = true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Batched samples are replayed oldest first, before the current position,
                        // so fast moves keep their intermediate points.
                        int historySize = event.getHistorySize();
                        for (int j = 0; j < historySize; j++)
                        {
                            float x2;
                            float y2;
                            x2 = event.getHistoricalX(index, j);
                            y2 = event.getHistoricalY(index, j);
                            if (updateStroke(x2, y2))
                            {
                                refresh = true;
                            }
                        }

                        float x2;
                        float y2;
                        x2 = event.getX(index);
                        y2 = event.getY(index);

                        if (updateStroke(x2, y2))
                        {
                            refresh = true;
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // These are the locals declared under ACTION_MOVE; the cases of a switch
                        // share one scope.
                        x2 = event.getX(index);
                        y2 = event.getY(index);

                        // pressed is cleared first so the final point can extend bands already
                        // drawing but never create new ones. drawing is cleared afterwards to end
                        // the stroke.
                        pressed = false;
                        refresh = updateStroke(x2, y2);
                        drawing = false;
                        break;
                }
            }
        }
        return refresh;
    }

    @Override
    public void init()
    {
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        // Commits the pending rainbow onto the listener's draw canvas and queues its area before
        // the state is reset.
        if (pending)
        {
            for (int j = 0; j < 7; j++)
            {
                segments[j].draw(listener.drawCanvas);
            }
            if (canDrawAt(0))
            {
                Rect r = getBounds(0);
                listener.addDirtyRect(r);
            }
            pending = false;
        }
        pressed = false;
        drawing = false;
    }

    @Override
    public boolean undo()
    {
        boolean result = false;
        pressed = false;
        drawing = false;
        // A pending rainbow is dropped without being painted to the canvas, and its area is queued
        // so the view repaints without it. Only this case returns true.
        if (pending)
        {
            // handle by clearing and resetting
            Rect r2 = getBounds(0);
            listener.addDirtyRect(r2);
            pending = false;
            result = true;
        }

        return result;
    }

    @Override
    public int getHandleCount()
    {
        // One handle exists while a rainbow is pending, none otherwise.
        return pending ? 1 : 0;
    }

    @Override
    public int getToolSerial()
    {
        return 8;
    }

    @Override
    public boolean canDrawAt(int index)
    {
        boolean result = false;

        // go find any dirty segment to see
        if (pending)
        {
            for (int i = 0; i < 7; ++i)
            {
                if (segments[i].dirty)
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Rect getBounds(int index)
    {
        Rect result;

        // dirtyRect2 is shared and refilled on every call, so a result kept across calls changes
        // under the caller.
        if (pending)
        {
            DrawTool.inflateRectFrom(dirtyRect2, segments[0].getDirtyRect(), 0);
            for (int i = 1; i < 7; ++i)
            {
                DrawTool.expandToInclude(dirtyRect2, segments[i].getDirtyRect(), 0);
            }
            result = dirtyRect2;
        }
        else
        {
            result = emptyRect;
        }
        return result;
    }
}
