/*
 * Lets the user plant branching shapes by tapping inside the viewport, and draws a dial overlay
 * with two colour swatches. It keeps two paints: brush, inherited from ItemBrush, which the shadow
 * swatch copies, and ringPaint, which the highlight swatch copies. Both are passed to each planted
 * BranchBrush. The toggled flag picks which paint the next colour or random-colour change goes to,
 * and it flips after each change. setListener must run before the swatches can be drawn, because
 * it builds the dial, the swatch rectangles and outlinePaint. onTouch also uses the listener for
 * coordinate mapping.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.ViewPortal;

import com.jallelio.drawportal.R;
import java.util.ArrayList;

public class Blossom extends ItemBrush {

    /**
     * When true, the next setColor2 or setEnabled call changes ringPaint; when false, it changes
     * brush. It starts true and is stored in the Parcel.
     */
    public boolean toggled;
    /**
     * Copied from brush in the constructor, so it starts with the same settings; afterwards it has
     * its own colour and random-colour flag, and it is parcelled.
     */
    public BlurPaint ringPaint;
    /**
     * highlightPaint and shadowPaint are opaque, unblurred fill copies; they are replaced whenever
     * ringPaint or brush changes, so the overlay shows the current colours.
     */
    public BlurPaint  highlightPaint;
    public BlurPaint  shadowPaint;
    /**
     * Stays null until setListener runs; drawOverlay only uses it after checking outerRect, which
     * is set in the same call.
     */
    public BlurPaint  outlinePaint;

    public RoundRectShape dial;
    /**
     * Swatch ovals placed inside dial.bounds and scaled by the viewport zoom; both stay null until
     * setListener runs.
     */
    public RectF outerRect, innerRect;


    public Blossom(BlurPaint paint) {
        super(paint, 10);

        toggled = true;
        // Goes through the override below, so the stored width becomes 8 + width/2; a paint width
        // of 20 gives 18.
        setStrokeWidth2(paint.getStrokeWidth());
        ringPaint = new BlurPaint(brush);
    }

    @Override
    public void setColor2(int color) {
        // Alternates targets: the first call after construction sets ringPaint and the next sets
        // brush. The message shown matches the new toggled state, the same pair setActive uses.
        if(toggled){
            ringPaint.setColor(color);
            toggled = false;
            // The swatch paint is rebuilt from the paint that just changed, so the overlay shows
            // the new colour.
            buildHighlight();
            showMessage(R.string.mush_2);
        }else {
            brush.setColor(color);
            toggled = true;
            buildShadow();
            showMessage(R.string.mush_1);
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Set on every call, active or not; only deactivate clears it.
        locked = true;
        if(active){
            if(toggled)
                showMessage(R.string.mush_1);
            else
                showMessage(R.string.mush_2);
        }
    }

    @Override
    public void setListener(ViewPortal newListener) {
        // A null listener is ignored, leaving any earlier dial and rectangles in place.
        if(newListener == null){
            return;
        }
        listener = newListener;
        float scale = listener.zoom;
        RectF rect;
        float marg;
        dial = new RoundRectShape(2, 50, 50, 10, 2, 160, Color.BLACK, Color.WHITE, listener);
        rect = dial.bounds;
        marg = 5.0f * scale;
        // At zoom 2, outerRect is inset 10 on each side and runs from 20 to 60 below the dial top.
        // innerRect is inset 30 and runs from 50 below the top to 10 above the bottom, so the two
        // ovals overlap.
        outerRect = new RectF(rect.left + marg, rect.top + 10.0f * scale, rect.right - marg, rect.top + 30.0f * scale);
        marg = 15 * scale;
        innerRect = new RectF(rect.left + marg, rect.top + 25.0f * scale, rect.right - marg, rect.bottom - 5.0f * scale);

        // Both swatch paints are built here because drawOverlay needs them as soon as outerRect is
        // non-null.
        buildHighlight();
        buildShadow();
        outlinePaint = new BlurPaint(brush);
        outlinePaint.setColor(Color.WHITE);
        // The outline width and blur are fixed values and are not scaled by the zoom.
        outlinePaint.setStrokeWidth(10.0f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setBlurRadius(5.0F);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(toggled){
            // Uses the same alternation as setColor2, but sets the target paint's random-colour
            // flag and randomizes it at once.
            ringPaint.randomColorOn = enabled;
            ringPaint.randomizeColor();
            buildHighlight();
            toggled = false;

            showMessage(R.string.mush_2);
        }else {
            brush.randomColorOn = enabled;
            brush.randomizeColor();
            buildShadow();
            toggled = true;

            showMessage(R.string.mush_1);
        }
    }

    @Override
    public void setStrokeWidth2(float width) {
        // Maps a requested width w to 8 + w/2, so 0 becomes 8 and 20 becomes 18.
        super.setStrokeWidth2(8 + width/2);
    }

    public final void buildHighlight() {
        // A new copy is made on every call, so later changes to ringPaint do not reach the swatch
        // until this runs again.
        highlightPaint = new BlurPaint(ringPaint);
        highlightPaint.setBlurEnabled(false);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAlpha(255);

    }
    public final void buildShadow() {
        shadowPaint = new BlurPaint(brush);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setBlurEnabled(false);
        shadowPaint.setAlpha(255);
    }

    @Override
    public int getToolSerial() {
        return 16;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if(dial!=null)
            dial.draw(canvas);
        if(outerRect!=null) {
            // The blurred white outlines are drawn first and the fills on top. The outer fill
            // comes last, so it covers the overlap.
            canvas.drawOval(outerRect, outlinePaint);
            canvas.drawOval(innerRect, outlinePaint);
            canvas.drawOval(innerRect, shadowPaint);
            canvas.drawOval(outerRect, highlightPaint);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // An inactive tool leaves the event unconsumed.
        if(!active)
            return false;

        // Only ACTION_DOWN plants a shape; moves and lifts return false.
        if(event.getActionMasked()==MotionEvent.ACTION_DOWN){
            BranchBrush.BranchData data;
            BranchBrush item;
            PointF point;

            cursorX = event.getX();
            cursorY = event.getY();
            // The tap is mapped to world coordinates, and taps outside the listener's area are
            // ignored.
            point = listener.screenToWorld(cursorX, cursorY);
            if(listener.containsPoint(point)) {
                data = new BranchBrush.BranchData();


                data.angle = (float)Math.PI/2.0f;
                // maxVariation lies in [0.05, 0.35). deviation is a value in [-0.5, 0.5) divided
                // by maxVariation and then by 200; for example, 0.25 with maxVariation 0.1 gives
                // 0.0125.
                data.maxVariation = 0.05f + 0.3f * random.nextFloat();
                data.deviation = (random.nextFloat() - 0.5f)/data.maxVariation/200.0f;
                // The size is between 0.8 and 1.2 times the brush stroke width.
                data.size = (0.8f + 0.4f * random.nextFloat()) * brush.getStrokeWidth();
                data.step = 3;
                data.stepCount = 1;
                data.rate = 1.0f;


                item = new BranchBrush(brush, ringPaint, data, point, random);
                items.add(item);


                dirty = true;
                pending = true;
                // In random-colour mode the next colour is picked straight after planting, and the
                // swatch is updated so the overlay previews what the next tap will use.
                if(brush.randomColorOn){
                    brush.randomizeColor();
                    if(shadowPaint!=null)
                        shadowPaint.setColor(brush.getColor());
                }
                if(ringPaint.randomColorOn) {
                    ringPaint.randomizeColor();
                    if(highlightPaint!=null)
                        highlightPaint.setColor(ringPaint.getColor());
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
        // Clears the lock that setActive sets, after the base deactivation has run.
        locked = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The reading constructor takes ringPaint and then toggled in this same order, after its
        // items list.
        dest.writeParcelable(ringPaint,flags);
        dest.writeByte((byte)(toggled?1:0));
    }

    // Used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<Blossom> CREATOR = new Parcelable.Creator() {
        public Blossom createFromParcel(Parcel source) {
            return new Blossom(source);
        }

        public Blossom[] newArray(int size) {
            return new Blossom[size];
        }
    };

    // Deserialization constructor
    public Blossom(Parcel in) {
        super(in);
        // The list is rebuilt as BranchBrush objects through that class's CREATOR.
        items = (ArrayList) in.createTypedArrayList(BranchBrush.CREATOR);
        ringPaint = in.readParcelable(BlurPaint.class.getClassLoader());

        toggled = (in.readByte()!=0);
        applyRandom();
    }
}
