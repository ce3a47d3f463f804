/*
 * Turns each touch stroke into vector shapes. Raw points from touch events are snapped to existing
 * endpoints and split at detected corners, and each piece is fitted as a cubic curve, a line or a
 * dot. Small strokes become dots, and closed strokes without corners may become ovals. Finished
 * shapes go into elements, and each shape's flags field names the CacheTile bitmap in history that
 * holds it, or is null while the shape is still drawn directly; the code expects only the last
 * element to lack a tile. Once elements grows past maxHistory, the oldest shape is painted
 * permanently onto the listener's drawCanvas. setListener must run before touch input, because it
 * sets the zoom-dependent thresholds and builds the tile bitmaps.
 */
package app.drawing.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.CacheTile;
import app.drawing.CubicCurve;
import app.drawing.DotStroke;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;
import app.drawing.FillShape;
import app.drawing.LineStroke;
import app.drawing.OvalShape;
import com.jallelio.drawportal.R;
import app.drawing.ViewPortal;
import app.util.Lists;

import java.util.ArrayList;

public class SmoothStrokeTool extends DrawTool2 {

    /**
     * Rebuilds the tool through the Parcel constructor, which reads fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<SmoothStrokeTool> CREATOR = new Parcelable.Creator<SmoothStrokeTool>() {
        @Override
        public SmoothStrokeTool createFromParcel(Parcel source) {
            return new SmoothStrokeTool(source);
        }

        @Override
        public SmoothStrokeTool[] newArray(int size) {
            return new SmoothStrokeTool[size];
        }
    };
    /**
     * Paint for filled closed shapes; with hasFillPaint it starts as a white, unblurred FILL copy
     * of the brush, and it can also be restored from a parcel.
     */
    public BlurPaint fillPaint;
    /**
     * Copies of the line and fill colours used only for the swatch circle in drawOverlay;
     * setColor2 and setEnabled keep them in step with brush and fillPaint, and they exist only
     * when hasFillPaint is set.
     */
    public BlurPaint outlinePaint, outlineShadowPaint;
    /**
     * When set, every newly allocated tile bitmap is erased to white before its elements are drawn
     * into it.
     */
    public boolean whiteBackground;
    public boolean hasFillPaint;
    /**
     * A touch sample is recorded only if it lies farther than this, in world units, from the
     * previous point.
     */
    public float minPointDistance = 1;
    /**
     * Reused canvas that rebuildCache attaches to each new tile bitmap and detaches when done.
     */
    public Canvas cacheCanvas = new Canvas();
    /**
     * Scratch rectangle that commitBottomLayer fills with the union of the bounds of the elements
     * moving to a replacement tile.
     */
    public Rect dirtyRect3 = new Rect();
    /**
     * Snapping and closing distance in world units; setListener resets it to 15 * zoom / scale.
     */
    public float tolerance = 15;
    /**
     * True when the current stroke touches an endpoint of the last element, so its first fitted
     * piece is merged into that element's FillShape instead of starting a new element.
     */
    public boolean closeToStart;
    public boolean isDrawing;
    /**
     * A stroke whose bounds are narrower than this in both width and height becomes a single dot.
     */
    public float minSelectSize = 10;
    /**
     * Chooses which paint the next colour pick targets: true means fillPaint; every setColor2 and
     * setEnabled call with a fill paint flips it.
     */
    public boolean usingFillColor = false;
    /**
     * Bounds of the finished stroke's points, used for the dot test and for scaling the corner
     * spacing.
     */
    public RectF strokeBounds = new RectF();
    /**
     * Shared scratch point used by onTouch and fitSegment; its value does not survive a call to
     * fitSegment.
     */
    public PointF scratchPoint = new PointF();
    /**
     * A segment's arc length must exceed this before a curve fit is attempted.
     */
    public float minCurveLength = 20;
    public float pointStrokeWidth = 2;
    /**
     * Radius in screen pixels of the start marker; setListener sets it to tolerance * scale, which
     * is the tolerance converted to screen size.
     */
    public float dotRadius = 10;
    public float previewRadius = 1;
    /**
     * Centre and frame of the colour swatch; both are built in setListener and only when
     * hasFillPaint is set.
     */
    public PointF previewCenter;
    public RoundRectShape previewShape;
    public Paint guidePaint;
    /**
     * Shapes drawn by this tool, oldest first; commitBottomLayer trims the front once the count
     * exceeds maxHistory.
     */
    public ArrayList<DrawTool> elements;
    /**
     * World-space samples of the stroke in progress; the first may be a snapped endpoint rather
     * than the touch position.
     */
    public ArrayList<PointF> points = new ArrayList<PointF>(100);
    /**
     * Per-point steps: deltas[i] = points[i] - points[i-1], with deltas[0] equal to zero.
     */
    public ArrayList<PointF> deltas = new ArrayList<PointF>(100);
    /**
     * segmentLengths[i] is the distance from points[i-1] to points[i], and 0 for i = 0; fitSegment
     * reads it, so it must be rebuilt for the current points first.
     */
    public ArrayList<Float> segmentLengths = new ArrayList<Float>(100);
    /**
     * Indices into points where the stroke is split, in the order the scan finds them.
     */
    public ArrayList<Integer> cornerIndices = new ArrayList<Integer>(10);

    /**
     * With hasFill, fillPaint becomes a white FILL copy of the brush and the two swatch paints
     * become opaque, unblurred copies of the brush and fill paint; without it they stay null and
     * colour calls touch only the brush.
     */
    public SmoothStrokeTool(BlurPaint initialPaint, int canvasWidth, int canvasHeight, boolean white, boolean hasFill) {

        super(initialPaint, canvasWidth, canvasHeight);
        hasFillPaint = hasFill;
        if (hasFill) {

            fillPaint = new BlurPaint(brush);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setBlurEnabled(false);
            fillPaint.setColor(Color.WHITE);
            outlinePaint = new BlurPaint(brush);
            outlinePaint.setAlpha(255);
            outlinePaint.setBlurEnabled(false);
            outlineShadowPaint = new BlurPaint(fillPaint);
            outlineShadowPaint.setAlpha(255);
            outlineShadowPaint.setBlurEnabled(false);
        }
        whiteBackground = white;
        // The capacity allows maxHistory + 1 because fitSegment can add one element past
        // maxHistory before commitBottomLayer trims it.
        elements = new ArrayList<DrawTool>(maxHistory + 1);
        isDrawing = false;
        closeToStart = false;
        // Round-capped stroke paint for the overlay; its colour and width are set again at each
        // draw.
        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Applies the alpha to the brush and, if present, the fill paint, then cacheLastItem moves the
     * live last element into a bitmap tile.
     */
    @Override
    public void setAlpha2(int alpha) {

        brush.setAlpha(alpha);
        if (hasFillPaint) fillPaint.setAlpha(alpha);
        cacheLastItem();
    }

    @Override
    public void setSizePercent(int percent) {

        super.setSizePercent(percent);
        cacheLastItem();
    }

    /**
     * With a fill paint, calls alternate. A pick while usingFillColor is true sets fillPaint and
     * its swatch copy; otherwise it sets the brush and outlinePaint. The flag then flips, and the
     * message names what the next pick will set. Example: starting from false, the first pick
     * colours the line and shows the fill-colour prompt.
     */
    @Override
    public void setColor2(int newColor) {

        if (hasFillPaint) {
            if (usingFillColor) {
                fillPaint.setColor(newColor);
                outlineShadowPaint.setColor(newColor);
                usingFillColor = false;
                showMessage(R.string.linecolor);
            } else {
                brush.setColor(newColor);
                outlinePaint.setColor(newColor);
                usingFillColor = true;
                showMessage(R.string.fillcolor);
            }
        } else {
            brush.setColor(newColor);
        }
        cacheLastItem();
    }

    /**
     * Handles below history.size() address tiles; any larger handle addresses the last element,
     * which is drawn directly.
     */
    @Override
    public void onChange(int handle, boolean showChange) {

        if (handle >= history.size()) {
            DrawTool dr = elements.get(elements.size() - 1);
            dr.setDirty(showChange);
            return;
        }
        CacheTile fl = history.get(handle);
        fl.dirty = showChange;
    }

    /**
     * Tools with a fill paint are locked whenever activation changes, and on activation they show
     * which colour the next pick will set.
     */
    @Override
    public void setActive(boolean active) {

        this.active = active;
        if (hasFillPaint) {
            locked = true;
            if (active) {
                if (usingFillColor) showMessage(R.string.fillcolor); else showMessage(R.string.linecolor);
            }
        }
    }

    /**
     * Scales every threshold to the view. Example: zoom 2, scale 1 gives tolerance 30,
     * minSelectSize 20, minCurveLength 40, pointStrokeWidth 4 and dotRadius 30.
     */
    @Override
    public void setListener(ViewPortal listener) {

        this.listener = listener;
        float zoom = listener.zoom;
        float scale = listener.scale;
        tolerance = 15 * zoom / scale;
        minSelectSize = 10 * zoom / scale;
        minCurveLength = zoom * 20 / scale;
        pointStrokeWidth = zoom * 2;
        dotRadius = tolerance * scale;
        // Trims the oldest element and merges tiles before rebuildCache allocates bitmaps for
        // tiles that lack one, including tiles restored from a parcel.
        if (elements.size() > 1) {
            commitBottomLayer();
            mergeHistory();
        }
        rebuildCache();
        if (hasFillPaint) {
            float previewZoom = this.listener.zoom;
            // The swatch circle sits at the centre of this rounded frame, and its radius and
            // outline width grow with zoom.
            previewShape = new RoundRectShape(2, 50, 50, 10, 2, 160, Color.BLACK, Color.WHITE, listener);
            RectF bds = previewShape.bounds;
            previewRadius = 20 * previewZoom;
            outlinePaint.setStrokeWidth(previewZoom * 5);
            previewCenter = new PointF(bds.centerX(), bds.centerY());
        }
    }

    /**
     * Alternates targets as setColor2 does, but sets the random-colour mode of the targeted paint,
     * draws a fresh colour for it and copies that colour to the matching swatch paint.
     */
    @Override
    public void setEnabled(boolean showColors) {

        if (hasFillPaint) {
            if (usingFillColor) {
                fillPaint.randomColorOn = showColors;
                fillPaint.randomizeColor();
                outlineShadowPaint.setColor(fillPaint.getColor());
                usingFillColor = false;
                showMessage(R.string.linecolor);
            } else {
                brush.randomColorOn = showColors;
                brush.randomizeColor();
                outlinePaint.setColor(brush.getColor());
                usingFillColor = true;
                showMessage(R.string.fillcolor);
            }
        } else brush.randomColorOn = showColors;
        cacheLastItem();
    }

    /**
     * releaseAll runs before cacheLastItem so the new width is in place before the live element is
     * cached.
     */
    @Override
    public void setStrokeWidth2(float newStrokeWidth) {

        brush.setStrokeWidth(newStrokeWidth);
        releaseAll();
        cacheLastItem();
    }

    // Turns points[startIndex..endIndex] into a cubic curve, a line or a dot and appends it to the elements.
    public final void fitSegment(int startIndex, int endIndex, boolean startIsStroke) {

        PointF a1, b1, guidePt, scratchPoint1, scratchPoint2;
        scratchPoint1 = new PointF(points.get(startIndex).x, points.get(startIndex).y);
        scratchPoint2 = new PointF(points.get(endIndex).x, points.get(endIndex).y);
        DrawTool prevDr = null;
        CacheTile prevCachePos = null;

        // The previous element and its tile decide later whether the new piece joins that element
        // or becomes a new one.
        if (elements.size() > 0) {
            prevDr = Lists.fromEnd(elements, 1);
            prevCachePos = prevDr.flags;
        }
        a1 = new PointF(points.get(startIndex).x, points.get(startIndex).y);
        b1 = new PointF(points.get(endIndex).x, points.get(endIndex).y);

        DrawTool newElement = null;
        // A curve is tried only for runs of at least 10 points that either end near their start or
        // bulge from the chord by more than 5% of its length. Example: with a chord of 100, a
        // point 6 off the line qualifies and one 4 off gives a straight line.
        if ((distance(a1, b1) < tolerance || maxDistanceFromLine(points, startIndex, endIndex) > distance(a1, b1) * .05f)
                && endIndex - startIndex + 1 >= 10) {

            // Arc length of the run; segmentLengths[startIndex] is skipped because it measures the
            // step into the run, not along it.
            float totalLineLength = 0;
            for (int i = startIndex + 1; i <= endIndex; i++) {
                totalLineLength += (segmentLengths.get(i));
            }
            if (totalLineLength > minCurveLength) {

                // Forward samples are taken where the arc length first passes 10%, 15%, 20% and so
                // on, up to 35% of the run. Example: a run of length 200 yields points just past
                // 20, 30, 40, 50 and 60, and guidePt is the first point past 100.
                float tLen2 = totalLineLength * .10f, tLen3 = totalLineLength * .50f;
                PointF[] s1p = new PointF[10], s2p = new PointF[10];
                float[] s1len = new float[10], s2len = new float[10];
                int s1ndx = 0, s2ndx = 0;
                float traverseLen = 0;
                guidePt = null;

                // traverseLen is the arc length from startIndex to point i; each point can fill at
                // most one sample slot, and the stored length is the threshold, not the exact
                // distance.
                for (int i = startIndex; i < endIndex; i++) {
                    if (s1ndx < 10 && s1p[s1ndx] == null && traverseLen > tLen2 && traverseLen <= totalLineLength * .35f) {
                        s1p[s1ndx] = points.get(i);
                        s1len[s1ndx] = tLen2;
                        tLen2 += (totalLineLength * .05f);
                        s1ndx++;
                    }
                    if (traverseLen > tLen3 && guidePt == null) guidePt = points.get(i);
                    traverseLen += segmentLengths.get(i + 1);
                }

                // The backward pass mirrors this: thresholds start at 90% and step down by 5%
                // while staying at or above 65% of the run.
                tLen2 = totalLineLength * .90f;
                float tLen3Full = totalLineLength;

                // tLen3Full is the arc length from startIndex to point i and shrinks as the walk
                // moves toward the start.
                for (int i = endIndex; i > startIndex; i--) {
                    if (s2ndx < 10 && s2p[s2ndx] == null && tLen3Full < tLen2 && tLen3Full >= totalLineLength * .65f) {
                        s2p[s2ndx] = points.get(i);
                        s2len[s2ndx] = tLen2;
                        tLen2 -= (totalLineLength * .05f);
                        s2ndx++;
                    }
                    tLen3Full -= (segmentLengths.get(i));
                }

                // Each row holds two basis weights and the sample minus its endpoint terms,
                // duplicated in x and y so both axes are solved with the same code.
                PointF[][] matrix = new PointF[2][3];
                PointF[] ctl1 = new PointF[10];
                PointF[] ctl2 = new PointF[10];
                float[] errs = new float[10];
                PointF bestc1 = new PointF(), bestc2 = new PointF();
                int bestSet = 0;

                // Each pair of samples (one near the start, one near the end) gives a least-squares estimate
                // of both control points; the pair whose curve midpoint lies closest to the stroke's halfway
                // point is used.
                if (s1ndx > 0 && s2ndx > 0) {
                    // Samples are paired by index, so only as many pairs as the shorter list are
                    // used.
                    if (s1ndx > s2ndx) s1ndx = s2ndx;
                    for (int setNum = 0; setNum < s1ndx; setNum++) {
                        PointF reach1 = s1p[setNum];
                        // The arc-length fraction serves as the Bezier parameter. Example: p1 =
                        // 0.10 gives q1 = 0.9, w10 = 3 * 0.81 * 0.1 = 0.243 and w11 = 3 * 0.9 *
                        // 0.01 = 0.027.
                        float p1 = s1len[setNum] / totalLineLength;
                        PointF reach2 = s2p[setNum];
                        float p2 = s2len[setNum] / totalLineLength;

                        float q1 = 1 - p1;
                        float q1Sq = q1 * q1;
                        // From B(t) = q³a + 3q²t c1 + 3qt² c2 + t³b, the weights of c1 and c2 go
                        // in the first two columns, and the known endpoint terms are moved to the
                        // right-hand side.
                        float w10 = q1Sq * 3 * p1;
                        matrix[0][0] = new PointF(w10, w10);
                        float p1Sq = p1 * p1;
                        float w11 = q1 * 3 * p1Sq;
                        matrix[0][1] = new PointF(w11, w11);
                        float q1Cube = q1Sq * q1;
                        float p1Cube = p1Sq * p1;
                        matrix[0][2] = new PointF(reach1.x - a1.x * q1Cube - b1.x * p1Cube,
                                reach1.y - q1Cube * a1.y - p1Cube * b1.y);

                        float q2 = 1 - p2;
                        float q2Sq = q2 * q2;
                        float w20 = q2Sq * 3 * p2;
                        matrix[1][0] = new PointF(w20, w20);
                        float p2Sq = p2 * p2;
                        float w21 = 3 * q2 * p2Sq;
                        matrix[1][1] = new PointF(w21, w21);
                        float q2Cube = q2Sq * q2;
                        float p2Cube = p2Sq * p2;
                        matrix[1][2] = new PointF(reach2.x - a1.x * q2Cube - b1.x * p2Cube,
                                reach2.y - q2Cube * a1.y - p2Cube * b1.y);

                        // Determinant of the 2x2 system; the x and y coefficients are equal, so
                        // both divisors match.
                        float divisorX = matrix[0][0].x * matrix[1][1].x - matrix[0][1].x * matrix[1][0].x;
                        float divisorY = matrix[0][0].y * matrix[1][1].y - matrix[0][1].y * matrix[1][0].y;
                        // A zero determinant, which comes from identical or degenerate parameters,
                        // is replaced by 0.0001 to avoid dividing by zero.
                        if (divisorX == 0 || divisorY == 0) {
                            divisorX = (float) .0001;
                            divisorY = (float) .0001;
                        }

                        // invert the 2x2 system in place, x and y separately
                        scratchPoint.set(matrix[0][0]);
                        matrix[0][0].x = matrix[1][1].x / divisorX;
                        matrix[0][0].y = matrix[1][1].y / divisorY;
                        matrix[1][1].x = scratchPoint.x / divisorX;
                        matrix[1][1].y = scratchPoint.y / divisorY;
                        scratchPoint.set(matrix[0][1]);
                        matrix[0][1].x = -matrix[1][0].x / divisorX;
                        matrix[0][1].y = -matrix[1][0].y / divisorY;
                        matrix[1][0].x = -scratchPoint.x / divisorX;
                        matrix[1][0].y = -scratchPoint.y / divisorY;

                        // Multiplying the inverted matrix by the right-hand column gives c1 from
                        // the first row and c2 from the second.
                        ctl1[setNum] = new PointF(matrix[0][0].x * matrix[0][2].x + matrix[0][1].x * matrix[1][2].x,
                                matrix[0][0].y * matrix[0][2].y + matrix[0][1].y * matrix[1][2].y);
                        ctl2[setNum] = new PointF(matrix[1][0].x * matrix[0][2].x + matrix[1][1].x * matrix[1][2].x,
                                matrix[1][0].y * matrix[0][2].y + matrix[1][1].y * matrix[1][2].y);

                        // Curve point at t = 0.5, with weights 1/8, 3/8, 3/8 and 1/8; its distance
                        // to the stroke's halfway point scores this pair.
                        scratchPoint.set(a1.x * .125f + ctl1[setNum].x * .375f + ctl2[setNum].x * .375f + b1.x * .125f,
                                a1.y * .125f + ctl1[setNum].y * .375f + ctl2[setNum].y * .375f + b1.y * .125f);
                        errs[setNum] = distance(scratchPoint, guidePt);
                    }
                    float leastError = 1000000000;
                    for (int eChk = 0; eChk < s1ndx; eChk++) {
                        if (errs[eChk] < leastError) {
                            leastError = errs[eChk];
                            bestSet = eChk;
                        }
                    }
                    bestc1.set(ctl1[bestSet].x, ctl1[bestSet].y);
                    bestc2.set(ctl2[bestSet].x, ctl2[bestSet].y);

                    BlurPaint linePaintOpt = null;
                    // A curve that ends where it starts is given fillPaint as its second paint, so
                    // it can be drawn filled.
                    if (samePoint(a1, b1))
                        linePaintOpt = fillPaint;

                    newElement = new CubicCurve(brush, linePaintOpt, a1, bestc1, bestc2, b1);
                }
            }
        }

        if (newElement == null) {
            // No curve could be fitted - use a dot or a straight line as the connector
            if (samePoint(a1, b1)) newElement = new DotStroke(brush, a1.x, a1.y);
            else newElement = new LineStroke(brush, a1, b1);
        }

        // The first element of the tool is added without joining anything.
        if (prevDr == null) {
            elements.add(newElement);
        } else {

            // Joining a previous shape: an uncached FillShape takes the new piece directly; any
            // other uncached element is first wrapped in a new FillShape. A second FillShape is
            // started when appending the old element reports true, and each true report from
            // appendElement caches the last element.
            if (startIsStroke) {
                if (prevCachePos == null) {
                    // An element whose getSize() is 8 is handled as a FillShape and cast.
                    if (prevDr.getSize() == 8) {
                        FillShape fill = (FillShape) prevDr;
                        if (fill.appendElement(newElement)) cacheLastItem();
                    } else {
                        FillShape fill = new FillShape(prevDr.brush, fillPaint);
                        elements.set(elements.size() - 1, fill);
                        if (fill.appendElement(prevDr)) {
                            cacheLastItem();
                            fill = new FillShape(prevDr.brush, fillPaint);
                            elements.add(fill);
                        }
                        if (fill.appendElement(newElement)) cacheLastItem();
                    }
                } else {
                    // A cached previous element can't be extended, so the piece is added on its
                    // own, and the bottom element is flattened when this pushes the count past
                    // maxHistory.
                    elements.add(newElement);
                    if (elements.size() > maxHistory) {
                        commitBottomLayer();
                        mergeHistory();
                        rebuildCache();
                    }
                }
            } else {
                // Not joining: the previous live element is cached first, so only the new piece
                // stays uncached.
                if (prevCachePos == null) cacheLastItem();
                elements.add(newElement);
            }
        }
    }

    /**
     * Paints the oldest element permanently onto the listener's drawCanvas once elements exceeds
     * maxHistory. Any other elements sharing its tile move to a new tile that has no bitmap, and
     * rebuildCache later redraws that tile from those elements. Assumes the oldest element already
     * has a tile.
     */
    public final void commitBottomLayer() {

        if (elements.size() > maxHistory) {

            boolean first = true;
            DrawTool root = elements.get(0);
            CacheTile list = root.flags;
            elements.remove(0);
            if (list.children != null)
                Log.e("OPTO", "CommitBottomPath - root element has recursive list");
            CacheTile newHistory = new CacheTile(dirtyRect3, null, list.dirty);

            // The union of the moved elements' bounds becomes the replacement tile's bounds, and
            // first stays true if no other element shared the tile.
            for (DrawTool dr : elements) {
                if (dr.flags == list) {
                    if (first) {
                        dirtyRect3.set(dr.getDirtyRect());
                    } else dirtyRect3.union(dr.getDirtyRect());
                    dr.flags = newHistory;
                    first = false;
                }
            }
            // The replacement takes the old tile's place in history so the handle order is kept;
            // an unshared tile is simply dropped.
            if (!first) {
                newHistory.setBounds(dirtyRect3);
                history.set(history.indexOf(list), newHistory);
            } else {
                history.remove(list);
            }
            Rect fullDirtyRect = root.getDirtyRect();
            // The old bitmap is blitted only when it held the root element alone; otherwise the
            // root is redrawn by itself so the shapes moved to the new tile are not painted twice.
            if (first && list.bitmap != null) listener.drawCanvas.drawBitmap(list.bitmap, fullDirtyRect.left, fullDirtyRect.top, paint);
            else root.draw(listener.drawCanvas);
            // The bitmap is recycled after the final draw because no tile refers to it any more.
            if (list.bitmap != null) list.bitmap.recycle();
            if (list.dirty) listener.addDirtyRect(fullDirtyRect);
        }
    }

    /**
     * Freezes the last element into a new tile, then trims the oldest element, merges tiles and
     * renders any tile without a bitmap. Returns at once when there are no elements or the last
     * one is already cached.
     */
    public final void cacheLastItem() {

        if (elements.size() == 0 || Lists.fromEnd(elements, 1).flags != null) return;

        DrawTool lastItem = elements.get(elements.size() - 1);
        Rect bounds = lastItem.getDirtyRect();
        CacheTile newHead = new CacheTile(bounds, null, lastItem.dirty);
        lastItem.flags = newHead;
        history.add(newHead);

        if (elements.size() > 1) {
            commitBottomLayer();
            mergeHistory();
        }
        rebuildCache();
    }

    /**
     * Draws the contents of all child tiles, recursively, into fl's bitmap and repoints their
     * elements to fl. cacheCanvas must already target fl.bitmap. Offsets by fl's bounds map world
     * coordinates to bitmap pixels, and child bitmaps are recycled after they are copied.
     */
    public final void mergeCacheTiles(CacheTile fl, ArrayList<CacheTile> children) {

        Rect masterBounds = fl.bounds;
        for (CacheTile list : children) {
            if (list.children != null) mergeCacheTiles(fl, list.children);
            else if (list.bitmap == null) {
                for (DrawTool dr : elements) {
                    if (dr.flags == list) {
                        dr.drawAt(cacheCanvas, -masterBounds.left, -masterBounds.top);
                        dr.flags = fl;
                    }
                }
            } else {
                Rect bds = list.bounds;
                cacheCanvas.drawBitmap(list.bitmap, bds.left - masterBounds.left, bds.top - masterBounds.top, paint);
                list.bitmap.recycle();
                for (DrawTool dr : elements) {
                    if (dr.flags == list) dr.flags = fl;
                }
            }
        }
    }

    /**
     * Allocates and paints a bitmap for every tile that lacks one: merged tiles copy their
     * children, and plain tiles redraw their own elements shifted by the tile's top-left. Tiles
     * that already have a bitmap are left untouched.
     */
    public final void rebuildCache() {

        long startTime = System.nanoTime();
        for (CacheTile flags : history) {
            Bitmap cacheBmp = flags.bitmap;
            Rect bounds = flags.bounds;
            ArrayList<CacheTile> children = flags.children;
            if (cacheBmp == null) {
                cacheBmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                if (cacheBmp == null) Log.e("OPTO", "NULL BITMAP");
                flags.bitmap = cacheBmp;
                if (whiteBackground) cacheBmp.eraseColor(Color.WHITE);
                cacheCanvas.setBitmap(cacheBmp);
                if (children != null) {
                    mergeCacheTiles(flags, children);
                    flags.children = null;
                } else {
                    for (DrawTool dr : elements) {
                        if (dr.flags == flags) {
                            dr.drawAt(cacheCanvas, -bounds.left, -bounds.top);
                        }
                    }
                }
            }
        }
        // Detaching the canvas stops it from holding the last tile bitmap.
        cacheCanvas.setBitmap(null);
    }

    /**
     * Scans elements from newest to oldest and returns the index of the first one that has a start
     * or end point within tolerance of position, copying that endpoint into pointClosest. The
     * match is the first one found, not necessarily the closest. On no match, position is copied
     * and -1 returned.
     */
    public final int findNearestPoint(PointF position, PointF pointClosest) {

        boolean found;
        int x = elements.size() - 1;
        PointF nearestPoint;
        nearestPoint = null;
        while (nearestPoint == null && x >= 0) {
            DrawTool dr = elements.get(x);
            // For a FillShape, the endpoints of all its pieces are tested, end points before start
            // points.
            if (dr.getSize() == 8) {
                FillShape fill = (FillShape) dr;
                ArrayList<PointF> points = new ArrayList<PointF>(20);
                for (DrawTool dr2 : fill.elements) {
                    PointF pt = dr2.getEndPoint();
                    if (pt != null) points.add(pt);
                    pt = dr2.getStartPoint();
                    if (pt != null) points.add(pt);
                }
                found = false;
                for (PointF pt : points) {
                    if (distance(position, pt) < tolerance) {
                        found = true;
                        nearestPoint = pt;
                        break;
                    }
                }
                if (!found) nearestPoint = null;
            } else {
                nearestPoint = dr.getStartPoint();
                if (nearestPoint == null || distance(position, nearestPoint) >= tolerance) {
                    nearestPoint = dr.getEndPoint();
                    if (nearestPoint == null || distance(position, nearestPoint) >= tolerance) nearestPoint = null;
                }
            }
            x--;
        }
        if (nearestPoint != null) {
            pointClosest.set(nearestPoint.x, nearestPoint.y);
            return x + 1;
        } else {
            pointClosest.set(position.x, position.y);
        }
        return -1;
    }

    /**
     * Resets the stroke state and seeds points with the start position snapped to any nearby
     * endpoint. Touching the last element's endpoint sets closeToStart, so the stroke will
     * continue that shape.
     */
    public final void startStroke(PointF startPoint) {

        cornerIndices.clear();
        points.clear();
        brush.randomizeColor();
        isDrawing = true;
        locked = true;
        listener.setDirty(true);
        closeToStart = false;
        PointF closePoint = new PointF();
        int nearestPointIndex = findNearestPoint(startPoint, closePoint);
        if (elements.size() > 0 && nearestPointIndex == elements.size() - 1) closeToStart = true;
        points.add(closePoint);
    }

    /**
     * Converts the screen position to world space; if no stroke is active, a position inside the
     * view starts one, which lets a drag that enters the canvas begin drawing.
     */
    public final void extendStroke(float x, float y) {

        PointF pt = listener.screenToWorld(x, y);
        if (!isDrawing) {
            if (listener.containsPoint(pt)) startStroke(pt);
        } else {

            // Samples closer than minPointDistance to the previous point are dropped.
            if (distance(Lists.fromEnd(points, 1), pt) > minPointDistance) {
                points.add(new PointF(pt.x, pt.y));
                listener.setDirty(true);
            }

        }
    }

    /**
     * Blits only tiles marked dirty and clears their flags, then draws the last element directly
     * if it is uncached and dirty.
     */
    @Override
    public void drawContent(Canvas c)
    {
        if (elements.size() > 0) {
            for (CacheTile flags : history) {
                if (flags.dirty) {
                    Rect bounds = flags.bounds;
                    c.drawBitmap(flags.bitmap, bounds.left, bounds.top, paint);
                    flags.dirty = false;
                }
            }
            DrawTool dr = elements.get(elements.size() - 1);
            if (dr.flags == null && dr.dirty) {
                dr.draw(c);
                dr.setDirty(false);
            }
        }
    }

    /**
     * The start marker is a thick white ring under a thin black ring so it stays visible on any
     * background; each raw point is then drawn as a dot in screen coordinates.
     */
    @Override
    public void drawOverlay(Canvas c) {

        if (isDrawing && points.size() > 0) {
            PointF position;
            guidePaint.setColor(Color.WHITE);
            guidePaint.setStrokeWidth(5);
            position = listener.worldToScreen(points.get(0).x, points.get(0).y);
            c.drawCircle(position.x, position.y, dotRadius, guidePaint);
            guidePaint.setStrokeWidth(2);
            guidePaint.setColor(Color.BLACK);
            c.drawCircle(position.x, position.y, dotRadius, guidePaint);
            guidePaint.setStrokeWidth(pointStrokeWidth);
            guidePaint.setColor(Color.BLACK);
            for (PointF pt : points) {
                position = listener.worldToScreen(pt.x, pt.y);
                c.drawPoint(position.x, position.y, guidePaint);
            }
        }

        if (previewShape != null) previewShape.draw(c);
        // The swatch is drawn first with the fill colour and then with the line colour.
        if (hasFillPaint && previewCenter != null) {
            c.drawCircle(previewCenter.x, previewCenter.y, previewRadius, outlineShadowPaint);
            c.drawCircle(previewCenter.x, previewCenter.y, previewRadius, outlinePaint);
        }
    }

    /**
     * Only events whose action index is 0 are handled, so secondary pointers are ignored. Down
     * starts a stroke, moves add samples, and up, cancel or primary pointer-up finish the stroke
     * and fit its shapes. Only a finishing event that had an active stroke can return true.
     */
    @Override
    public boolean onTouch(MotionEvent event) {

        if (!active) return false;
        if (event.getActionIndex() != 0) return false;

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:

                this.cursorX = event.getX(0);
                this.cursorY = event.getY(0);

                if (isDrawing) {

                    extendStroke(cursorX, cursorY);
                    boolean madePath;
                    if (points.size() == 0) madePath = false;
                    else {

                        madePath = true;
                        PointF p0 = points.get(0);
                        PointF p1 = Lists.fromEnd(points, 1);

                        // The end point snaps to an existing endpoint if one is near. Otherwise a
                        // stroke ending within tolerance of its own start is closed by moving its
                        // end onto the start, unless the start already joined the last element.
                        int ptIndex = findNearestPoint(p1, scratchPoint);
                        if (ptIndex >= 0) p1.set(scratchPoint);
                        else if (distance(p0, p1) < tolerance && !closeToStart) p1.set(p0.x, p0.y);
                        if (elements.size() > 0 && ptIndex == elements.size() - 1) closeToStart = true;
                        // Bounds start as a 1x1 box at the first point and grow to include every
                        // sample.
                        strokeBounds.set(p0.x, p0.y, p0.x + 1, p0.y + 1);

                        float totalLineLength = 0;
                        segmentLengths.clear();
                        // cumulativeLengths[i] is the arc length from the first point to point i.
                        ArrayList<Float> cumulativeLengths = new ArrayList<Float>(points.size());
                        scratchPoint.set(points.get(0));

                        for (PointF pt : points) {
                            strokeBounds.union(pt.x, pt.y);
                            float length = distance(scratchPoint, pt);
                            segmentLengths.add(length);

                            totalLineLength += length;
                            cumulativeLengths.add(totalLineLength);

                            scratchPoint.set(pt);
                        }

                        // Both dimensions under minSelectSize, or fewer than 4 samples, make the
                        // stroke a single dot.
                        if (strokeBounds.width() < minSelectSize && strokeBounds.height() < minSelectSize || points.size() < 4) {

                            // stroke too small: keep it as a single dot
                            cacheLastItem();
                            // The call before adding caches the previous live element; the call
                            // after caches the dot itself, so a dot never stays live.
                            elements.add(new DotStroke(brush, p0.x, p0.y));
                            cacheLastItem();
                        } else {
                            this.cornerIndices.clear();
                            this.deltas.clear();
                            // scratchPoint is reused here as the previous point while the deltas
                            // are built.
                            PointF lastDiff = scratchPoint;
                            lastDiff.set(points.get(0).x, points.get(0).y);
                            for (PointF pt : points) {
                                deltas.add(new PointF(pt.x - lastDiff.x, pt.y - lastDiff.y));
                                lastDiff.set(pt);
                            }
                            int origDeltaSize = 3;
                            float mindist = tolerance;
                            // Corner spacing scales with the stroke's smaller side and is capped
                            // at 15. Example: tolerance 15 with a 42.5-unit-wide stroke gives 7.5,
                            // and any side of 85 or more gives 15.
                            mindist = Math.min(mindist * Math.min(strokeBounds.width(), strokeBounds.height()) / 85.0f, 15);
                            // ndx starts the window that measures the leaving direction and endNdx
                            // ends the window that measures the arriving direction; each window is
                            // 3 deltas long.
                            int ndx = 1, endNdx = 3;
                            PointF curPt, endPt;
                            PointF aVector = new PointF();
                            PointF bVector = new PointF();

                            // Look for corners: places where the averaged direction before and after differ
                            while (ndx + origDeltaSize - 1 < points.size() && endNdx < points.size() - 1) {
                                // Points closer than mindist are too near to compare, so the far
                                // window is pushed on.
                                if (distance(points.get(ndx), points.get(endNdx)) < mindist) {
                                    endNdx++;
                                    continue;
                                }
                                // aVector averages the three steps after ndx, and bVector averages
                                // the three steps ending at endNdx.
                                aVector.set(0, 0);
                                bVector.set(0, 0);
                                for (int i = ndx; i < ndx + origDeltaSize; i++) {
                                    aVector.x += deltas.get(i).x;
                                    aVector.y += deltas.get(i).y;
                                }
                                aVector.x /= origDeltaSize;
                                aVector.y /= origDeltaSize;
                                for (int i = endNdx; i > endNdx - origDeltaSize; i--) {
                                    bVector.x += deltas.get(i).x;
                                    bVector.y += deltas.get(i).y;
                                }
                                bVector.x /= origDeltaSize;
                                bVector.y /= origDeltaSize;
                                float mincos = .75f;
                                // A turn is recorded when angleBetween of the two averaged
                                // directions exceeds .75.
                                if (angleBetween(aVector, bVector) > mincos) {

                                    int corner;
                                    // The corner is the first 3-step average, scanning from ndx,
                                    // for which angleBetween against the leaving direction also
                                    // exceeds .75; if none is found it falls back to endNdx.
                                    for (corner = ndx; corner < endNdx - origDeltaSize; corner++) {
                                        scratchPoint.set((deltas.get(corner).x + deltas.get(corner + 1).x + deltas.get(corner + 2).x) / 3.0f,
                                                (deltas.get(corner).y + deltas.get(corner + 1).y + deltas.get(corner + 2).y) / 3.0f);
                                        if (angleBetween(aVector, scratchPoint) > mincos) break;
                                    }
                                    if (corner >= endNdx - origDeltaSize) corner = endNdx;
                                    // Corners within tolerance of arc length from either end are
                                    // discarded so the stroke isn't split at its tips.
                                    if (cumulativeLengths.get(corner) > tolerance && cumulativeLengths.get(corner) < totalLineLength - tolerance)
                                        this.cornerIndices.add(corner);

                                    // After a corner the scan restarts at it, with the far window
                                    // 3 points ahead.
                                    ndx = endNdx;
                                    endNdx += 3;
                                    continue;
                                }

                                // Without a turn the near window slides by one and the far window
                                // restarts just after it.
                                ndx++;
                                endNdx = ndx + 1;
                            }
                            // Corner points are moved in place onto the start, the end, or onto
                            // one another when they lie within tolerance; segmentLengths and
                            // cumulativeLengths were measured before this and are not recomputed.
                            for (int rChk : cornerIndices) {
                                curPt = points.get(rChk);
                                if (!samePoint(curPt, p0) && distance(curPt, p0) < tolerance) {
                                    curPt.set(p0.x, p0.y);
                                    continue;
                                }
                                if (!samePoint(curPt, p1) && distance(curPt, p1) < tolerance) {
                                    curPt.set(p1.x, p1.y);
                                    continue;
                                }
                                for (int rDist : cornerIndices) {
                                    endPt = points.get(rDist);
                                    if (!samePoint(endPt, p0) && !samePoint(endPt, p1) && !samePoint(curPt, endPt)
                                            && distance(curPt, endPt) < tolerance) {
                                        endPt.set(curPt.x, curPt.y);
                                    }
                                }
                            }

                            if (cornerIndices.size() == 0 && distance(p0, p1) < tolerance) {

                                // Closed stroke without corners: an oval, unless a straight run is found
                                int halfCount = points.size() / 2;
                                // Builds a sequence centred on the closing join. Example: 10
                                // points give halfCount 5 and the order 5,4,3,2,1,8,7,6,5,4, so
                                // the middle falls between point 1 and point 8.
                                ArrayList<PointF> task = new ArrayList<PointF>(halfCount * 2);

                                for (int rChk = halfCount; rChk > 0; rChk--) {
                                    task.add(points.get(rChk));
                                }
                                for (int rChk = points.size() - 2; rChk > points.size() - halfCount - 2; rChk--) {
                                    task.add(points.get(rChk));
                                }
                                // Widens a window around the join symmetrically while it covers
                                // under 20% of the sequence and its ends stay closer than 20% of
                                // the stroke length.
                                int startPos = task.size() / 2, endPos = task.size() / 2;
                                int rToleranceRange = (int) (task.size() * 0.20f);
                                int rToleranceDistance = (int) (totalLineLength * 0.20f);
                                while (endPos - startPos < rToleranceRange
                                        && distance(task.get(startPos), task.get(endPos)) < rToleranceDistance) {
                                    startPos--;
                                    endPos++;
                                    if (startPos < 0) startPos = 0;
                                    if (endPos > task.size() - 1) endPos = task.size() - 1;
                                    if (startPos == 0 && endPos == task.size() - 1) break;
                                }

                                // If the points near the join stray from the window's chord by
                                // more than a quarter of its length, the whole stroke is fitted as
                                // one closed curve; otherwise it becomes an oval.
                                if (maxDistanceFromLine(task, startPos, endPos) > distance(task.get(startPos), task.get(endPos)) * .25f) {
                                    fitSegment(0, points.size() - 1, closeToStart);
                                } else {
                                    // The farthest pair of points fixes the major axis; every pair
                                    // is compared, so the cost grows with the square of the point
                                    // count.
                                    float maxdist = 0;
                                    PointF curPt1 = null, curPt2 = null;
                                    for (int rBig = 0; rBig < points.size(); rBig++) {
                                        for (int rCirc = 0; rCirc < points.size(); rCirc++) {
                                            if (rBig != rCirc) {
                                                PointF testPt1 = points.get(rBig);
                                                PointF testPt2 = points.get(rCirc);
                                                float n = distance(testPt1, testPt2);
                                                if (n > maxdist) {
                                                    curPt1 = testPt1;
                                                    curPt2 = testPt2;
                                                    maxdist = n;
                                                }
                                            }
                                        }
                                    }
                                    // Half the longest span is the semi-major radius, and the
                                    // midpoint of that span is the centre.
                                    float innerError = maxdist / 2;
                                    float x0 = (curPt1.x + curPt2.x) / 2, y0 = (curPt1.y + curPt2.y) / 2;
                                    PointF centerPt = new PointF(x0, y0);
                                    float xSpan = curPt2.x - curPt1.x;
                                    float ySpan = curPt2.y - curPt1.y;
                                    float xDelta, yDelta;
                                    // (xDelta, yDelta) is perpendicular to the span. Example: a
                                    // span of (100, 0) gives (0, 1); near-vertical spans use the
                                    // other form so the code never divides by a tiny xSpan.
                                    if (Math.abs(xSpan) > 0.5f) {
                                        xDelta = -ySpan / xSpan;
                                        yDelta = 1;
                                    } else {
                                        yDelta = -xSpan / ySpan;
                                        xDelta = 1;
                                    }
                                    // maxdist is reused here and becomes the smallest distance
                                    // from any point to the centre.
                                    for (int rFind = 0; rFind < points.size(); rFind++) {
                                        float testDist = distance(points.get(rFind), centerPt);
                                        if (testDist < maxdist) maxdist = testDist;
                                    }
                                    float deltaLength = (float) Math.hypot(xDelta, yDelta);
                                    float xOffset = xDelta / deltaLength * maxdist;
                                    float yOffset = maxdist * (yDelta / deltaLength);

                                    // Probes on both sides of the centre along the minor axis find
                                    // the stroke points nearest each side, searching within the
                                    // semi-major radius; the probe itself stands in when nothing
                                    // is closer.
                                    PointF probePt = new PointF(x0 + xOffset, y0 + yOffset);
                                    PointF closestPoint = new PointF(probePt.x, probePt.y);
                                    float minErrorDist = innerError;
                                    for (int rFind = 0; rFind < points.size(); rFind++) {
                                        float testErrorDist = distance(points.get(rFind), probePt);
                                        if (testErrorDist < minErrorDist) {
                                            closestPoint.set(points.get(rFind));
                                            minErrorDist = testErrorDist;
                                        }
                                    }

                                    float n = distance(centerPt, closestPoint);
                                    probePt.set(x0 - xOffset, y0 - yOffset);
                                    closestPoint.set(probePt);
                                    minErrorDist = innerError;
                                    for (int rFind = 0; rFind < points.size(); rFind++) {
                                        float testErrorDist = distance(points.get(rFind), probePt);
                                        if (testErrorDist < minErrorDist) {
                                            closestPoint.set(points.get(rFind));
                                            minErrorDist = testErrorDist;
                                        }
                                    }
                                    // The semi-minor radius is the mean of the two side distances.
                                    n = (distance(centerPt, closestPoint) + n) / 2;
                                    scratchPoint.set(curPt2.x - curPt1.x, curPt2.y - curPt1.y);
                                    // Axis angle in degrees from the span direction, negated when
                                    // the span points downward. Example: a span of (0, 10) gives
                                    // acos(0) = 90, which becomes -90.
                                    double rotAngle = Math.acos(scratchPoint.x / scratchPoint.length()) * 180 / Math.PI;
                                    if (curPt2.y > curPt1.y) rotAngle *= -1.0;
                                    OvalShape oval = new OvalShape(brush, fillPaint, x0, y0, innerError, n, (int) rotAngle);
                                    // The previous live element is cached so the oval becomes the
                                    // only uncached element.
                                    if (elements.size() > 0 && Lists.fromEnd(elements, 1).flags == null)
                                        cacheLastItem();
                                    elements.add(oval);
                                }
                            } else {
                                // Segments run corner to corner and share the corner point. Every
                                // segment after the first joins the previous piece, so a cornered
                                // stroke builds one FillShape.
                                int splitFrom = 0;
                                for (int corner : cornerIndices) {
                                    fitSegment(splitFrom, corner, closeToStart);
                                    splitFrom = corner;
                                    closeToStart = true;
                                }
                                fitSegment(splitFrom, points.size() - 1, closeToStart);
                            }
                        }
                        points.clear();
                        pending = true;
                    }
                    // Fill tools stay locked after a stroke; other tools unlock.
                    if (!hasFillPaint) locked = false;
                    isDrawing = false;
                    closeToStart = false;
                    // In random-colour mode each finished stroke gets new colours, and the swatch
                    // paints follow them.
                    if (brush.randomColorOn) {
                        brush.randomizeColor();
                        if (outlinePaint != null) outlinePaint.setColor(brush.getColor());
                    }
                    if (hasFillPaint && fillPaint != null && fillPaint.randomColorOn) {
                        fillPaint.randomizeColor();
                        if (outlineShadowPaint != null) outlineShadowPaint.setColor(fillPaint.getColor());
                    }

                    return madePath;
                }
                break;

            // A stroke starts only when the touch lands inside the view.
            case MotionEvent.ACTION_DOWN: {
                this.cursorX = event.getX(0);
                this.cursorY = event.getY(0);
                PointF position = listener.screenToWorld(cursorX, cursorY);
                if (listener.containsPoint(position)) {
                    startStroke(position);
                }
                break;
            }
            // Batched historical samples are replayed in order before the current position so fast
            // moves keep every point.
            case MotionEvent.ACTION_MOVE: {
                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    this.cursorX = event.getHistoricalX(0, i);
                    this.cursorY = event.getHistoricalY(0, i);
                    extendStroke(cursorX, cursorY);
                }
                this.cursorX = event.getX(0);
                this.cursorY = event.getY(0);
                extendStroke(cursorX, cursorY);
                break;
            }
        }
        return false;
    }

    /**
     * Round caps and joins keep the segments joined at corners looking smooth.
     */
    @Override
    public void init() {

        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    /**
     * Flattens every tile bitmap and the live last element onto the listener's drawCanvas, reports
     * the dirty areas, and empties elements, leaving nothing pending or locked.
     */
    @Override
    public void deactivate() {

        super.deactivate();
        if (elements.size() > 0) {
            Canvas c = listener.drawCanvas;
            for (CacheTile flags : history) {
                Rect bounds = flags.bounds;
                c.drawBitmap(flags.bitmap, bounds.left, bounds.top, paint);
                if (flags.dirty) listener.addDirtyRect(flags.bounds);
            }
            DrawTool dr = elements.get(elements.size() - 1);
            if (dr.flags == null) {
                dr.draw(c);
                if (dr.dirty) listener.addDirtyRect(dr.getDirtyRect());
            }
            elements.clear();
        }
        pending = false;
        locked = false;
        isDrawing = false;
    }

    /**
     * Removes the last piece of an uncached FillShape that has more than one piece; otherwise
     * removes the last element, and if that element was cached its tile is handled by
     * replaceSnapshot before the bitmaps are rebuilt. Returns false only when there is nothing to
     * undo.
     */
    @Override
    public boolean undo() {

        CacheTile flags;
        isDrawing = false;
        if (elements.size() > 0) {
            int ndx = elements.size() - 1;
            DrawTool dr = elements.get(ndx);
            flags = dr.flags;
            if (flags == null && dr.getSize() == 8) {
                FillShape fill = (FillShape) dr;
                if (fill.elements.size() > 1) {
                    listener.addDirtyRect(dr.getDirtyRect());
                    if (fill.elements.size() < 2) return true;
                    fill.elements.remove(fill.elements.size() - 1);
                    fill.recomputeBounds();
                    fill.rebuildPaths(true);
                    fill.dirty = true;
                    return true;
                }
            }
            elements.remove(ndx);
            listener.addDirtyRect(dr.getDirtyRect());
            if (flags != null) {
                replaceSnapshot(flags, elements);
                rebuildCache();
            }
            if (elements.size() == 0) pending = false;
            return true;
        }
        return false;
    }

    /**
     * Returns tile bounds for tile handles, and the last element's dirty rectangle for any larger
     * handle.
     */
    @Override
    public Rect getBounds(int handleNum) {

        if (handleNum >= history.size()) {
            DrawTool dr = elements.get(elements.size() - 1);
            return dr.getDirtyRect();
        }
        CacheTile fl = history.get(handleNum);
        return fl.bounds;
    }

    /**
     * One handle per tile, plus one for an uncached last element; an empty element list reports
     * zero.
     */
    @Override
    public int getHandleCount() {

        if (elements.size() <= 0) return 0;

        int count = history.size();
        DrawTool dr = elements.get(elements.size() - 1);
        if (dr.flags == null) count++;
        return count;
    }

    /**
     * The order written here (base state, guide paint, elements, two flag bytes, the swatch paints
     * when hasFillPaint is set, then a presence int and the fill paint) must match the Parcel
     * constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        BlurPaint.writePaint(guidePaint, dest);
        FillShape.writeElements(dest, elements, flags);
        dest.writeByte((byte) (whiteBackground ? 1 : 0));
        dest.writeByte((byte) (hasFillPaint ? 1 : 0));
        if (hasFillPaint) {
            outlinePaint.writeToParcel(dest, flags);
            outlineShadowPaint.writeToParcel(dest, flags);
        }
        if (fillPaint != null) {
            dest.writeInt(1);
            fillPaint.writeToParcel(dest, flags);
        } else dest.writeInt(0);
    }

    /**
     * Reports whether the addressed tile or live element is marked dirty.
     */
    @Override
    public boolean canDrawAt(int handle) {

        if (handle >= history.size()) {
            return elements.get(elements.size() - 1).dirty;
        }
        CacheTile fl = history.get(handle);
        return fl.dirty;
    }

    /**
     * Reads fields in writeToParcel's order; preview shapes and view thresholds are not restored
     * here and come from setListener.
     */
    public SmoothStrokeTool(Parcel in) {

        super(in);

        guidePaint = BlurPaint.readPaint(in);
        elements = FillShape.readElements(in);

        isDrawing = false;
        closeToStart = false;
        whiteBackground = in.readByte() != 0;
        hasFillPaint = in.readByte() != 0;
        if (hasFillPaint) {
            outlinePaint = new BlurPaint(in);
            outlineShadowPaint = new BlurPaint(in);
        }
        if (in.readInt() == 1) {
            fillPaint = new BlurPaint(in);
        }

        // Each restored element gets its own tile without a bitmap, so every element starts out
        // cached and rebuildCache fills the bitmaps later.
        for (DrawTool dr : elements) {
            CacheTile fl = new CacheTile(dr.getDirtyRect(), null, dr.dirty);
            history.add(fl);
            dr.flags = fl;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
