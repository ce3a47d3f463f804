/*
 * Each touch inside the drawing adds a DriftingPetal sprite sized by stroke width, and drawContent
 * paints its draw2 output plus a two-frame bitmap. frameSets holds both bitmaps pre-scaled for six
 * sizes. loadFrames fills them once a context exists and points every sprite's owner at its set,
 * while clearHistory and release recycle them and null the owners. step retires sprites whose
 * isComplete() returns false, drawing them onto the listener's draw canvas first, then advances
 * every set's frame counter.
 */
package app.drawing.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BitmapBuffer;
import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;

import com.jallelio.drawportal.R;

import java.util.ArrayList;

public class SnailBrush extends DrawTool2 {


    public ArrayList<DriftingPetal> snails;
    /**
     * Six frame buffers, one per sprite size; index k holds frames scaled to (k + 1) × 35 px.
     */
    public final BitmapBuffer[] frameSets;
    public boolean framesReady;

    @Override
    public int getToolSerial() {
        return 11;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SnailBrush(BlurPaint paint) {
        super(paint);
        this.mode = 10;
        visible = true;
        frameSets = new BitmapBuffer[6];
        snails = new ArrayList<>(PETAL_AMT);
        for (int i = 0; i < 6; i++) {
            frameSets[i] = new BitmapBuffer(2);
        }
        framesReady = false;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        showToast(getString(R.string.snail_1));
    }

    @Override
    public void onChange(int handle, boolean clear) {
        // Handles index snails directly; when clear is false the clip rect is dropped too.
        DriftingPetal lb = snails.get(handle);
        if (!clear) lb.clipRect = null;
        lb.dirty = clear;
    }

    @Override
    public void init() {
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        if (!framesReady) loadFrames();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!this.active) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.cursorX = event.getX();
            this.cursorY = event.getY();
            PointF tapOnScreen = listener.screenToWorld(this.cursorX, this.cursorY);

            if (listener.containsPoint(tapOnScreen)) {
                this.brush.randomizeColor();
                int size = 1;
                Point bufferSize = listener.bufferSize;
                float sw = this.brush.getStrokeWidth();
                // Stroke width picks size 1 to 6 at thresholds 15, 30, 50, 70 and 90; width 40
                // gives size 3, frameSets[2] and a 105 px sprite.
                if (sw < BRUSH_W_SM)
                    size = 1;
                else if (sw < BRUSH_W_MD)
                    size = 2;
                else if (sw < BRUSH_W_LG)
                    size = 3;
                else if (sw < BRUSH_W_XL)
                    size = 4;
                else if (sw < BRUSH_W_HUGE)
                    size = 5;
                else
                    size = 6;
                if (random.nextInt(4) == 0)
                showToast(getString(R.string.snails1));
                DriftingPetal sb = new DriftingPetal(brush, tapOnScreen, random, frameSets[size-1], size-1, size*BMP_SIZE, bufferSize.x, bufferSize.y);
                snails.add(sb);
                this.dirty = true;
                this.pending = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
        for (DriftingPetal lb : snails) {
            // Each sprite is drawn once more onto the draw canvas and its area marked dirty before
            // the list is cleared; nulling owner detaches it from bitmaps that are about to be
            // recycled.
            lb.draw2(listener.drawCanvas);
            listener.addDirtyRect(lb.getDirtyRect());
            lb.owner = null;
        }
        snails.clear();
        for (int i = 0; i < 6; i++) {
            frameSets[i].recycleAll();
        }
        framesReady = false;
    }

    @Override
    public void release() {
        if (this.soundPlayer != null) {
            soundPlayer.releaseAll();
        }
        // Sound and bitmaps are freed but the sprites stay; a later loadFrames re-links each owner
        // by phase.
        for (DriftingPetal lb : snails) {
            lb.owner = null;
        }
        for (int i = 0; i < 6; i++) {
            frameSets[i].recycleAll();
        }
        framesReady = false;
    }

    @Override
    public void onCleared() {
        if (!framesReady) loadFrames();
    }

    public final void loadFrames() {
        Context ctx = contextRef.get();
        // Without a live context nothing loads and framesReady stays false, so a later attach or
        // onCleared tries again.
        if (ctx != null) {
            Bitmap b1 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.snail1);
            Bitmap b2 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.snail2);
            for (int i = 0; i < 6; i++) {
                // count is zeroed before and after filling so every set starts on its first frame;
                // set 5 gets 210 px bitmaps.
                frameSets[i].count = 0;
                frameSets[i].addScaledBitmap(b1, (i+1)*BMP_SIZE, (i+1)*BMP_SIZE);
                frameSets[i].addScaledBitmap(b2, (i+1)*BMP_SIZE, (i+1)*BMP_SIZE);
                frameSets[i].count = 0;
            }
            for (DriftingPetal lb : snails) {
                // Owners are re-linked by phase, which must be a valid index into the six sets.
                lb.owner = frameSets[lb.phase];
            }
            framesReady = true;
        }
    }

    @Override
    public boolean undo() {
        // Undo removes the newest sprite without drawing it onto the draw canvas, so only its
        // dirty rect is repainted.
        int index = snails.size();
        if (index > 0) {
            DrawTool sb = snails.get(index-1);
            listener.addDirtyRect(sb.getDirtyRect());
            snails.remove(index-1);
            if (snails.size() == 0) {
                this.dirty = false;
                this.pending = false;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean step() {

        if (snails.size() == 0) {
            dirty = false;
            pending = false;
            return false;
        }

        // The index advances only when nothing is removed; a finished sprite is drawn onto the
        // draw canvas before it is removed.
        for (int i = 0; i < snails.size();) {
            DriftingPetal lb = snails.get(i);
            if (!lb.isComplete()) {
                lb.draw2(listener.drawCanvas);
                listener.addDirtyRect(lb.getDirtyRect());
                snails.remove(i);
                continue;
            }
            i++;
        }
        for (int i = 0; i < 6; i++) {
            BitmapBuffer frameSet = frameSets[i];
            // All six counters advance together and wrap at the frame count: with two frames they
            // go 0, 1, 0, 1.
            frameSet.count++;
            if (frameSet.count >= frameSet.bitmaps.length) frameSet.count = 0;
        }
        if (snails.size() == 0) {
            dirty = false;
            pending = false;
        }
        return true;
    }



    @Override
    public void drawContent(Canvas canvas) {
        // Two passes: every draw2 output is painted before any bitmap, so the bitmaps lie on top.
        for (DriftingPetal lb : snails) {
            if (lb.dirty) {
                lb.draw2(canvas);
            }
        }
        for (DriftingPetal lb : snails) {
            if (lb.dirty) {
                if (canvas != null && lb.owner != null) {
                    int dir = lb.direction;
                    // current animation frame, shifted by this snail's own offset
                    Bitmap[] frames = lb.owner.bitmaps;
                    // direction offsets the frame: count 1 with direction 1 over two frames shows
                    // frame 0, so sprites can alternate out of step.
                    Bitmap bmp = frames.length == 0 ? null : frames[(lb.owner.count + dir) % frames.length];
                    if (bmp != null){
                        // Sprites moving right or standing still are drawn untransformed and
                        // centred on position; those moving left use the sprite's own matrix.
                        if (lb.velocity.x >= 0)
                            canvas.drawBitmap(bmp,lb.position.x - lb.size/2.0F,lb.position.y-lb.size/2.0F,lb.paint);
                        else
                            canvas.drawBitmap(bmp,lb.matrix,lb.paint);
                    }
                }
                // Marked clean even when no bitmap was drawn, so the sprite waits for its next
                // change.
                lb.setDirty(false);
            }
        }
    }

    @Override
    public Rect getBounds(int index) {
        return snails.get(index).getDirtyRect();
    }

    @Override
    public int getHandleCount() {
        return snails.size();
    }

    public SnailBrush(Parcel in) {
        super(in);
        frameSets = new BitmapBuffer[6];
        // Frames are not stored in the parcel; framesReady false makes attachContext decode them
        // and re-link the owners.
        snails = in.createTypedArrayList(DriftingPetal.CREATOR);
        for (DriftingPetal lb : snails) {
            lb.random = this.random;
        }
        for (int i = 0; i < 6; i++) {
            frameSets[i] = new BitmapBuffer(SnailBrush.BMP_COUNT);
        }
        framesReady = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(snails);
    }

    @Override
    public boolean canDrawAt(int i) {
        return snails.get(i).dirty;
    }
    public static final Creator<SnailBrush> CREATOR = new Creator<SnailBrush>() {
        @Override
        public SnailBrush createFromParcel(Parcel in) {
            return new SnailBrush(in);
        }

        @Override
        public SnailBrush[] newArray(int size) {
            return new SnailBrush[size];
        }
    };

    /**
     * Side length of the smallest sprite; size n uses n × 35 px.
     */
    private final static int BMP_SIZE = 35;
    private final static float BRUSH_W_SM = 15;
    private final static float BRUSH_W_MD = BRUSH_W_SM * 2;
    private final static float BRUSH_W_LG = BRUSH_W_MD + 20;
    private final static float BRUSH_W_XL = BRUSH_W_LG + 20;
    private final static float BRUSH_W_HUGE = BRUSH_W_XL + 20;

    private final static int PETAL_AMT = 100;
    private final static int BMP_COUNT = 2;
}
