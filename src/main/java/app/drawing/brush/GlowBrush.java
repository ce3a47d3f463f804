/*
 * Draws a glowing disc at a tapped point and animates short rays that flare out around it. A touch
 * down inside the canvas removes any previous glow, picks a random colour and sets the centre.
 * updateGlow then derives the radius and bounds, and updateShader fills the disc with a radial
 * gradient. Each step fades the existing rays. On every other tick, while fewer than ten rays
 * exist, it adds one in a free 20-degree slot, recording the slot in usedAngles alongside the ray.
 * getBounds, canDrawAt and getHandleCount use the same offset-by-one indexing as onChange.
 * clearHistory paints the glow into the listener's draw canvas.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import com.jallelio.drawportal.CanvasView;

import java.util.ArrayList;
import java.util.Iterator;

public class GlowBrush extends ItemBrush
{
    public static final Parcelable.Creator<GlowBrush> CREATOR = new Parcelable.Creator<GlowBrush>()
    {
        public GlowBrush createFromParcel(Parcel paramParcel) {
            return new GlowBrush(paramParcel);
        }

        public GlowBrush[] newArray(int paramInt) {
            return new GlowBrush[paramInt];
        }
    };
    /**
     * This is null while no glow is placed, and the methods that read it check for that first.
     */
    public PointF center;
    /**
     * Holds the glow's previous bounds after a resize, so getBounds(0) can cover both the old and
     * the new area. drawContent and onChange(0, false) clear it.
     */
    public Rect dirtyRect4;
    /**
     * True while the disc needs painting; drawContent resets it after one paint.
     */
    public boolean glowing;
    /**
     * A white stroke paint whose blur makes the halo drawn beneath the disc.
     */
    public BlurPaint glowPaint;
    /**
     * Paint for the rays: a lightened brush colour at alpha 20, built from glowPaint.
     */
    public BlurPaint haloPaint;
    public float radius;
    public Rect tempRect;
    /**
     * Counts steps while a glow exists; rays are only added on even ticks.
     */
    public int tick;
    /**
     * Holds the angle slot (0 to 17) of each ray, in the same order as items.
     */
    public ArrayList<Integer> usedAngles;

    public GlowBrush(BlurPaint paint) {
        super(paint, 10);
        this.tempRect = new Rect();
        this.usedAngles = new ArrayList(10);
        // glowPaint copies the brush and haloPaint copies glowPaint, so the halo inherits the
        // white STROKE setup before its own alpha and colour are applied.
        this.glowPaint = new BlurPaint(this.brush);
        this.glowPaint.setStyle(Paint.Style.STROKE);
        this.glowPaint.setColor(Color.WHITE);
        this.haloPaint = new BlurPaint(this.glowPaint);
        this.haloPaint.setAlpha(20);
        // These overrides write to both paints, so they must run after the paints exist. Because
        // center is still null, neither one builds a shader or glow yet.
        setStrokeWidth2(paint.getStrokeWidth());
        setColor2(this.brush.getColor());
    }

    public GlowBrush(Parcel paramParcel) {
        super(paramParcel);
        this.tempRect = new Rect();
        this.usedAngles = new ArrayList(10);
        // Fields are read in exactly the order writeToParcel writes them after the superclass
        // data.
        this.items = (ArrayList) paramParcel.createTypedArrayList(PathStroke.CREATOR);
        this.center = ((PointF) paramParcel.readParcelable(PointF.class.getClassLoader()));
        this.radius = paramParcel.readFloat();
        this.glowing = (paramParcel.readByte() != 0);
        this.glowPaint = ((BlurPaint) paramParcel.readParcelable(BlurPaint.class.getClassLoader()));
        this.haloPaint = ((BlurPaint) paramParcel.readParcelable(BlurPaint.class.getClassLoader()));
        paramParcel.readList(this.usedAngles, Integer.class.getClassLoader());
        this.dirtyRect4 = ((Rect) paramParcel.readParcelable(Rect.class.getClassLoader()));
        applyRandom();
        // The shader is not part of the parcel, so it is rebuilt from the restored center and
        // radius.
        if (this.center != null) {
            updateShader();
        }
    }

    public int describeContents() {
        return 0;
    }

    public void setAlpha2(int paramInt) {
        this.brush.setAlpha(paramInt);
        this.glowPaint.setAlpha(paramInt);
    }

    public void setColor2(int paramInt) {
        this.brush.setColor(paramInt);
        this.haloPaint.setColor(CanvasView.lightenColor(paramInt, 40.0F));
        if (this.center != null) {
            updateShader();
        }
    }

    public void setStrokeWidth2(float paramFloat) {
        // A width of 20 passes 4 to the base tool, keeps glowPaint at 20 and gives the rays a
        // width of 4.
        paramFloat /= 5.0F;
        super.setStrokeWidth2(paramFloat);
        this.glowPaint.setStrokeWidth(paramFloat * 5.0F);
        this.haloPaint.setStrokeWidth(paramFloat);
        setSizePercent(this.brush.slot);
    }

    public void setSizePercent(int paramInt)
    {
        super.setSizePercent(paramInt);
        // The glow blur is the brush's own blur (zero when off) plus twice the stroke width. For
        // example, a blur of 3 and a width of 4 give 11.
        float f = this.brush.blurOn ? this.brush.blurRadius : 0.0F;
        glowPaint.setBlurRadius(f + (brush.getStrokeWidth() * 2.0F));
        this.haloPaint.applyBlurFrom(this.brush);
        if (this.center != null) {
            // The old bounds are saved before updateGlow recomputes them, so the area the glow
            // covered at its previous size gets repainted too.
            this.dirtyRect4 = new Rect(this.bounds);
            updateGlow();
        }
    }

    public final void updateGlow() {
        // The width is truncated before multiplying, so a width of 4.6 gives a radius of 40.
        this.radius = ((int) this.brush.getStrokeWidth() * 10);
        // The bounds extend from the centre by the radius plus the glow's blur extent plus a
        // 3-pixel margin, so the blurred edge stays inside the repainted area.
        DrawTool.fillRectAround(this.bounds, this.center, (int) this.radius + (int) this.glowPaint.getBlurExtent() + 3);
        updateShader();
        this.glowing = true;
    }

    public final void updateShader() {
        float f1 = this.center.x;
        float f2 = this.center.y;
        float f3 = this.radius;
        // The gradient reaches the plain brush colour only at 1.5 times the radius. The disc of
        // radius r therefore shows just the inner two thirds of the ramp, from a strongly
        // lightened centre. Callers must set center first.
        float f4 = 1.5F * f3;
        int j = CanvasView.lightenColor(this.brush.getColor(), 200.0F);
        int k = this.brush.getColor();
        RadialGradient localRadialGradient = new RadialGradient(f1, f2, f4, j, k, Shader.TileMode.CLAMP);
        this.brush.setShader(localRadialGradient);
    }

    public void drawContent(Canvas paramCanvas) {
        super.drawContent(paramCanvas);
        if (this.glowing) {
            // The blurred white ring goes down first and the gradient disc is painted over it, so
            // the disc covers the ring's inner part.
            paramCanvas.drawCircle(this.center.x, this.center.y, this.radius, this.glowPaint);
            paramCanvas.drawCircle(this.center.x, this.center.y, this.radius, this.brush);
            // Clearing both fields here means the disc is repainted only when something sets
            // glowing again.
            this.glowing = false;
            this.dirtyRect4 = null;
        }
    }

    // index 0 is the glow itself, the rays follow
    public void onChange(int index, boolean dirty) {
        if (index > 0) {
            (this.items.get(index - 1)).setDirty(dirty);
        } else {
            this.glowing = dirty;
            if (!dirty) {
                this.dirtyRect4 = null;
            }
        }
    }

    public boolean onTouch(MotionEvent event) {
        boolean b = false;

        if (this.active) {

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                this.cursorX = event.getX();
                this.cursorY = event.getY();

                PointF p = this.listener.screenToWorld(this.cursorX, this.cursorY);
                if (this.listener.containsPoint(p)) {
                    this.brush.randomizeColor();
                    setColor2(this.brush.getColor());
                    // Any previous glow and its rays are removed first, so at most one glow exists
                    // at a time. undo returns false harmlessly when there is none.
                    undo();
                    this.center = new PointF(p.x, p.y);
                    // center must be assigned before this, because updateGlow and updateShader
                    // both read it.
                    updateGlow();
                    this.dirty = true;
                    this.pending = true;
                    this.glowing = true;
                    b = true;
                }
            }
        }
        // Only ACTION_DOWN is handled; moves and lifts return false.
        return b;
    }

    public void init() {
        this.brush.setStrokeCap(Paint.Cap.ROUND);
        this.brush.setStyle(Paint.Style.FILL);
        this.brush.setStrokeJoin(Paint.Join.ROUND);
        this.brush.setAntiAlias(true);
    }

    public void deactivate() {
        super.deactivate();
        this.dirty = false;
    }

    public void clearHistory() {
        // The base call draws every ray onto the draw canvas and empties items. The glow is then
        // painted there in the same order as drawContent, so it stays in the picture after the
        // tool lets go of it.
        super.clearHistory();
        if (this.center != null) {
            Canvas drawCanvas = this.listener.drawCanvas;
            drawCanvas.drawCircle(this.center.x, this.center.y, this.radius, this.glowPaint);
            drawCanvas.drawCircle(this.center.x, this.center.y, this.radius, this.brush);
            if (this.glowing) {
                this.listener.addDirtyRect(getBounds(0));
            }
            this.center = null;
            // usedAngles is emptied here only when a glow existed; items were already cleared by
            // the base call.
            this.usedAngles.clear();
        }
    }

    public boolean step() {
        boolean b = false;

        if (this.center != null) {

            int i = 0;
            while (i < this.items.size()) {
                DrawTool stroke = this.items.get(i);
                BlurPaint blurPaint = stroke.brush;
                int newAlpha = blurPaint.getAlpha();
                // A faded ray is removed together with the angle slot at the same index. i is not
                // advanced because the next entry shifts down into this position.
                if (newAlpha < 20) {
                    this.listener.addDirtyRect(stroke.getDirtyRect());
                    this.items.remove(i);
                    this.usedAngles.remove(i);
                } else {
                    // A ray starting at alpha 20 climbs while its alpha is a multiple of 20: 40,
                    // 60 … 200. At 200 it jumps to 179, which is not a multiple of 20, so from
                    // then on it falls by 21 each step: 158, 137 … 32, 11. At that point it is
                    // removed.
                    if (newAlpha >= 200) {
                        newAlpha = 179;
                    } else if (newAlpha % 20 == 0) {
                        newAlpha += 20;
                    } else {
                        newAlpha += -21;
                    }
                    blurPaint.setAlpha(newAlpha);
                    stroke.setDirty(true);
                    i++;
                }
            }
            b = true;
            if ((this.items.size() < 10) && (this.tick % 2 == 0)) {
                int rand = this.random.nextInt(18);

                // pick an angle slot that is neither next to the last one nor already used
                boolean retry;
                do {
                    // The neighbour test does not wrap around, so slots 0 and 17 count as apart.
                    // Each rejection draws a fresh random slot and tests it again.
                    if ((this.usedAngles.size() > 0)
                            && (rand >= this.usedAngles.get(this.usedAngles.size() - 1) - 1)
                            && (rand <= this.usedAngles.get(this.usedAngles.size() - 1) + 1)) {
                        retry = true;
                    } else {
                        retry = false;
                        Iterator localIterator = this.usedAngles.iterator();
                        while (localIterator.hasNext()) {
                            if (rand == ((Integer) localIterator.next()).intValue()) {
                                retry = true;
                                break;
                            }
                        }
                    }
                    if (retry) {
                        rand = this.random.nextInt(18);
                    }
                } while (retry);
                this.usedAngles.add(rand);


                // A ray runs outward along slot × 20 degrees (slot 9 is 180°, pointing left). It
                // starts at radius × randomInRange(0.5, 1.5) from the centre and ends at radius ×
                // randomInRange(3, 3).
                float f2 = this.radius * randomInRange(0.5f, 1.5f);
                float f3 = this.radius * randomInRange(3,3);
                BlurPaint localBlurPaint = this.haloPaint;
                float f4 = this.center.x + f2 * (float) Math.cos(Math.toRadians(20.0F * rand));
                float f5 = this.center.y + f2 * (float) Math.sin(Math.toRadians(20.0F * rand));
                PathStroke localPathStroke = new PathStroke(localBlurPaint, f4, f5);
                float f6 = this.center.x + f3 * (float) Math.cos(Math.toRadians(20.0F * rand));
                float f7 = this.center.y + f3 * (float) Math.sin(Math.toRadians(20.0F * rand));
                localPathStroke.addPoint(f6, f7);
                this.items.add(localPathStroke);
            }
            // The tick only advances while a glow exists, which sets the pace for adding new rays.
            this.tick = (1 + this.tick);
        }
        return b;
    }

    public boolean undo() {
        if (this.center != null) {
            // Every area the glow and its rays covered is reported before clearing, so the
            // listener repaints without them. The method returns true only when a glow was
            // present.
            this.listener.addDirtyRect(getBounds(0));
            this.center = null;
            Iterator localIterator = this.items.iterator();
            while (localIterator.hasNext()) {
                DrawTool iStroke = (DrawTool) localIterator.next();
                this.listener.addDirtyRect(iStroke.getDirtyRect());
            }
            this.items.clear();
            this.usedAngles.clear();
            this.pending = false;
            this.dirty = false;
            return true;
        }
        return false;
    }

    public Rect getBounds(int index) {
        if (index > 0) {
            return this.items.get(index - 1).getDirtyRect();
        }
        if (this.dirtyRect4 != null) {
            // The union is built in the shared tempRect, so the returned rect is overwritten by
            // the next call.
            this.tempRect.set(this.bounds);
            this.tempRect.union(this.dirtyRect4);
            return this.tempRect;
        }
        return this.bounds;
    }

    public int getHandleCount() {
        return 1 + this.items.size();
    }

    public boolean canDrawAt(int paramInt) {
        if (paramInt > 0) {
            return this.items.get(paramInt - 1).dirty;
        }
        boolean bool = this.glowing;
        return bool;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        super.writeToParcel(paramParcel, paramInt);
        // After the base fields and items, this order must match the parcel constructor: center,
        // radius, glowing, both paints, usedAngles and dirtyRect4.
        paramParcel.writeParcelable(this.center, paramInt);
        paramParcel.writeFloat(this.radius);
        paramParcel.writeByte((byte) (this.glowing ? 1 : 0));
        paramParcel.writeParcelable(this.glowPaint, paramInt);
        paramParcel.writeParcelable(this.haloPaint, paramInt);
        paramParcel.writeList(this.usedAngles);
        paramParcel.writeParcelable(this.dirtyRect4, paramInt);
    }

    public int getToolSerial() {
        return 28;
    }
}
