/*
 * Tap-driven brush that animates two lists: Ribbon items, created when a touch is released, and
 * DotStroke bubbles spawned from each live ribbon. Each ribbon has a BlurPaint snapshot in
 * paintHistory at the same index, so every add or remove changes both lists together. step() moves
 * bubbles down, drops those past the buffer bottom, retires finished ribbons and spawns bubbles on
 * even ticks. Handles number the items first and then the bubbles.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DotStroke;
import app.drawing.DrawTool;
import app.util.Lists;

import java.util.ArrayList;

public class BubbleBrush extends ItemListTool {

    /**
     * Bubble paint snapshots, one per ribbon at that ribbon's index in items; step() reads entry i
     * when spawning bubbles for ribbon i.
     */
    public ArrayList<BlurPaint> paintHistory;
    /**
     * Outline paint for bubbles, taken from the brush at one fifth of its stroke width; each new
     * ribbon gets a copy of it in paintHistory.
     */
    public BlurPaint bubblePaint;
    public ArrayList<DotStroke> bubbles;
    public int tick = 0;

    @Override
    public int getToolSerial() {
        return 27;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BubbleBrush(BlurPaint paint) {
        super(paint, 10);
        paintHistory = new ArrayList<BlurPaint>(20);
        bubblePaint = new BlurPaint(brush);
        bubblePaint.setStyle(Paint.Style.STROKE);
        // Bubble outlines are a fifth of the brush width and blur, e.g. a 20 px brush gives 4 px
        // outlines.
        bubblePaint.setStrokeWidth(paint.getStrokeWidth()/5f);
        if (bubblePaint.blurOn) bubblePaint.setBlurRadius(bubblePaint.blurRadius/5f);
        bubbles = new ArrayList<>(50);
    }

    @Override
    public void setAlpha2(int alpha) {
        brush.setAlpha(alpha);
        bubblePaint.setAlpha(alpha);
    }

    @Override
    public void setSizePercent(int newSize) {
        super.setSizePercent(newSize);
        bubblePaint.applyBlurFrom(this.brush);
    }

    @Override
    public void setColor2(int color) {
        brush.setColor(color);
        bubblePaint.setColor(color);
    }

    @Override
    public void onChange(int handle, boolean clear) {
        // Handles past the ribbons address bubbles, so with 3 ribbons handle 5 is bubbles[2]; when
        // clear is false the bubble's clipRect is dropped as well.
        if (handle >= items.size()) {
            DotStroke bubble = bubbles.get(handle-items.size());
            if (!clear) bubble.clipRect = null;
            bubble.dirty = clear;
            return;
        }

        DrawTool tool = items.get(handle);
        tool.setDirty(clear);
    }

    @Override
    public void setStrokeWidth2(float strokeWidth) {

        brush.setStrokeWidth(strokeWidth);
        releaseAll();

        bubblePaint.setStrokeWidth(strokeWidth/5f);
    }

    @Override
    public void applyRandom() {
        for (DrawTool tool : items) {
            tool.setRandom(this.random);
        }
        for (DotStroke dot : bubbles) {
            dot.random = this.random;
        }
    }

    @Override
    public void drawContent(Canvas canvas) {

        // Only dirty bubbles are redrawn, and each is marked clean right after, so a bubble is
        // painted once per change.
        for (DotStroke bubble : bubbles) {
            if (bubble.dirty) {
                bubble.draw(canvas);
                bubble.setDirty(false);
            }
        }
        super.drawContent(canvas);
    }

    @Override
    public void init() {
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.FILL);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
        for (DrawTool bubble : bubbles) {
            listener.addDirtyRect(bubble.getDirtyRect());
        }
        bubbles.clear();
        paintHistory.clear();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!this.active) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.cursorX = event.getX();
            this.cursorY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            PointF tapOnScreen = listener.screenToWorld(this.cursorX, this.cursorY);

            if (listener.containsPoint(tapOnScreen)) {

                // Horizontal drag distance between down and up, in screen pixels; it is divided by
                // 100 below, so a 250 px drag passes 2 and any drag under 100 px passes 0.
                float yDistance = event.getX() - this.cursorX;

                this.brush.randomizeColor();
                // The bubble paint takes the ribbon's new random colour before it is snapshotted,
                // so this ribbon's bubbles match it.
                this.bubblePaint.setColor(this.brush.getColor());
                // Ribbon size is three times the integer stroke width plus five, e.g. width 10
                // gives 35.
                Ribbon ribbon = new Ribbon(this.brush ,tapOnScreen, ((int)this.brush.getStrokeWidth())*3+5, (int)(yDistance/100f), random, listener.bufferSize.x, listener.bufferSize.y);
                paintHistory.add(new BlurPaint(bubblePaint));
                items.add(ribbon);
                this.dirty = true;
                this.pending = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean step() {
        if (items.size() == 0 && bubbles.size() == 0) {
            this.dirty = false;
            this.pending = false;
            return false;
        }

        for (int i = 0; i < bubbles.size();) {
            DotStroke dotStroke = bubbles.get(i);
            // Bubbles whose y has passed the buffer height are out of view; their last rect is
            // marked dirty before removal, and i is not advanced so the next bubble is not
            // skipped.
            if (dotStroke.y > listener.bufferSize.y) {
                listener.addDirtyRect(dotStroke.getDirtyRect());
                bubbles.remove(i);
                continue;
            }
            // Bubbles fall by four times their integer stroke width per step, e.g. width 2.6 moves
            // 8 px; widths below 1 give 0 and skip the offset call.
            int yShift = ((int)dotStroke.brush.getStrokeWidth())*4;
            if (yShift != 0) dotStroke.offsetBy(0, yShift);
            dotStroke.x += 0;
            dotStroke.y += yShift;
            i++;
        }

        for (int i = 0; i < items.size();) {
            DrawTool tool = items.get(i);
            // When isComplete() returns false the ribbon is retired, and its paint snapshot is
            // removed at the same index to keep both lists aligned.
            if (!tool.isComplete()) {
                listener.addDirtyRect(tool.getDirtyRect());
                items.remove(i);
                paintHistory.remove(i);
            } else {
                // spawn a new bubble every other tick
                if (tick % 2 == 0) {
                    Rect bounds = tool.getDirtyRect();
                    // With no bubbles yet, lastX is -100, the value the spacing test below
                    // compares against.
                    float lastX = -100;
                    if (bubbles.size() > 0) {
                        lastX = Lists.fromEnd(bubbles, 1).x;
                    }
                    float newX;
                    // New x values are drawn around the rect's centre until one lies at least 20%
                    // of the rect width from the last bubble's x, e.g. width 50 needs a 10 px gap.
                    do {
                        newX = bounds.centerX() + bounds.width() * randomInRange(0.7f,-0.35f);


                    } while (Math.abs(newX - lastX) < bounds.width()*0.2f);
                    BlurPaint paintClone = paintHistory.get(i);
                    BlurPaint newPaint = new BlurPaint(paintClone);

                    // Width and blur are scaled by randomInRange factors; without blur, on a coin
                    // flip a blur radius is derived from the stroke width instead.
                    newPaint.setStrokeWidth(newPaint.getStrokeWidth() * randomInRange(1.0f ,1.0f));
                    if (newPaint.blurOn) {
                        newPaint.setBlurRadius(newPaint.blurRadius * randomInRange(0.25f ,0.25f));

                    } else {
                        if (random.nextBoolean()) {
                            newPaint.setBlurRadius(newPaint.getStrokeWidth() * randomInRange(0.1f, 0.25f));
                        }
                    }
                    // The bubble starts a quarter height below the rect: top 100 and height 40
                    // give y 150 against a bottom of 140.
                    float newY = bounds.centerY() + bounds.height() * 0.75f;
                    DotStroke stroke = new DotStroke(newPaint, newX, newY);
                    bubbles.add(stroke);
                }
                i++;
            }
        }
        // tick advances once per step, so all ribbons spawn on the same even ticks.
        tick++;
        if (items.size() == 0 && bubbles.size() == 0) {
            this.dirty = false;
            this.pending = false;
        }
        return true;
    }

    @Override
    public boolean canDrawAt(int i) {
        if (i >= items.size()) {
            return bubbles.get(i-items.size()).dirty;
        }
        return items.get(i).dirty;
    }

    @Override
    public boolean undo() {
        // Undo removes only the newest ribbon and its paint snapshot; bubbles it already spawned
        // stay and keep falling.
        int index = items.size();
        if (index > 0) {
            DrawTool tool = items.get(index-1);
            listener.addDirtyRect(tool.getDirtyRect());
            items.remove(index-1);
            paintHistory.remove(index-1);
            if (items.size() == 0 && bubbles.size() == 0) {
                this.pending = false;
                this.dirty = false;
            }
            return true;
        }

        return false;
    }




    @Override
    public Rect getBounds(int index) {
        if (index >= items.size()) {
            return bubbles.get(index-items.size()).getDirtyRect();
        }
        return items.get(index).getDirtyRect();
    }

    @Override
    public int getHandleCount() {
        return items.size() + bubbles.size();
    }

    public BubbleBrush(Parcel in) {
        super(in);

        // The ribbon list is read before the fields this class writes; bubbles, bubble paint and
        // paint history then follow in writeToParcel's order.
        items = (ArrayList) in.createTypedArrayList(Ribbon.CREATOR);
        bubbles = in.createTypedArrayList(DotStroke.CREATOR);
        bubblePaint = in.readParcelable(BlurPaint.class.getClassLoader());
        paintHistory = in.createTypedArrayList(BlurPaint.CREATOR);
        applyRandom();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(bubbles);
        dest.writeParcelable(bubblePaint, flags);
        dest.writeTypedList(paintHistory);
    }

    public static final Creator<BubbleBrush> CREATOR = new Creator<BubbleBrush>() {
        @Override
        public BubbleBrush createFromParcel(Parcel in) {
            return new BubbleBrush(in);
        }

        @Override
        public BubbleBrush[] newArray(int size) {
            return new BubbleBrush[size];
        }
    };
}
