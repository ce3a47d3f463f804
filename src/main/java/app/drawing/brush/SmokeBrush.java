/*
 * Spawns drifting ribbons the way CloudsBrush does, and has each ribbon shed smoke particles that
 * fall until they leave the buffer. Ribbons sit in items, and a snapshot of the trail paint for
 * each ribbon sits at the same index in trailPaints. Particles are two-point PathStrokes. Each one
 * is pre-rendered into a CacheTile stored in bitmaps, at the same index as the particle, and
 * linked through the particle's flags field. step moves the particles down, emits new ones from
 * live ribbons every fourth frame, and drops ribbons that report they are not complete. Handle
 * indices cover ribbons first and then particles.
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
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import java.util.ArrayList;
import java.util.Iterator;

public class SmokeBrush extends ItemListTool
{
    public static final Parcelable.Creator<SmokeBrush> CREATOR = new Parcelable.Creator<SmokeBrush>()
    {
        public SmokeBrush createFromParcel(Parcel param1Parcel) {
            return new SmokeBrush(param1Parcel);
        }

        public SmokeBrush[] newArray(int param1Int) {
            return new SmokeBrush[param1Int];
        }
    };
    /**
     * Holds one cached tile per particle, appended alongside particles and removed at the same
     * index.
     */
    public ArrayList<CacheTile> bitmaps = new ArrayList(50);
    /**
     * Counts steps that had work to do; new particles are emitted when it is a multiple of four.
     */
    public int frameCount = 0;
    /**
     * A single canvas, re-targeted at each new particle bitmap in turn.
     */
    public Canvas bitmapCanvas = new Canvas();
    public ArrayList<PathStroke> particles;
    /**
     * Holds the current trail style at one fifth of the brush width. onTouch snapshots it into
     * trailPaints for each new ribbon.
     */
    public BlurPaint trailPaint;
    public ArrayList<BlurPaint> trailPaints;

    public SmokeBrush(BlurPaint paramBlurPaint) {
        super(paramBlurPaint, 10);
        this.trailPaints = new ArrayList(20);

        this.trailPaint = new BlurPaint(this.brush);
        this.trailPaint.setStyle(Paint.Style.STROKE);
        this.trailPaint.setStrokeWidth(paramBlurPaint.getStrokeWidth() / 5.0F);

        particles = new ArrayList(50);
    }

    public SmokeBrush(Parcel paramParcel) {
        super(paramParcel);
        // Reads in the order the data was written: ribbons after the superclass data, then
        // particles, trailPaint and trailPaints.
        items = (ArrayList) paramParcel.createTypedArrayList(Ribbon.CREATOR);
        particles = paramParcel.createTypedArrayList(PathStroke.CREATOR);
        this.trailPaint = ((BlurPaint) paramParcel.readParcelable(BlurPaint.class.getClassLoader()));
        this.trailPaints = paramParcel.createTypedArrayList(BlurPaint.CREATOR);
        applyRandom();
        // Cached bitmaps are rebuilt by rendering each restored particle again, which refills
        // bitmaps in particle order and sets each particle's flags.
        for (PathStroke part: particles ) {
            renderItem(part);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void setAlpha2(int paramInt) {
        this.brush.setAlpha(paramInt);
        this.trailPaint.setAlpha(paramInt);
    }

    public void setSizePercent(int param1Int)
    {
        super.setSizePercent(param1Int);
        trailPaint.applyBlurFrom(brush);
    }

    public void setColor2(int paramInt) {
        this.brush.setColor(paramInt);
        this.trailPaint.setColor(paramInt);
    }

    // indices past the ribbons address the smoke particles
    public void onChange(int index, boolean dirty) {
        // With 3 ribbons, index 5 addresses particles[2]. Clearing a particle's dirty flag also
        // drops its clipRect.
        if (index >= this.items.size()) {
            PathStroke particle = this.particles.get(index - this.items.size());
            if (!dirty) {
                particle.clipRect = null;
            }
            particle.dirty = dirty;
        } else {
            this.items.get(index).setDirty(dirty);
        }
    }

    public void setStrokeWidth2(float paramFloat) {
        // The brush keeps the full width and only the trail paint takes a fifth, so 20 gives
        // trails of 4. Paints already stored in trailPaints are separate objects and keep their
        // old width.
        this.brush.setStrokeWidth(paramFloat);
        releaseAll();
        this.trailPaint.setStrokeWidth(paramFloat / 5.0F);
    }

    public void applyRandom() {
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext()) {
            ((DrawTool) localIterator.next()).setRandom(this.random);
        }
        
        localIterator = this.particles.iterator();
        while (localIterator.hasNext()) {
            ((PathStroke) localIterator.next()).random = this.random;
        }
    }

    public final void renderItem(PathStroke stroke) {
        Rect bounds = stroke.bounds;
        // The bitmap is exactly the size of the stroke's bounds, so the bounds need a positive
        // width and height for createBitmap. Drawing at -left, -top moves the bounds' corner to
        // the bitmap origin.
        Bitmap bits = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bits);
        stroke.drawAt(bitmapCanvas, -bounds.left, -bounds.top);
        CacheTile cacheItem = new CacheTile(bounds, bits , true);
        bitmaps.add(cacheItem);
        stroke.flags = cacheItem;
    }

    public void drawContent(Canvas paramCanvas) {
        Iterator<PathStroke> localIterator = this.particles.iterator();
        while (localIterator.hasNext()) {
            PathStroke item = localIterator.next();
            if (item.dirty) {
                CacheTile bitmap = item.flags;
                // A dirty particle is blitted from its cached bitmap at the tile's bounds, which
                // step offsets as the particle falls, instead of redrawing its path. The
                // superclass then draws its own content over the particles.
                paramCanvas.drawBitmap(bitmap.bitmap, bitmap.bounds.left, bitmap.bounds.top, null);
                item.setDirty(false);
            }
        }
        super.drawContent(paramCanvas);
    }

    public boolean onTouch(MotionEvent event) {
        if (this.active) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                cursorX = event.getX();
                cursorY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                PointF p = listener.screenToWorld(cursorX, cursorY);
                if (listener.containsPoint(p)) {
                    float dx = event.getX() - cursorX;
                    brush.randomizeColor();
                    // The trail paint takes the new ribbon's colour before it is snapshotted, so
                    // each ribbon's smoke keeps that colour even after later taps recolour
                    // trailPaint.
                    trailPaint.setColor(brush.getColor());
                    Ribbon r = new Ribbon(brush, p, (int)brush.getStrokeWidth() * 3 + 5, (int) (dx /100.0F), random, listener.bufferSize.x, listener.bufferSize.y);
                    // Added together with the ribbon, so trailPaints[i] always belongs to
                    // items[i].
                    trailPaints.add(new BlurPaint(trailPaint));
                    items.add(r);
                    dirty = true;
                    pending = true;
                    return true;
                }
            }
        }
        return false;
    }

    public void init() {
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.FILL);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    public void clearHistory() {
        // After the superclass call, the particles are only reported dirty and have their bitmaps
        // recycled; nothing here draws them onto the draw canvas.
        super.clearHistory();
        Iterator<PathStroke> localIterator = this.particles.iterator();
        while (localIterator.hasNext()) {
            PathStroke item = localIterator.next();
            listener.addDirtyRect(item.getDirtyRect());
            Bitmap localBitmap = item.flags.bitmap;
            if (localBitmap != null) {
                localBitmap.recycle();
            }
        }
        this.bitmaps.clear();
        this.particles.clear();
        this.trailPaints.clear();
    }

    public boolean step() {
        // The method stops only when there are neither ribbons nor particles, so particles keep
        // falling after the last ribbon is gone.
        if ((this.items.size() == 0) && (this.particles.size() == 0)) {
            this.dirty = false;
            this.pending = false;
            return false;
        }
        int i = 0;
        // particles drift down and are dropped once they leave the buffer
        while (i < this.particles.size()) {
            PathStroke item = this.particles.get(i);
            // A particle leaves once its end point passes the buffer's bottom edge. Its bitmap is
            // recycled and the tile at the same index is dropped, which keeps bitmaps parallel to
            // particles.
            if (item.getEndPoint().y > this.listener.bufferSize.y) {
                this.listener.addDirtyRect(item.getDirtyRect());
                this.particles.remove(i);
                Bitmap bits = item.flags.bitmap;
                if (bits != null) {
                    bits.recycle();
                }
                this.bitmaps.remove(i);
            } else {
                // The width is truncated first, so a trail width of 4.8 moves the particle and its
                // tile 16 pixels per step.
                int offset = (int) item.brush.getStrokeWidth() * 4;
                item.translate(0, offset);
                (this.bitmaps.get(i)).bounds.offset(0, offset);
                i++;
            }
        }
        i = 0;
        float lastSmokeX;
        while (i < this.items.size()) {
            DrawTool ribbon = this.items.get(i);
            // A ribbon that reports it is not complete is dropped with its trail paint at the same
            // index. Particles it already emitted stay and keep falling.
            if (!ribbon.isComplete()) {
                this.listener.addDirtyRect(ribbon.getDirtyRect());
                this.items.remove(i);
                this.trailPaints.remove(i);
            } else {
                // every fourth frame each ribbon emits a new smoke particle
                if ((this.frameCount % 4) == 0) {
                    Rect rect = ribbon.getDirtyRect();

                    if (this.particles.size() > 0) {
                        // lastSmokeX is the newest particle's x, or -100 when there is none, and
                        // is used to keep consecutive particles apart.
                        lastSmokeX = (this.particles.get(this.particles.size() - 1)).getEndPoint().x;
                    } else {
                        lastSmokeX = -100.0F;
                    }
                    float f1 = rect.centerX();
                    float randomX = f1 + randomInRange(0.7f, -0.35f) * rect.width();
                    // The x position is redrawn until it lies at least a fifth of the ribbon's
                    // width from the last particle. For a 50-pixel-wide ribbon, the gap must be 10
                    // pixels or more.
                    while (Math.abs(randomX - lastSmokeX) < rect.width() * 0.2F) {
                        f1 = rect.centerX();
                        randomX = f1 + randomInRange(0.7f, -0.35f) * rect.width();
                    }
                    BlurPaint trailPaint = this.trailPaints.get(i);
                    float f2 = rect.centerY();
                    // Particles start three quarters of the ribbon's height below its centre.
                    float startY = f2 + rect.height() * 0.75F;
                    PathStroke smokePoint = new PathStroke(trailPaint, randomX, startY);
                    float f3 = (smokePoint.getEndPoint()).x;
                    float f4 = (smokePoint.getEndPoint()).y;
                    float f5 = this.trailPaints.get(i).getStrokeWidth();
                    float randomY2 = randomInRange(1, 0.4f);
                    float f6 = f5 * randomY2 * 10.0F;
                    // The second point sits straight below the first, trail width ×
                    // randomInRange(1, 0.4) × 10 further down, so each particle is a short
                    // vertical streak.
                    smokePoint.addPoint(f3, f4 + f6);
                    this.particles.add(smokePoint);
                    // This is rendered after the particle is appended, so its tile lands at the
                    // matching index in bitmaps.
                    renderItem(smokePoint);
                }
                i++;
            }
        }
        this.frameCount++;
        if ((this.items.size() == 0) && (this.particles.size() == 0)) {
            this.dirty = false;
            this.pending = false;
        }
        return true;
    }

    public boolean undo() {
        boolean bool;
        int i = this.items.size();
        if (i > 0) {
            DrawTool ribbon = this.items.get(i - 1);
            this.listener.addDirtyRect(ribbon.getDirtyRect());
            this.items.remove(i - 1);
            // Only the newest ribbon and its trail paint are removed; particles it emitted keep
            // falling. The flags drop only once no particles remain either.
            this.trailPaints.remove(i - 1);
           if ((this.items.size() == 0) && (this.particles.size() == 0)) {
                this.pending = false;
                this.dirty = false;
            }
            bool = true;
        }
        else {
            bool = false;
        }
        return bool;
    }

    public Rect getBounds(int i) {
        Rect bounds;
        if (i >= this.items.size()) {
            // Uses the same ribbons-then-particles index scheme as onChange.
            bounds = particles.get(i - items.size()).getDirtyRect();
        }
        else {
            bounds = this.items.get(i).getDirtyRect();
        }
        return bounds;
    }
    public int getHandleCount() {
        return this.items.size() + particles.size();
    }

    public boolean canDrawAt(int i) {

        boolean draw;
        if (i >= items.size()) {
            draw = particles.get(i - items.size()).dirty;
        }
        else {
            draw = items.get(i).dirty;
        }
        return draw;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // The parcel constructor reads ribbons right after the superclass data, then these three
        // in exactly this order.
        dest.writeTypedList(particles);
        dest.writeParcelable(trailPaint, flags);
        dest.writeTypedList(trailPaints);

    }

    public int getToolSerial() {
        return 26;
    }

}
