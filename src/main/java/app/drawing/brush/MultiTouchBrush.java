package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;
import app.drawing.PathStroke;

import com.jallelio.drawportal.R;

/**
 * Multitouch brush for simultaneous sketching
 */
public class MultiTouchBrush extends DrawTool2 {

    /**
     * Stores current PathStrokes keyed by active finger id
     */
    public PathStroke[] strokes;
    /**
     * Tracks active finger ids
     */
    public boolean[] activeSlots;

    public MultiTouchBrush(final BlurPaint paint) {
        super(paint);
        activeSlots = new boolean[10];
        strokes = new PathStroke[10];
    }//ctor


    @Override
    public void onChange(final int savedSize, final boolean increasing) {
        final DrawTool areaToChange = strokes[findSlot(savedSize)];
        if (!increasing) areaToChange.clipRect = null;
        areaToChange.dirty = increasing;
    }

    @Override
    public void setActive(boolean value) {
        active = value;
        showMessage(R.string.multibrush_1);
    }

    /**
     * Finds the slot index of the stroke at the given position among the non-null strokes
     *
     * @return slot index of that stroke, or 9 if there are not enough strokes
     */
    public final int findSlot(int id) {
        int validSlots = -1;
        int i = -1;
        while (validSlots != id && i < 9) {
            i++;
            if (strokes[i] != null) validSlots++;
        }//while
        return i;
    }//findSlot


    @Override
    public void drawContent(Canvas canvas) {
        for (int i = 0; i < 10; i++) {
            if (strokes[i] != null && strokes[i].dirty) {
                strokes[i].draw(canvas);
                strokes[i].setDirty(false);
            }
        }//for
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // If not the active tool, ignore input
        if (!active) return false;

        //boolean to return
        boolean processed = false;
        // Get current number of touches from the event
        final int pointerCount = event.getPointerCount();
        // Store index of concerned finger
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        switch (event.getActionMasked()) {

            // Touch began
            case MotionEvent.ACTION_DOWN: {
                cursorX = event.getX(0);
                cursorY = event.getY(0);
                final PointF point = listener.screenToWorld(cursorX, cursorY);
                if (listener.containsPoint(point)) {
                    // Draw pending stroke only on a touch-in
                    if (pending) {
                        for (int i = 0; i < 10; i++) {
                            if (strokes[i] != null) {
                                strokes[i].draw(listener.drawCanvas);//draw end point on canvas
                                if (strokes[i].dirty)
                                    listener.addDirtyRect(strokes[i].getDirtyRect());
                                //free slots for upcoming strokes
                                strokes[i] = null;
                                activeSlots[i] = false;
                            }
                        }//for
                    }//if
                    brush.randomizeColor();
                    strokes[0] = new PathStroke(brush, point);
                    activeSlots[0] = true;
                    processed = pending = true;
                }//if
            }//case ACTION_DOWN
            break;

            // Touch pointer down
            case MotionEvent.ACTION_POINTER_DOWN: {
                //valid index and id
                if (pointerId < 10) {
                    cursorX = event.getX(pointerIndex);
                    cursorY = event.getY(pointerIndex);
                    final PointF point = listener.screenToWorld(cursorX, cursorY);
                    if (listener.containsPoint(point)) {//draw & go
                        if (pending) {
                            if (strokes[pointerId] != null) {
                                strokes[pointerId].draw(listener.drawCanvas);//draw end point on canvas
                                if (strokes[pointerId].dirty)
                                    listener.addDirtyRect(strokes[pointerId].getDirtyRect());
                            }
                        }//if pending
                        brush.randomizeColor();
                        strokes[pointerId] = new PathStroke(brush, point);//new stroke
                        activeSlots[pointerId] = true;//progress/in use
                        processed = pending = true;
                    }//if in bounds
                }//if valid index and id
            }//case ACTION_POINTER_DOWN
            break;

            // Movement over canvas
            case MotionEvent.ACTION_MOVE: {
                final int totalHistory = event.getHistorySize();

                // Use historic values up to the current value
                for (int h = 0; h < pointerCount; h++) {
                    final int id = event.getPointerId(h);
                    if (id < 10) {
                        for (int k = 0; k < totalHistory; k++) {
                            cursorX = event.getHistoricalX(h, k);
                            cursorY = event.getHistoricalY(h, k);
                            processed |= touchStroke(cursorX, cursorY, id);
                        }//for history
                    }//if valid id
                }//for pointerCount
                // Use current values
                for (int h = 0; h < pointerCount; h++) {
                    final int id = event.getPointerId(h);
                    if (id < 10) {
                        cursorX = event.getX(h);
                        cursorY = event.getY(h);
                        processed |= touchStroke(cursorX, cursorY, id);
                    }//if
                }//for pointerCount
            }//case ACTION_MOVE
            break;

            // Touch pointer up or gesture cancelled
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                cursorX = event.getX(pointerIndex);
                cursorY = event.getY(pointerIndex);
                if (pointerId < 10 && activeSlots[pointerId]) {
                    processed |= touchStroke(cursorX, cursorY, pointerId);
                    //indicate slot is available for use
                    activeSlots[pointerId] = false;
                }//if slot in use
            }//case ACTION_POINTER_UP, ACTION_UP & ACTION_CANCEL
            break;

            default://do nothing
        }//switch

        return processed;
    }//onTouch

    /**
     * Ongoing stroke or new stroke is touched
     *
     * @param pointerId Current finger id
     * @return true if stroke was dirtied, false otherwise
     */
    public final boolean touchStroke(final float x, final float y, final int pointerId) {
        final PointF point = listener.screenToWorld(x, y);
        if (!activeSlots[pointerId]) {
            if (!listener.containsPoint(point)) return false;
            else {
                if (pending) {
                    //draw end point on canvas if valid
                    if (strokes[pointerId] != null) {
                        strokes[pointerId].draw(listener.drawCanvas);
                        if (strokes[pointerId].dirty)
                            listener.addDirtyRect(strokes[pointerId].getDirtyRect());
                    }//if
                }//if pending
                //new stroke
                brush.randomizeColor();
                strokes[pointerId] = new PathStroke(brush, point);
                activeSlots[pointerId] = true;
                pending = true;
                return true;
            }//else
        }//if new stroke
        //add point to active stroke
        return strokes[pointerId].addPoint(point.x, point.y);
    }//touchStroke

    @Override
    public void init() {
        // Configure brush
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }//init

    @Override
    public void deactivate() {
        super.deactivate();

        if (pending) {
            for (int i = 0; i < 10; i++) {
                if (strokes[i] != null) {
                    strokes[i].draw(listener.drawCanvas);//just draw
                    if (strokes[i].dirty)
                        listener.addDirtyRect(strokes[i].getDirtyRect());
                    strokes[i] = null;
                }//if
                activeSlots[i] = false;
            }//for
            pending = false;
        }//if pending
    }//deactivate


    @Override
    public boolean undo() {
        if (pending) {//mark pending strokes dirty and release them
            for (int i = 0; i < 10; i++) {
                if (strokes[i] != null) {
                    listener.addDirtyRect(strokes[i].getDirtyRect());
                    strokes[i] = null;
                }//if
                activeSlots[i] = false;
            }//for
            pending = false;
            return true;
        }//if pending
        else return false;
    }//undo

    @Override
    public Rect getBounds(final int id) {
        return strokes[findSlot(id)].getDirtyRect();
    }//getBounds

    @Override
    public boolean canDrawAt(final int id) {
        return strokes[findSlot(id)].dirty;
    }//canDrawAt

    @Override
    public int getHandleCount() {
        int count = 0;
        for (int i = 0; i < 10; i++)
            if (strokes[i] != null) count++;
        return count;
    }

    @Override
    public int getToolSerial() {
        return 4;
    }

    //PARCEL METHODS


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(strokes, flags);
    }//writeToParcel

    /**
     * Restores MultiTouchBrush from within a Parcel.
     *
     * @param in Parcel from which to read
     */
    public MultiTouchBrush(final Parcel in) {
        super(in);
        strokes = in.createTypedArray(PathStroke.CREATOR);
        activeSlots = new boolean[10];
    }//parcel ctor


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MultiTouchBrush> CREATOR = new Parcelable.Creator<MultiTouchBrush>() {
        public MultiTouchBrush createFromParcel(final Parcel in) {
            return new MultiTouchBrush(in);
        }

        public MultiTouchBrush[] newArray(final int size) {
            return new MultiTouchBrush[size];
        }
    };
}//MultiTouchBrush
