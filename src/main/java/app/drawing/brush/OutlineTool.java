/*
 * Paints only inside an area found around the touch point. On touch-down it samples at most a
 * 1000-pixel square of the drawing around the point and casts 150 rays outward until each meets an
 * obstacle pixel. The hit points become a closed outline path and a clipping Region, and strokes
 * are only extended while the pointer stays inside that region. segmentCounts groups each
 * gesture's strokes into one entry, so a single undo removes a whole gesture. While drawing,
 * drawOverlay shows the outline in a rainbow gradient.
 */
package app.drawing.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;
import app.drawing.ViewPortal;

import com.jallelio.drawportal.R;

import java.util.ArrayList;

public class OutlineTool extends FreehandTool {
    /**
     * The area strokes may enter, rebuilt on each touch-down from the outline clipped to the
     * sampled window.
     */
    public Region selectionRegion = new Region();
    /**
     * Outline in world coordinates; drawOverlay shows it only while drawing.
     */
    public Path outlinePath = new Path();
    /**
     * Separate paint for the outline, so its width and shader leave the brush untouched.
     */
    public BlurPaint outlinePaint;
    /**
     * Set when a point falls outside selectionRegion; the next point inside then decides whether
     * to continue the stroke or start a new one.
     */
    public boolean outsideRegion;
    /**
     * Strokes per gesture, newest last. A trailing 0 marks a finished gesture, so the next
     * startStroke opens a new group.
     */
    public ArrayList<Integer> segmentCounts;

    public OutlineTool(BlurPaint brush) {
        super(brush, 30, PorterDuff.Mode.SRC_OVER.ordinal(), false);

        setStrokeWidth2(brush.getStrokeWidth());
        segmentCounts = new ArrayList<>(10);
        outlinePaint = new BlurPaint(brush);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setBlurEnabled(false);

        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setAntiAlias(true);
    }

    @Override
    public void setActive(boolean active) {
        // Sets the flag directly rather than through the superclass, then shows the hint.
        this.active = active;
        showMessage(R.string.easyfill1);
    }

    @Override
    public void setListener(ViewPortal listener) {
        super.setListener(listener);
        // The outline width is 5 * zoom / scale: zoom 1 and scale 2 give 2.5.
        outlinePaint.setStrokeWidth(5 * listener.zoom / listener.scale);
    }

    @Override
    public void setStrokeWidth2(float width) {
        // Divides by five before passing the width on: 25 becomes 5.
        super.setStrokeWidth2(width / 5.f);
    }

    @Override
    public void releaseAll() {
        // Blur radius is slot * width / 400: slot 4 with width 10 gives 0.1. A slot of zero or
        // less disables blur.
        if (brush.slot > 0) {
            brush.setBlurRadius(brush.slot * brush.getStrokeWidth() / 400.f);
        }
        else
            brush.setBlurEnabled(false);
    }

    @Override
    public int getToolSerial() {
        return 30;
    }

    /**
     * Unlike the superclass, this does not call releaseAll; onTouch calls it once per touch-down
     * instead. Each stroke adds one to the last segmentCounts entry, including a stroke restarted
     * mid-gesture by continueStroke. When the list is empty, it creates a first entry of 1.
     */
    @Override
    public void startStroke(PointF p) {
        commitPending();

        PathStroke latestStroke = new PathStroke(brush, p);
        strokes.add(latestStroke);

        drawing = true;
        pending = true;
        outsideRegion = false;

        if (segmentCounts.size() == 0)
            segmentCounts.add(1);
        else {
            int lastSegment = segmentCounts.get(segmentCounts.size() - 1) + 1;
            segmentCounts.set(segmentCounts.size() - 1, lastSegment);
        }
    }

    @Override
    public boolean continueStroke(float x, float y) {
        PointF p = listener.screenToWorld(x, y);

        // Points outside the region are dropped but remembered, so a drag that leaves and
        // re-enters the area can break the stroke rather than join across the gap.
        if (!selectionRegion.contains((int) p.x, (int) p.y)) {
            outsideRegion = true;
            return false;
        }


        // Unlike the superclass, nothing is started here when not drawing.
        if (drawing && strokes.size() > 0) {
            PathStroke ps = strokes.get(strokes.size() - 1);
            PointF start = ps.getStartPoint();
            // Re-entering at a distance() from the current stroke's start that is not below the
            // brush width opens a new stroke; re-entering closer continues the old one.
            if (outsideRegion && !(distance(p, start) < brush.getStrokeWidth())) {
                startStroke(p);
                outsideRegion = false;
                return true;
            }
            else {
                outsideRegion = false;
                return ps.addPoint(p.x, p.y);
            }
        }
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Builds a world-to-screen matrix. In scaled mode it scales and then moves to dstRect's
        // corner. Otherwise it subtracts the viewport offset and then scales, so scale 2 with
        // offset (100, 50) maps world (110, 60) to (20, 20). save and restore leave the canvas
        // state as it was.
        if (drawing && !outlinePath.isEmpty()) {
            Matrix m = new Matrix();
            PointF pr = listener.offset;
            float scale = listener.scale;

            if (listener.scaled) {
                Rect dstRect = listener.dstRect;
                m.setScale(scale, scale);
                m.postTranslate(dstRect.left, dstRect.top);
            }
            else {
                m.setTranslate(-pr.x, -pr.y);
                m.postScale(scale, scale);
            }
            canvas.save();
            canvas.concat(m);

            canvas.drawPath(outlinePath, outlinePaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouch(MotionEvent eventMask) {
        if (!active)
            return false;
        if (eventMask.getActionIndex() == 0) {
            switch (eventMask.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cursorX = eventMask.getX(0);
                    cursorY = eventMask.getY(0);
                    PointF p = listener.screenToWorld(cursorX, cursorY);
                    // A touch outside the canvas is ignored entirely: there is no outline and no
                    // stroke, and false is returned.
                    if (!listener.containsPoint(p))
                        return false;

                    releaseAll();

                    // The window reaches size pixels each way from the point and is clipped to the
                    // bitmap; offset_cx and offset_cy record where the point sits inside it. A
                    // point at x 120 gives cx -380, which is clipped to 0 with offset_cx 120.
                    int size = 500, right, bottom, cx, cy;
                    Bitmap src = listener.drawBitmap;
                    cx = (int) p.x - size;
                    cy = (int) p.y - size;
                    right = (int) p.x + size;
                    bottom = (int) p.y + size;

                    int offset_cx = size, offset_cy = size;
                    if (cx < 0) {
                        offset_cx += cx;
                        cx = 0;
                    }
                    if (cy < 0) {
                        offset_cy += cy;
                        cy = 0;
                    }
                    if (bottom > src.getHeight())
                        bottom = src.getHeight();

                    if (right > src.getWidth())
                        right = src.getWidth();

                    int w = right - cx;
                    int bh = bottom - cy;

                    Rect fromRect = new Rect(cx, cy, right, bottom);
                    int[] pixels = new int[w * bh];

                    // When collecting, the buffer bitmap and the drawing bitmap are drawn into one
                    // temporary bitmap, in an order chosen by enabled, so the search sees both
                    // layers. Otherwise the pixels come straight from the drawing bitmap.
                    if (listener.collecting) {
                        Rect toRect = new Rect(0, 0, w, bh);
                        Bitmap flat = Bitmap.createBitmap(w, bh, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(flat);
                        if (listener.enabled) {
                            canvas.drawBitmap(listener.bufferBitmap, fromRect, toRect, null);
                        }
                        else {
                            Bitmap texture = listener.bufferBitmap;
                            canvas.drawBitmap(src, fromRect, toRect, null);
                            src = texture;
                        }

                        canvas.drawBitmap(src, fromRect, toRect, null);
                        flat.getPixels(pixels, 0, w, 0, 0, w, bh);
                        flat.recycle();
                    }
                    else {
                        src.getPixels(pixels, 0, w, cx, cy, w, bh);
                    }

                    // The point's own color picks the mode. Its alpha limit falls as colorDistance
                    // from white rises: distance 0 gives 150/150*250+5 = 255, and distance 150
                    // gives 130. At or below that limit, the start counts as transparent and rays
                    // stop at the first pixel that is not. Otherwise rays stop at the first pixel
                    // more than 100 away from the start color.
                    int centerColor = pixels[offset_cx + offset_cy * w];
                    int d = DrawTool.colorDistance(centerColor & 0xFFFFFF, 0xFFFFFF);

                    float maxAlphaDist = 150f / (d + 150)*250 + 5;
                    boolean transparent = Color.alpha(centerColor) <= maxAlphaDist;

                    // Rays are 2.4 degrees apart. Because x uses sin and y uses cos, ray 0 points
                    // toward increasing y.
                    int degStep = 150;

                    outlinePath.reset();
                    boolean first = true;
                    for (int i = 0; i < degStep; i++) {
                        boolean obstacle = false;
                        double angle = i / (double) degStep * 2 * Math.PI;

                        // step through line, looking for soild pixel
                        for (int j = 0; j < 2000; j++) {
                            float sx = (float) Math.sin(angle);
                            float sy = (float) Math.cos(angle);
                            int px = (int) (offset_cx + sx * j);
                            int py = (int) (offset_cy + sy * j);
                            // The window is at most 1000 pixels on a side, so every ray leaves it
                            // within 2000 steps, and leaving counts as hitting an obstacle. Each
                            // of the 150 rays therefore adds exactly one vertex.
                            if (px >= 0 && py >= 0 && px < w && py < bh) {
                                int c = pixels[px + py * w];
                                if (transparent) {
                                    int dx = DrawTool.colorDistance(c & 0xFFFFFF, 0xFFFFFF);
                                    obstacle = Color.alpha(pixels[px + py * w]) > 150f / (dx + 150)*250 + 5;
                                }
                                else {
                                    int dx = DrawTool.colorDistance(c, centerColor);
                                    obstacle = dx > 100;
                                }
                            }
                            else
                                obstacle = true;
                            if (obstacle) {
                                // The vertex is pulled back toward the center by 2 plus half the
                                // brush width, so width 8 backs off 6 pixels. Adding p and
                                // subtracting the offset turns window coordinates back into world
                                // ones.
                                int newX = (int) (px - sx * (2 + brush.getStrokeWidth() / 2));
                                int newY = (int) (py - sy * (2 + brush.getStrokeWidth() / 2));

                                if (first) {
                                    outlinePath.moveTo(p.x + newX - offset_cx, p.y + newY - offset_cy);
                                    first = false;
                                }
                                else {
                                    outlinePath.lineTo(p.x + newX - offset_cx, p.y + newY - offset_cy);
                                }
                                break;
                            }
                        }
                    }
                    outlinePath.close();

                    RectF boundsF = new RectF();
                    Region bulkSelect = new Region(fromRect);
                    // The path is shifted one pixel before becoming the region, which is clipped
                    // to the sampled window; the overlay draws this same shifted path.
                    outlinePath.offset(1, 1);
                    selectionRegion.setPath(outlinePath, bulkSelect);

                    outlinePath.computeBounds(boundsF, true);
                    // The gradient spans the outline's bounding box from corner to corner.
                    LinearGradient gradient = new LinearGradient(boundsF.left, boundsF.top, boundsF.right, boundsF.bottom,
                            new int[]{
                                    0xFFFF0000,
                                    Color.argb(255, 255, 165, 0),
                                    0xffffff00,
                                    0xFF00ff00,
                                    Color.argb(255, 0, 255, 255),
                                    0xFF0000FF,
                                    Color.argb(255, 128, 0, 128)
                            }, null, Shader.TileMode.CLAMP);
                    outlinePaint.setShader(gradient);

                    // Held for the whole gesture and cleared on lift.
                    locked = true;

                    // This startStroke opens the gesture's entry in segmentCounts.
                    startStroke(p);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int historySize = eventMask.getHistorySize();
                    boolean redraw = false;
                    for (int i = 0; i < historySize; i++) {
                        cursorX = eventMask.getHistoricalX(0, i);
                        cursorY = eventMask.getHistoricalY(0, i);
                        if (continueStroke(cursorX, cursorY))
                            redraw = true;
                    }
                    cursorX = eventMask.getX(0);
                    cursorY = eventMask.getY(0);
                    if (continueStroke(cursorX, cursorY))
                        redraw = true;
                    // Move events return their own result; other handled actions break out and
                    // return true.
                    return redraw;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // end of stroke
                    cursorX = eventMask.getX(0);
                    cursorY = eventMask.getY(0);

                    if (drawing) {
                        continueStroke(cursorX, cursorY);

                        drawing = false;
                        commitPending();
                        // bulk undo (draw up stroke)
                        segmentCounts.add(0);

                        // Appending 0 closes this gesture's group. The loop sums groups from
                        // newest back toward index 1 and stops once the sum passes 31, and every
                        // group before the stopping index is dropped. For [5, 10, 20, 3, 0] the
                        // sums are 0, 3, 23, 33, stopping at index 1, so only the 5 is removed.
                        int t = segmentCounts.size()-1;
                        size = 0;
                        for (; t > 0; t--) {
                            size += segmentCounts.get(t);
                            if (size > 31)
                                break;
                        }
                        if (size > 31)
                            for (int s = t-1; s >= 0; s--)
                                segmentCounts.remove(0);
                    }
                    locked = false;
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        // Trailing zeros are finished-gesture markers and are stripped first. The last real count
        // then sets how many superclass undos run, so [2, 0] strips the 0, undoes two strokes and
        // leaves an empty list. Returns true if any of those undos removed a stroke. An empty
        // list, or one holding only zeros, returns false.
        int lastSegment = segmentCounts.size() > 0 ? 1 : 0;
        if (lastSegment > 0) {
            // remove trailing empty segments
            do {
                lastSegment = segmentCounts.get(segmentCounts.size() - 1);
                if (lastSegment == 0)
                    segmentCounts.remove(segmentCounts.size() - 1);
            }
            while (lastSegment == 0 && segmentCounts.size() > 0);

            // undo mutliple times
            boolean undone = false;
            if (lastSegment > 0) {
                for (int i = 0; i < lastSegment; i++) {
                    if (super.undo())
                        undone = true;
                }
                segmentCounts.remove(segmentCounts.size() - 1);
            }
            return undone;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        outlinePaint.writeToParcel(out, flags);

        // The count is written before the entries so the Parcel constructor knows how many ints to
        // read after the outline paint.
        out.writeInt(segmentCounts.size());
        for (Integer i : segmentCounts)
            out.writeInt(i);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OutlineTool> CREATOR
            = new Parcelable.Creator() {
        public OutlineTool createFromParcel(Parcel in) {
            return new OutlineTool(in);
        }

        public OutlineTool[] newArray(int size) {
            return new OutlineTool[size];
        }
    };

    public OutlineTool(Parcel in) {
        super(in);

        // Only the paint and segmentCounts are restored. selectionRegion and outlinePath start
        // empty, so the overlay draws nothing until the next touch-down.
        outlinePaint = new BlurPaint(in);

        drawing = false;
        segmentCounts = new ArrayList<>(10);
        int s = in.readInt();
        for (int i = 0; i < s; i++) {
            segmentCounts.add(in.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
