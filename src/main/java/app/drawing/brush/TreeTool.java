/*
 * Grows trees where the user taps. Each tap inside the canvas adds a pair of Tree3 objects at the
 * same index of two parallel lists: one at an angle near π/2 with up to seven branches, and one at
 * −π/2 with roots and half the size. step grows every pair. Once neither tree of a pair grows
 * further, both are painted into listener.drawCanvas, their dirty rects are reported, and the pair
 * is dropped. Colour and random-colour changes alternate between branchPaint and brush through
 * toggled, and an overlay preview shows the current colours. writeToParcel saves the pairs to a
 * separate file through the activity, and attachContext reloads them after a restore.
 */
package app.drawing.brush;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;
import app.drawing.ServiceCallbacks;
import app.drawing.ViewPortal;

import com.jallelio.drawportal.R;

import java.util.ArrayList;

import static java.lang.Math.PI;
import static java.lang.Math.sqrt;

public class TreeTool extends DrawTool2 {
    /**
     * Index i in both lists belongs to the same tap. Every add and remove touches both lists, so
     * their sizes stay equal.
     */
    public ArrayList<Tree3> leftBranches, rightBranches;
    public BlurPaint branchPaint, fillPaint, strokePaint;
    /**
     * preview and the swatch paints are created in setListener and stay null until then, which is
     * why the colour setters and drawOverlay check for null.
     */
    public RoundRectShape preview;
    public RectF swatchRect;
    public ShrinkingBlob startArc;
    public ShrinkingBlob endArc;
    public Rect unionRect = new Rect();
    /**
     * pendingRestore is set by the Parcel constructor. attachContext loads the branch file once
     * and then clears it.
     */
    public boolean pendingRestore = false;
    /**
     * When toggled is true, the next colour change goes to branchPaint; when false, it goes to
     * brush.
     */
    public boolean toggled=true;


    public TreeTool(BlurPaint paint) {
        super(paint);
        mode = 10;
        visible = true;
        leftBranches = new ArrayList<>(20);
        rightBranches = new ArrayList<>(20);
        branchPaint = new BlurPaint(brush);
        branchPaint.setStyle(Paint.Style.FILL);
        branchPaint.setColor(Color.GREEN);
        // The stored width is 2*w+6 (see setStrokeWidth2), e.g. 5 becomes 16.
        setStrokeWidth2(paint.getStrokeWidth());

    }

    @Override
    public int getToolSerial() {
        return 13;
    }

    @Override
    public void onChange(int index, boolean visible) {
        // One handle index addresses the same pair in both lists. Hiding a pair also clears each
        // tree's clipRect.
        DrawTool t = leftBranches.get(index);
        if (!visible)
            t.clipRect = null;
        t.dirty = visible;
        t = rightBranches.get(index);
        if (!visible)
            t.clipRect = null;
        t.dirty = visible;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // locked is set on every call, including when deactivating. Only deactivate() clears it.
        locked = true;
        if (active) {
            if (toggled)
                showToast(getString(R.string.trees_2));
            else
                showToast(getString(R.string.trees_1));
        }
    }

    @Override
    public void setColor2(int color) {
        if (toggled) {
            branchPaint.setColor(color);
            if (preview != null) {
                // The arcs copy branchPaint when they are built, so they must be rebuilt to show
                // the new colour.
                setupShapes(preview.bounds);
            }
            toggled = false;
            showToast(getString(R.string.trees_1));
        } else {
            brush.setColor(color);
            if (fillPaint != null) {
                // fillPaint mirrors brush so the swatch shows the current colour.
                fillPaint.setColor(color);
            }
            toggled = true;
            showToast(getString(R.string.trees_2));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This follows the same alternation as setColor2, but switches random colour mode on the
        // current target and re-rolls its colour.
        if (toggled) {
            branchPaint.randomColorOn = enabled;
            branchPaint.randomizeColor();
            if (preview != null) {
                setupShapes(preview.bounds);
            }
            toggled = false;
            showToast(getString(R.string.trees_1));
        } else {
            brush.randomColorOn = enabled;
            brush.randomizeColor();
            if (fillPaint != null) {
                fillPaint.setColor(brush.getColor());
            }
            toggled = true;
            showToast(getString(R.string.trees_2));
        }
    }

    @Override
    public void setStrokeWidth2(float width) {
        // Example: a width of 5 is stored as 2*5+6 = 16.
        super.setStrokeWidth2(2*width+6);
    }

    @Override
    public void setListener(ViewPortal listener) {
        // A null listener is ignored, so the previous listener and preview stay in place.
        if (listener == null)
            return;
        this.listener = listener;
        // The listener must be assigned first, because setupShapes reads listener.zoom.
        preview = new RoundRectShape(2, 50, 50, 10, 2, 160, Color.BLACK, Color.WHITE, listener);
        setupShapes(preview.bounds);
        RectF b = preview.bounds;
        float scale = this.listener.zoom;
        fillPaint = new BlurPaint(brush);
        fillPaint.setStrokeWidth(10);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setBlurEnabled(false);
        fillPaint.setAlpha(255);
        strokePaint = new BlurPaint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setBlurRadius(5);
        strokePaint.setColor(Color.WHITE);
        // At zoom 2, the swatch spans x from left+20 to left+50 and is inset 10 from the top and
        // bottom of the preview.
        float margin = 5 * scale;
        // swatch showing the trunk colour inside the preview
        swatchRect = new RectF(b.left + 10 * scale, b.top + margin, b.left + 25 * scale, b.bottom - margin);
    }

    /**
     * Both arcs share one centre and have radius 20*zoom. Example: zoom 1.5 gives r=30, with the
     * centre 25.5 right of the left edge and 22.5 above the bottom. startArc is an opaque fill in
     * the branch colour without blur, and endArc is a white 10 px stroke with blur radius 5.
     */
    public final void setupShapes(RectF b) {
        float scale = listener.zoom;
        BlurPaint paint = new BlurPaint(branchPaint);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setBlurEnabled(false);
        int r = (int) (20*scale);
        float xoff = 17*scale;
        float yoff = 15*scale;
        startArc = new ShrinkingBlob(paint,new PointF(b.left + xoff, b.bottom-yoff),
                r, random,-(float)PI/4,false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setBlurRadius(5);
        paint.setColor(Color.WHITE);
        endArc = new ShrinkingBlob(paint, new PointF(b.left + xoff, b.bottom-yoff),
                r, random, -(float)PI/4,false);
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (int i=0; i<leftBranches.size(); i++) {
            Tree3 s1 = leftBranches.get(i);
            Tree3 s2 = rightBranches.get(i);
            // A pair is redrawn as a whole if either tree is dirty, with the right tree first so
            // the left tree paints over it.
            if (s2.dirty || s1.dirty) {
                s2.draw(canvas);
                s2.setDirty(false);
                s1.draw(canvas);
                s1.setDirty(false);
            }
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (preview != null) {
            preview.draw(canvas);
        }

        if (swatchRect != null) {
            // The 10 px stroke straddles the edge and the fill covers its inner half, leaving a
            // white border outside the swatch.
            canvas.drawRect(swatchRect, strokePaint);
            canvas.drawRect(swatchRect, fillPaint);
        }
        if (startArc != null) {
            // endArc is drawn first so the white outline sits beneath the filled arc.
            endArc.draw(canvas);
            startArc.draw(canvas);
        }
    }

    @Override
    public boolean onTouch(MotionEvent e) {
        if (!active)
            return false;
        int action = e.getActionMasked();
        // Only ACTION_DOWN starts trees. Every other action returns false.
        if (action == MotionEvent.ACTION_DOWN) {
            float w = brush.getStrokeWidth();
            cursorX = e.getX();
            cursorY = e.getY();
            PointF p = listener.screenToWorld(cursorX, cursorY);
            // Taps outside the area accepted by containsPoint are ignored.
            if (listener.containsPoint(p)) {
                Tree3.BranchData data = new Tree3.BranchData();
                data.angle = data.startAngle = (float)(PI / 2) + (random.nextFloat()-.5f) * .2f;
                // maxVar is 5*(0.05 to 0.35)/sqrt(w). With w=16, that gives 0.0625 to 0.4375, so
                // thicker strokes vary less.
                data.maxVar = 5 * (random.nextFloat()*.3f + .05f) / (float) sqrt(w);
                data.maxAngleDev = 2;
                data.dev = 0;
                data.size = w;
                data.step = 3;
                data.numSteps = 2;
                data.rate = 0.5f;
                // The first branch comes at 0.2 to 0.5, and maxBranches is 5 to 7 because
                // nextInt(3) returns 0 to 2.
                data.firstBranch = data.nextBranch = .2f + random.nextFloat() * .3f;
                data.lastBranch = .9f;
                data.maxBranches = 5 + random.nextInt(3);
                data.hasLeaves = false;
                data.hasRoots = false;
                data.nextLeaf = 0.5f;
                data.firstLeaf = .5f;
                data.lastLeaf = .8f;
                data.maxLeaves = 5;
                data.leafDensity = w / 3;
                Tree3 tree1 = new Tree3(brush, branchPaint, data, p, random);
                leftBranches.add(tree1);
                data = new Tree3.BranchData();
                // The second tree has a fixed angle and roots enabled, and its maxVar is
                // 1.5/sqrt(w), e.g. 0.375 when w=16.
                data.angle = data.startAngle = -(float)(PI / 2);
                data.maxVar = 1.5f / (float) sqrt(w);
                data.maxAngleDev = 2;
                data.dev = 0;
                data.size = w / 2;
                data.step = 2.5f;
                data.numSteps = 1;
                data.rate = 0.8f;
                data.nextBranch = 0;
                data.firstBranch = 0;
                data.lastBranch = 0.1f;
                data.maxBranches = 2;
                data.hasLeaves = false;
                data.hasRoots = true;
                Tree3 tree2 = new Tree3(brush, branchPaint, data, p, random);
                rightBranches.add(tree2);
                dirty = true;
                pending = true;

                // Random colours are re-rolled after each tap so the next tree differs, and the
                // overlay is updated to match.
                if (brush.randomColorOn) {
                    brush.randomizeColor();
                    if (fillPaint != null) {
                        fillPaint.setColor(brush.getColor());
                    }
                }

                if (branchPaint.randomColorOn) {
                    branchPaint.randomizeColor();
                    if (preview != null) {
                        setupShapes(preview.bounds);
                    }
                }
                return true;
            }
        }
        return false;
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
        super.deactivate();
        locked = false;
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
        // Each pending pair is painted into drawCanvas as currently grown before the lists are
        // cleared, so partly grown trees stay on the canvas.
        for (int i=0; i<leftBranches.size(); i++) {
            Tree3 s3 = leftBranches.get(i);
            Tree3 s4 = rightBranches.get(i);
            s4.draw(listener.drawCanvas);
            s3.draw(listener.drawCanvas);
            listener.addDirtyRect(s3.getDirtyRect());
            listener.addDirtyRect(s4.getDirtyRect());
        }
        leftBranches.clear();
        rightBranches.clear();
    }

    @Override
    public boolean step() {
        // An empty list clears both flags and returns false.
        int n = leftBranches.size();
        if (n == 0) {
            dirty = false;
            pending = false;
            return false;
        }
        int i=0;
        while (i<leftBranches.size()) {
            Tree3 t1 = leftBranches.get(i);
            Tree3 t2 = rightBranches.get(i);
            boolean done = true;
            // Both grow() calls run on every step, so both trees advance. The pair is finished
            // only when both return false.
            if (t1.grow())
                done = false;
            if (t2.grow())
                done = false;
            if (done) {
                t2.draw(listener.drawCanvas);
                t1.draw(listener.drawCanvas);
                listener.addDirtyRect(t1.getDirtyRect());
                listener.addDirtyRect(t2.getDirtyRect());
                leftBranches.remove(i);
                rightBranches.remove(i);
            } else {
                // i advances only for kept pairs, because removal shifts the next pair into
                // position i.
                i++;
            }
        }
        if (leftBranches.size() == 0) {
            dirty = false;
            pending = false;
        }
        return true;
    }

    @Override
    public boolean undo() {
        // Undo removes the newest pair without painting it and reports both dirty rects.
        int n = leftBranches.size();
        if (n > 0) {
            DrawTool t1 = leftBranches.get(n - 1);
            DrawTool t2 = rightBranches.get(n - 1);
            listener.addDirtyRect(t1.getDirtyRect());
            leftBranches.remove(n - 1);
            listener.addDirtyRect(t2.getDirtyRect());
            rightBranches.remove(n - 1);
            if (leftBranches.size() == 0) {
                dirty = false;
                pending = false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canDrawAt(int i) {
        return leftBranches.get(i).dirty || rightBranches.get(i).dirty;
    }

    @Override
    public Rect getBounds(int index) {
        // unionRect is shared and overwritten on each call.
        unionRect.set(leftBranches.get(index).getDirtyRect());
        unionRect.union(rightBranches.get(index).getDirtyRect());
        return unionRect;
    }

    @Override
    public int getHandleCount() {
        return leftBranches.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void attachContext(Context c) {
        super.attachContext(c);
        // The read order must match writeToParcel's file: a count, the left trees, a count, then
        // the right trees. Without an activity or a file, the lists stay empty as the constructor
        // built them.
        if (pendingRestore) {
            Parcel drawing = null;
            if (contextRef !=null) {
                Activity a = (Activity) contextRef.get();
                if (a!=null) {
                    // The activity must implement ServiceCallbacks, or this cast throws
                    // ClassCastException.
                    ServiceCallbacks sa = (ServiceCallbacks) a;
                    drawing = sa.readParcel("treedata.fil");
                }
            }
            if (drawing != null) {
                int n = drawing .readInt();
                leftBranches = new ArrayList<>(n);
                for (int i=0; i<n; i++) {
                    Tree3 sf = new Tree3(drawing);
                    leftBranches.add(sf);
                }
                n = drawing .readInt();
                rightBranches = new ArrayList<>(n);
                for (int i=0; i<n; i++) {
                    Tree3 sf = new Tree3(drawing);
                    rightBranches.add(sf);
                }
                drawing .recycle();
            }
            // Restored trees are reattached to this tool's random source.
            for (Tree3 s : leftBranches)
                s.setRandom(random);
            for (Tree3 s : rightBranches)
                s.setRandom(random);

            pendingRestore = false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(branchPaint,flags);
        dest.writeByte((byte) (toggled ? 1 : 0));
        // the branches are kept in a separate file through the activity
        if (contextRef!=null) {
            Activity a = (Activity) contextRef.get();
            if (a!=null) {
                // Without a live activity, the branches are not saved at all.
                Parcel drawing = Parcel.obtain();
                drawing.writeInt(leftBranches.size());
                for (Tree3 s : leftBranches)
                    s.writeToParcel(drawing, flags);
                drawing.writeInt(rightBranches.size());
                for (Tree3 s : rightBranches)
                    s.writeToParcel(drawing, flags);
                ServiceCallbacks sa = (ServiceCallbacks) a;
                sa.writeParcelData(drawing, "treedata.fil");
                drawing.recycle();
            }
        }
    }

    public static final Creator<TreeTool> CREATOR = new Creator<TreeTool>() {
        @Override
        public TreeTool createFromParcel(Parcel in) {
            return new TreeTool(in);
        }

        @Override
        public TreeTool[] newArray(int size) {
            return new TreeTool[size];
        }
    };

    public TreeTool(Parcel in) {
        super(in);
        leftBranches = new ArrayList<>(20);
        rightBranches = new ArrayList<>(20);
        pendingRestore = true;
        // The read order matches writeToParcel: super data, branchPaint, then toggled.
        branchPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        toggled = in.readByte()!=0;

        // With startArc null, drawOverlay skips the arcs until setListener rebuilds them.
        startArc = null;
    }

}
