/*
 * Keeps a bounded list of bitmap stamps, each a square rect with the brush alpha at the moment it
 * was placed, and paints them onto a canvas. stamps, dirtyRects, alphas and the stamped array are
 * parallel by index. addStamp appends to all of them and evicts the oldest entry when the list is
 * full. moveStamp shifts one stamp and records the area it covered. drawContent and drawStampsAt
 * paint the flagged entries, then clear the flags and recorded areas. deactivate may commit the
 * stamps to the listener's drawCanvas, depending on mode2, then empties the lists and recycles the
 * bitmap. writeToParcel does not write the bitmap; attachContext decodes it from a non-zero
 * resourceId, or setBitmap supplies it.
 */
package app.drawing.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;

import com.jallelio.drawportal.R;

import java.util.ArrayList;
import java.util.Iterator;

public class StampBrush extends DrawTool2 {
    /**
     * Zero means no resource; attachContext decodes a bitmap only when this is non-zero.
     */
    public int resourceId;
    public Bitmap bitmap;
    public Rect bitmapBounds;
    /**
     * A shared buffer returned by stampBounds, overwritten by the next call.
     */
    public Rect cachedBounds;
    /**
     * Largest number of stamps, and the length of stamped.
     */
    public int capacity;
    /**
     * For each stamp, the area it covered before moves since the last draw, or null if it hasn't
     * moved.
     */
    public ArrayList<Rect> dirtyRects;
    /**
     * When a full list evicts its oldest stamp, 1 draws it into drawCanvas; in deactivate, 1 or 2
     * commit stamps and other values only mark them dirty.
     */
    public int mode2;
    public Paint paint2;
    /**
     * Multiplier from brush stroke width to a stamp's side length.
     */
    public float spacingFactor;
    public ArrayList<Rect> stamps;
    public Rect drawBounds;
    /**
     * Brush alpha recorded per stamp; draw paths reset paint2 from it, so later alpha changes
     * don't alter placed stamps.
     */
    public ArrayList<Integer> alphas;
    /**
     * Per-index flag meaning the stamp needs painting on the next draw; both draw methods clear
     * it.
     */
    public boolean[] stamped;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match StampBrush(Parcel); alphas go out as a count followed by the
        // values.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.resourceId);
        dest.writeInt(this.capacity);
        dest.writeTypedList(this.stamps);
        dest.writeTypedList(this.dirtyRects);
        dest.writeInt(this.alphas.size());
        Iterator<Integer> iterator = this.alphas.iterator();

        while(iterator.hasNext()) {
            Integer a = iterator.next();
            dest.writeInt(a.intValue());
        }

        dest.writeBooleanArray(this.stamped);
        dest.writeInt(this.mode2);
        dest.writeFloat(this.spacingFactor);
    }

    public StampBrush(Parcel in) {
        super(in);
        this.bitmapBounds = new Rect();
        this.cachedBounds = new Rect();
        this.drawBounds = new Rect();
        this.resourceId = in.readInt();
        this.capacity = in.readInt();
        this.stamps = in.createTypedArrayList(Rect.CREATOR);
        this.dirtyRects = in.createTypedArrayList(Rect.CREATOR);
        int acount = in.readInt();
        this.alphas = new ArrayList<>(10);

        for(int i = 0; i < acount; ++i) {
            this.alphas.add(Integer.valueOf(in.readInt()));
        }

        // readBooleanArray needs the array length to equal the written one; both are capacity.
        this.stamped = new boolean[this.capacity];
        in.readBooleanArray(this.stamped);
        this.mode2 = in.readInt();
        this.spacingFactor = in.readFloat();
        this.bitmap = null;
        this.initPaint();
    }

    public static final Parcelable.Creator<StampBrush> CREATOR = new Parcelable.Creator<StampBrush>() {
        @Override
        public StampBrush createFromParcel(Parcel in) {
            return new StampBrush(in);
        }

        @Override
        public StampBrush[] newArray(int size) {
            return new StampBrush[size];
        }
    };

    public StampBrush(BlurPaint brush, int resourceId, int capacity) {
        // Defaults: mode2 1 and a side of six times the stroke width.
        this(brush, resourceId, capacity, 1, 6.0F);
    }

    public StampBrush(BlurPaint brush, int resourceId, int capacity, int mode, float spacingFactor) {
        super(brush);
        this.bitmapBounds = new Rect();
        this.cachedBounds = new Rect();
        this.drawBounds = new Rect();
        this.mode2 = mode;
        this.capacity = capacity;
        this.spacingFactor = spacingFactor;
        this.resourceId = resourceId;
        this.bitmap = null;
        this.stamps = new ArrayList<>(capacity);
        this.dirtyRects = new ArrayList<>(capacity);
        this.alphas = new ArrayList<>(capacity);
        this.stamped = new boolean[capacity];
        this.initPaint();
    }

    public StampBrush(BlurPaint brush, Bitmap bitmap, int capacity) {
        this(brush, 0, capacity, 1, 6.0F);
        this.bitmap = bitmap;
        this.bitmapBounds.top = 0;
        this.bitmapBounds.left = 0;
        this.bitmapBounds.right = bitmap.getWidth() - 1;
        this.bitmapBounds.bottom = this.bitmap.getHeight() - 1;
    }

    @Override
    public int getToolSerial() {
        return 17;
    }

    @Override
    public void setAlpha2(int alpha) {
        this.brush.setAlpha(alpha);
        // The brush alpha is what addStamp records for future stamps; paint2 is also reset per
        // stamp from alphas when drawing.
        this.paint2.setAlpha(alpha);
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        if(this.resourceId != 0) {
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), this.resourceId);
            this.bitmapBounds.top = 0;
            this.bitmapBounds.left = 0;
            this.bitmapBounds.right = this.bitmap.getWidth() - 1;
            this.bitmapBounds.bottom = this.bitmap.getHeight() - 1;
        }

    }

    @Override
    public void onChange(int item, boolean value) {
        // There is no range check, so item must be below capacity.
        this.stamped[item] = value;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        this.showMessage(R.string.stamp_1);
    }

    /**
     * Works like drawContent but shifts each rect by the offset in drawBounds, leaving the stored
     * rects untouched.
     */
    public void drawStampsAt(Canvas canvas, int offsetX, int offsetY) {
        if(this.bitmap != null) {
            for(int i = 0; i < this.stamps.size(); ++i) {
                if(this.stamped[i]) {
                    this.paint2.setAlpha(this.alphas.get(i).intValue());
                    this.drawBounds.set(this.stamps.get(i));
                    this.drawBounds.offset(offsetX, offsetY);
                    canvas.drawBitmap(this.bitmap, this.bitmapBounds, this.drawBounds, this.paint2);
                }

                // Flags and recorded areas are cleared for every stamp, drawn or not.
                this.stamped[i] = false;
                this.dirtyRects.set(i, null);
            }
        }

    }

    public final void initPaint() {
        this.paint2 = new Paint();
        this.paint2.setAntiAlias(true);
        this.paint2.setAlpha(this.brush.getAlpha());
    }

    public void addStamp(PointF location) {
        if(this.bitmap != null) {
            // When full, commit the oldest stamp to the canvas and drop it
            if(this.pending && this.stamps.size() == this.capacity) {
                Rect evict = this.stamps.get(0);
                // The dirty area is read before removal because it combines index 0's rect with
                // its recorded old position.
                Rect evictDirty = this.getBounds(0);
                // With a mode2 other than 1 the evicted stamp is not drawn here; only its area is
                // marked dirty.
                if(this.mode2 == 1) {
                    this.paint2.setAlpha(this.alphas.get(0).intValue());
                    this.listener.drawCanvas.drawBitmap(this.bitmap, this.bitmapBounds, evict, this.paint2);
                    if(this.stamped[0]) {
                        this.listener.addDirtyRect(evictDirty);
                    }
                } else {
                    this.listener.addDirtyRect(evictDirty);
                }

                this.stamps.remove(0);
                this.dirtyRects.remove(0);
                this.alphas.remove(0);
                // Shifts the flags down by one; the stale last slot is overwritten when the new
                // stamp is flagged below.
                System.arraycopy(this.stamped, 1, this.stamped, 0, this.capacity - 1);
            }

            // Example: width 4 and factor 6 give side 24, so a stamp at (100,50) becomes
            // (88,38)-(112,62); size / 2 is integer division, so an odd side sits half a pixel off
            // centre.
            int size = (int)(this.brush.getStrokeWidth() * this.spacingFactor);
            Rect bounds = new Rect();
            bounds.left = (int)(location.x - (float)(size / 2));
            bounds.top = (int)(location.y - (float)(size / 2));
            bounds.right = bounds.left + size;
            bounds.bottom = bounds.top + size;
            this.stamps.add(bounds);
            this.dirtyRects.add(null);
            this.alphas.add(Integer.valueOf(this.brush.getAlpha()));
            this.pending = true;
            this.stamped[this.stamps.size() - 1] = true;
        }
    }

    public void moveStamp(int which, int deltaX, int deltaY) {
        if(deltaX != 0 || deltaY != 0) {
            // A zero move returns before the index check, so a bad index with no movement raises
            // no error.
            if(which < 0 || which >= this.stamps.size()) {
                throw new IllegalArgumentException("SimpleStamp - Translate - element index OOB");
            }

            this.onChange(which, true);
            Rect dRect = this.dirtyRects.get(which);
            Rect sRect = this.stamps.get(which);
            // Taking the union keeps every position since the last draw: (0,0,10,10) moved by
            // (5,0) records (0,0,10,10), and stampBounds then reports (0,0,15,10).
            if(dRect != null) {
                dRect.union(sRect);
            } else {
                this.dirtyRects.set(which, new Rect(sRect));
            }

            sRect.offset(deltaX, deltaY);
        }

    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapBounds.top = 0;
        this.bitmapBounds.left = 0;
        this.bitmapBounds.right = bitmap.getWidth() - 1;
        this.bitmapBounds.bottom = this.bitmap.getHeight() - 1;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if(this.bitmap != null) {
            // Every stamp's alpha is applied to paint2, but only flagged stamps are drawn.
            for(int i = 0; i < this.stamps.size(); ++i) {
                this.paint2.setAlpha(this.alphas.get(i).intValue());
                if(this.stamped[i]) {
                    canvas.drawBitmap(this.bitmap, this.bitmapBounds, this.stamps.get(i), this.paint2);
                }

                this.stamped[i] = false;
                this.dirtyRects.set(i, null);
            }
        }

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if(!this.active) {
            return false;
        } else {
            // Only ACTION_DOWN places a stamp, using the first pointer's screen position; true is
            // returned only when the point lies inside the canvas and a stamp was added.
            if(event.getActionMasked() == 0) {
                this.cursorX = event.getX();
                this.cursorY = event.getY();
                PointF p = this.listener.screenToWorld(this.cursorX, this.cursorY);
                if(this.listener.containsPoint(p)) {
                    this.addStamp(p);
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void init() {
        this.brush.setStrokeCap(Paint.Cap.ROUND);
        this.brush.setStyle(Paint.Style.STROKE);
        this.brush.setStrokeJoin(Paint.Join.ROUND);
        this.brush.setAntiAlias(true);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Modes 1 and 2 draw each stamp into drawCanvas at its own alpha and mark it dirty only if
        // it is flagged; other modes just mark every stamp's area dirty.
        if(this.pending && this.bitmap != null) {
            int index = 0;

            Rect r;
            for(Iterator<Rect> iterator = this.stamps.iterator(); iterator.hasNext(); ++index) {
                r = iterator.next();
                Rect dirty = this.getBounds(index);
                if(this.mode2 != 1 && this.mode2 != 2) {
                    this.listener.addDirtyRect(dirty);
                } else {
                    this.paint2.setAlpha(this.alphas.get(index).intValue());
                    this.listener.drawCanvas.drawBitmap(this.bitmap, this.bitmapBounds, r, this.paint2);
                    if(this.stamped[index]) {
                        this.listener.addDirtyRect(dirty);
                    }
                }
            }
        }

        // The lists are emptied even when nothing was pending; the stamped array is left as it is.
        this.stamps.clear();
        this.dirtyRects.clear();
        this.alphas.clear();
        this.pending = false;
        if(this.bitmap != null) {
            // After this a resource-based brush gets a new bitmap from attachContext, while one
            // built from a Bitmap stays without one until setBitmap.
            this.bitmap.recycle();
        }

        this.bitmap = null;
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
        this.stamps.clear();
        this.dirtyRects.clear();
        this.alphas.clear();
        if(this.bitmap != null) {
            this.bitmap.recycle();
        }

        this.bitmap = null;
    }

    @Override
    public boolean undo() {
        if(this.pending && this.stamps.size() > 0) {
            // The area is marked dirty before removal so the repaint also covers any earlier
            // positions of the removed stamp.
            this.listener.addDirtyRect(this.stampBounds(this.stamps.size() - 1));
            this.stamps.remove(this.stamps.size() - 1);
            this.dirtyRects.remove(this.dirtyRects.size() - 1);
            this.alphas.remove(this.alphas.size() - 1);
            if(this.stamps.size() == 0) {
                this.pending = false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public Rect getBounds(int which) {
        return stampBounds(which);
    }

    // the stamp's own rectangle; a subclass's getBounds may number its parts otherwise
    public final Rect stampBounds(int which) {
        // After a move this returns the shared cachedBounds; otherwise it returns the stored rect
        // itself, so callers must not modify the result.
        if(this.dirtyRects.get(which) != null) {
            this.cachedBounds.set(this.stamps.get(which));
            this.cachedBounds.union(this.dirtyRects.get(which));
            return this.cachedBounds;
        } else {
            return this.stamps.get(which);
        }
    }

    @Override
    public int getHandleCount() {
        return this.stamps.size();
    }

    @Override
    public boolean canDrawAt(int which) {
        // Individual stamps are drawable only while stamps are pending.
        return this.pending?this.stamped[which]:false;
    }
}
