/*
 * Serves as the base for tools that manage a list of drawable items, each a DrawTool with its own
 * dirty flag and bounds. drawContent paints only the dirty items and then clears their flag. step
 * takes each item that reports it is not complete, draws it onto the listener's draw canvas,
 * reports its area, resets it and drops it. undo removes only the newest item, and clearHistory
 * draws every item onto the draw canvas before emptying the list. Handle indices map one-to-one
 * onto items, and step and undo drop dirty and pending once the list is empty.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemBrush extends DrawTool2
{
    public static final Parcelable.Creator<ItemBrush> CREATOR = new Parcelable.Creator<ItemBrush>()
    {
        public ItemBrush createFromParcel(Parcel param1Parcel) {
            return new ItemBrush(param1Parcel);
        }

        public ItemBrush[] newArray(int param1Int) {
            return new ItemBrush[param1Int];
        }
    };

    public ArrayList<DrawTool> items;

    public ItemBrush(BlurPaint paint, int type) {
        super(paint);
        this.mode = type;
        this.visible = true;
        this.items = new ArrayList(20);
    }

    public ItemBrush(Parcel parcel) {
        super(parcel);
        // The list starts empty here. The subclasses shown read the typed list written by
        // writeToParcel, each using its own item creator.
        this.items = new ArrayList(20);
    }

    public int describeContents() {
        return 0;
    }

    public void onChange(int paramInt, boolean paramBoolean) {
        this.items.get(paramInt).setDirty(paramBoolean);
    }

    /**
     * Called after items are read from a parcel, so every item shares this tool's random source.
     */
    public void applyRandom() {
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext()) {
            ((DrawTool) localIterator.next()).setRandom(this.random);
        }
    }

    public void drawContent(Canvas canvas) {
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext()) {
            DrawTool item = (DrawTool) localIterator.next();
            if (item.dirty) {
                item.draw(canvas);
                item.setDirty(false);
            }
        }
    }

    public void clearHistory() {
        super.clearHistory();
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext()) {
            DrawTool iStroke = (DrawTool) localIterator.next();
            // Each item is drawn before it is reset, so its content survives the clear. Only items
            // that were still dirty report their area for repainting.
            iStroke.draw(this.listener.drawCanvas);
            if (iStroke.dirty) {
                this.listener.addDirtyRect(iStroke.getDirtyRect());
            }
            iStroke.reset();
        }
        this.items.clear();
    }

    public boolean step() {
        // When there is nothing to animate, the method returns false and lowers both flags.
        if (this.items.size() == 0) {
            this.dirty = false;
            this.pending = false;
            return false;
        }
        int i = 0;
        while (i < this.items.size()) {
            DrawTool item = this.items.get(i);
            // A finished item gets one last draw onto the persistent canvas before removal. i
            // stays put because the next item shifts into this index.
            if (!item.isComplete()) {
                item.draw(this.listener.drawCanvas);
                if (item.dirty) {
                    this.listener.addDirtyRect(item.getDirtyRect());
                }
                item.reset();
                this.items.remove(i);
            } else {
                i++;
            }
        }
        if (this.items.size() == 0) {
            this.dirty = false;
            this.pending = false;
        }
        // Returns true whenever the list had items at the start, even if all of them were removed.
        return true;
    }

    public boolean undo() {
        boolean bool = false;
        if (this.items.size() != 0) {
            DrawTool item = this.items.get(this.items.size() - 1);
            // The removed item's area is reported so the listener repaints without it.
            this.listener.addDirtyRect(item.getDirtyRect());
            item.reset();
            this.items.remove(this.items.size() - 1);
            if (this.items.size() == 0) {
                this.pending = false;
                this.dirty = false;
            }
            bool = true;
        }
        return bool;
    }

    public Rect getBounds(int i) {
        return this.items.get(i).getDirtyRect();
    }

    public int getHandleCount() {
        return this.items.size();
    }

    public boolean canDrawAt(int paramInt) {
        return this.items.get(paramInt).dirty;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        super.writeToParcel(paramParcel, paramInt);
        // The items follow the base fields; subclass parcel constructors read them right after
        // super.
        paramParcel.writeTypedList(this.items);
    }
}
