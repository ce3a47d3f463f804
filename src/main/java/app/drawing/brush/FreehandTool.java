/*
 * Records freehand strokes as PathStroke objects and caches finished ones in bitmap tiles, so they
 * can be redrawn, undone and finally baked into the viewport's drawing canvas. A touch-down starts
 * a stroke, moves add points, and lifting commits it: commitPending gives the last stroke a
 * CacheTile in history, and redrawTiles renders any tile still lacking a bitmap. Once there are
 * more than maxHistory strokes, flattenOldest draws the oldest one permanently onto the listener's
 * canvas. Each stroke's flags field points to the tile holding it, and a null flags marks the
 * newest stroke as still pending. Indexes below history.size() address tiles, and the index just
 * past them addresses the pending stroke.
 */
package app.drawing.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.CacheTile;
import app.drawing.DrawTool2;
import app.drawing.PathStroke;
import app.drawing.ViewPortal;

import java.util.ArrayList;

public class FreehandTool extends DrawTool2 {
    /**
     * Oldest first. Capacity is maxHistory plus one because flattenOldest only trims once the
     * count exceeds maxHistory.
     */
    public ArrayList<PathStroke> strokes;
    /**
     * Set from a stroke's start until the pointer lifts; continueStroke only adds points to an
     * existing stroke while it is set.
     */
    public boolean drawing;

    /**
     * Reusable canvas that redrawTiles binds to each new tile bitmap and detaches afterwards;
     * mergeTiles draws through it and relies on that binding.
     */
    public Canvas scratchCanvas = new Canvas();
    /**
     * When set, each new tile bitmap is filled opaque white before strokes are drawn into it, so
     * the tile covers whatever lies beneath its bounds.
     */
    public boolean whiteBackground;

    public FreehandTool(BlurPaint brush, int max_history, int blendMode, boolean whiteBackground) {
        super(brush, max_history, blendMode);
        this.whiteBackground = whiteBackground;
        strokes = new ArrayList<>(max_history+1);
        drawing = false;
    }

    @Override
    public void onChange(int index, boolean dirty) {
        // An index past the last tile means the pending stroke; clearing its dirty flag also drops
        // its clipRect.
        if (index >= history.size()) {
            PathStroke ps = strokes.get(strokes.size() - 1);
            if (!dirty)
                ps.clipRect = null;
            ps.dirty = dirty;
        }
        else {
            CacheTile ct = history.get(index);
            ct.dirty = dirty;
        }
    }

    @Override
    public void setListener(ViewPortal listener) {
        // The listener is stored first because flattenOldest draws onto its canvas. The closing
        // redrawTiles also builds bitmaps for tiles restored from a parcel, which start without
        // any.
        this.listener = listener;
        if (strokes.size() > 1) {
            flattenOldest();

            mergeHistory();
        }

        redrawTiles();
    }

    // merge PathStrokes into one tile
    public Rect dirtyRect5 = new Rect();
    /**
     * Does nothing unless there are more than maxHistory strokes, and then removes only the
     * oldest. Other strokes sharing its tile move to a fresh tile without a bitmap, bounded by the
     * union of their dirty rects, so redrawTiles re-renders them without the oldest stroke. If no
     * stroke shares the tile, the tile simply leaves history. The oldest stroke is then drawn for
     * good onto drawCanvas: by its cached bitmap when it owned the tile alone, otherwise by
     * redrawing the stroke, since a shared bitmap also holds other strokes.
     */
    public final void flattenOldest() {
        if (strokes.size() > maxHistory) {
            boolean first = true;
            PathStroke oldestStroke = strokes.get(0);
            CacheTile oldestTile = oldestStroke.flags;
            strokes.remove(0);

            // dirtyRect5 is not filled yet at this point; setBounds below gives the tile its real
            // bounds once the union is known.
            CacheTile cacheTile = new CacheTile(dirtyRect5, null, oldestTile.dirty);
            for (PathStroke ps : strokes) {
                if (ps.flags == oldestTile) {
                    if (first)
                        dirtyRect5.set(ps.getDirtyRect());
                    else
                        dirtyRect5.union(ps.getDirtyRect());

                    ps.flags = cacheTile;
                    first = false;
                }
            }
            if (!first) {
                cacheTile.setBounds(dirtyRect5);
                // The new tile takes the old one's slot, so history order and the index scheme
                // stay the same.
                history.set(history.indexOf(oldestTile), cacheTile);
            }
            else
                history.remove(oldestTile);

            // draw oldest stroke onto canvas
            Rect r = oldestStroke.getDirtyRect();
            if (first && oldestTile.bitmap != null) {

                listener.drawCanvas.drawBitmap(oldestTile.bitmap, r.left, r.top, paint);
            }
            else
                oldestStroke.draw(listener.drawCanvas);

            // recycle bitmap
            if (oldestTile.bitmap != null) {
                // The old tile is out of history either way, so its bitmap is freed once it has
                // been drawn.
                oldestTile.bitmap.recycle();
            }
            // mark the stroke's area dirty in viewport
            if (oldestTile.dirty)
                listener.addDirtyRect(r);
        }
    }

    /**
     * Acts only when the newest stroke has null flags; with no strokes, or with a last stroke that
     * already has a tile, it returns at once. The new tile has no bitmap, so the closing
     * redrawTiles renders the stroke into one, after flattenOldest and mergeHistory have had a
     * chance to trim and combine history.
     */
    public void commitPending() {
        // only the latest stroke without a tile is pending
        if (strokes.size() == 0 || strokes.get(strokes.size() - 1).flags != null)
            return;

        int index = strokes.size() - 1;
        PathStroke latestStroke = strokes.get(index);

        // commit to history
        Rect stroke_bounds = latestStroke.getDirtyRect();
        CacheTile tile = new CacheTile(stroke_bounds, null, latestStroke.dirty);
        latestStroke.flags = tile;
        history.add(tile);

        if (strokes.size() > 1) {
            flattenOldest();

            mergeHistory();
        }
        redrawTiles();
    }

    // draw the tiles and strokes of merged children into the replacement tile's bitmap
    public final void mergeTiles(CacheTile replace, ArrayList<CacheTile> toMerge) {
        Rect replaceBounds = replace.bounds;
        for (CacheTile ct : toMerge) {
            ArrayList<CacheTile> toMerge2 = ct.children;
            if (toMerge2 != null) {
                mergeTiles(replace, toMerge2);
            }
            else if (ct.bitmap == null) { // Leaf is stroke
                for (PathStroke ps : strokes) {
                    if (ps.flags == ct) {
                        ps.drawAt(scratchCanvas, -replaceBounds.left, -replaceBounds.top);
                        ps.flags = replace;
                    }
                }
            }
            else { // Leaf is tile
                scratchCanvas.drawBitmap(ct.bitmap, ct.bounds.left - replaceBounds.left, ct.bounds.top - replaceBounds.top, paint);

                // Recycled right after copying; redrawTiles drops the whole children list once
                // merging ends.
                ct.bitmap.recycle();

                // Update strokes to point to replacement tile
                for (PathStroke ps : strokes) {
                    if (ps.flags == ct) {
                        ps.flags = replace;
                    }
                }
            }
        }
    }

    // create and draw bitmaps for history tiles that have none
    public final void redrawTiles() {
        // Tiles that already have a bitmap are skipped, so a pass costs little when nothing new
        // was committed. Each bitmap is sized to its tile's bounds, and Bitmap.createBitmap throws
        // for a zero width or height, so those bounds must be non-empty.
        for (CacheTile ct : history) {
            Bitmap b = ct.bitmap;
            Rect rect = ct.bounds;
            ArrayList<CacheTile> ct2 = ct.children;

            if (b == null) {
                b = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                ct.bitmap = b;

                if (whiteBackground)
                    b.eraseColor(0xFFFFFFFF);

                scratchCanvas.setBitmap(b);
                if (ct2 != null) {
                    mergeTiles(ct, ct2);
                    // Cleared after merging, so later passes treat this tile as a plain leaf.
                    ct.children = null;
                }
                else
                    // draw strokes onto canvas
                    for (PathStroke ps : strokes) {
                        if (ps.flags == ct)
                            ps.drawAt(scratchCanvas, -rect.left, -rect.top);
                    }
            }
        }
        // Detaches the last tile bitmap so the scratch canvas keeps no reference to it.
        scratchCanvas.setBitmap(null);
    }

    /**
     * Committing the previous stroke first keeps at most the newest stroke pending. releaseAll
     * lets subclasses adjust the brush before the new stroke copies it.
     */
    public void startStroke(PointF p) {
        commitPending();

        releaseAll();

        PathStroke latestStroke = new PathStroke(brush, p);
        strokes.add(latestStroke);

        drawing = true;
        pending = true;
    }

    public boolean continueStroke(float x, float y) {
        // Takes screen coordinates. When not drawing, a point inside the canvas starts a stroke
        // and reports a redraw, and a point outside does nothing. When drawing, the result is
        // whatever addPoint returns.
        PointF p = listener.screenToWorld(x, y);

        if (!drawing) {
            if (listener.containsPoint(p)) {
                startStroke(p);
                return true;
            }
        }
        else {
            if (strokes.size() > 0)
                return strokes.get(strokes.size() - 1).addPoint(p.x, p.y);
        }
        return false;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Draws only what is marked dirty and clears the marks, so the target canvas must keep
        // earlier output. The pending stroke is drawn separately because it has no tile yet.
        if (strokes.size() > 0) {
            // draw dirty history tiles to canvas
            for (CacheTile ct : history) {
                if (ct.dirty) {
                    canvas.drawBitmap(ct.bitmap, ct.bounds.left, ct.bounds.top, paint);
                    ct.dirty = false;
                }
            }

            PathStroke ps = strokes.get(strokes.size() - 1);
            if (ps.flags == null && ps.dirty) {
                ps.draw(canvas);
                ps.setDirty(false);
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent eventMask) {
        if (!active)
            return false;

        boolean redraw = false;
        // Only events whose action index is 0 are handled, so secondary pointers going down or up
        // are ignored.
        if (eventMask.getActionIndex() == 0) {
            switch (eventMask.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cursorX = eventMask.getX(0);
                    cursorY = eventMask.getY(0);

                    PointF p = listener.screenToWorld(cursorX, cursorY);
                    if (listener.containsPoint(p))
                        startStroke(p);
                    else
                        break;

                    redraw = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Batched historical samples are replayed in order before the current
                    // position, so a fast drag keeps every sampled point.
                    final int historySize = eventMask.getHistorySize();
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

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // end of stroke
                    cursorX = eventMask.getX(0);
                    cursorY = eventMask.getY(0);
                    if (drawing) {
                        // The lift position becomes the last point before the commit; redraw
                        // reflects only that final addPoint.
                        redraw = continueStroke(cursorX, cursorY);

                        drawing = false;
                        commitPending();
                    }
                    break;
            }
        }
        return redraw;
    }

    @Override
    public void init() {
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    @Override
    public void deactivate() {
        // Bakes every tile bitmap and the pending stroke onto drawCanvas, reports dirty areas, and
        // empties strokes, so undo returns false until new strokes are drawn.
        super.deactivate();
        if (strokes.size() > 0) {
            Canvas canvas = listener.drawCanvas;
            // draw history tiles onto the drawing canvas
            for (CacheTile ct : history) {
                canvas.drawBitmap(ct.bitmap, ct.bounds.left, ct.bounds.top, paint);
                if (ct.dirty)
                    listener.addDirtyRect(ct.bounds);
            }
            PathStroke ps = strokes.get(strokes.size() - 1);
            if (ps.flags == null) {
                ps.draw(canvas);
                if (ps.dirty)
                    listener.addDirtyRect(ps.getDirtyRect());
            }
            strokes.clear();
        }
        pending = false;
        drawing = false;
    }

    @Override
    public boolean undo() {
        // Removes the newest stroke and invalidates its area, since it was already drawn in the
        // viewport. If the stroke had a tile, replaceSnapshot reworks history using the remaining
        // strokes, and redrawTiles rebuilds any tile left without a bitmap. Returns false only
        // when there is no stroke to remove.
        drawing = false;

        if (strokes.size() > 0) {
            int index = strokes.size() - 1;
            PathStroke ps = strokes.get(index);
            CacheTile ct = ps.flags;
            strokes.remove(index);
            // drawn in viewport bitmap - invalidate
            listener.addDirtyRect(ps.getDirtyRect());

            if (ct != null) {
                replaceSnapshot(ct, (ArrayList) strokes);
                redrawTiles();
            }

            if (strokes.size() == 0)
                pending = false;
            return true;
        }
        return false;
    }

    @Override
    public Rect getBounds(int index) {
        // With three tiles, indexes 0 to 2 return tile bounds and index 3 returns the pending
        // stroke's dirty rect.
        if (index >= history.size()) {
            PathStroke ps = strokes.get(strokes.size() - 1);
            return ps.getDirtyRect();
        }
        CacheTile ct = history.get(index);
        return ct.bounds;
    }

    @Override
    public int getHandleCount() {
        // Tiles plus one for a pending stroke: three tiles and a pending stroke give 4. The result
        // is zero whenever strokes is empty, even if history still holds tiles.
        if (strokes.size() <= 0)
            return 0;

        int size = history.size();
        if (strokes.get(strokes.size() - 1).flags == null)
            size++;
        return size;
    }

    @Override
    public boolean canDrawAt(int index) {
        if (index >= history.size()) {
            PathStroke ps = strokes.get(strokes.size() - 1);
            return ps.dirty;
        }
        CacheTile ct = history.get(index);
        return ct.dirty;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // The Parcel constructor reads strokes and then this flag straight after the superclass
        // data, so this order must match.
        out.writeTypedList(strokes);
        out.writeByte((byte) (whiteBackground ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FreehandTool> CREATOR
            = new Parcelable.Creator() {
        public FreehandTool createFromParcel(Parcel in) {
            return new FreehandTool(in);
        }

        public FreehandTool[] newArray(int size) {
            return new FreehandTool[size];
        }
    };

    public FreehandTool(Parcel in) {
        super(in);

        strokes = in.createTypedArrayList(PathStroke.CREATOR);

        drawing = false;
        whiteBackground = in.readByte() != 0;

        // create cacheTile for each pathstroke
        for (PathStroke ps : strokes) {
            // One tile per restored stroke, so any earlier merging is lost and no stroke is
            // pending after a restore. The tiles have no bitmaps until redrawTiles runs, which
            // setListener triggers.
            CacheTile ct = new CacheTile(ps.getDirtyRect(), null, ps.dirty);
            history.add(ct);

            ps.flags = ct;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
