/*
 * Acts as a container tool over a list of DrawTool items, with each list position serving as a
 * handle index for onChange, canDrawAt and getBounds. drawContent paints only the items flagged
 * dirty and then clears their flags. step drops every item whose isComplete() is false, and undo
 * drops the newest item; each reports the item's dirty rect so the view can repaint it. The
 * container's own dirty and pending flags are cleared whenever the list becomes empty.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;

import java.util.ArrayList;

public class ItemListTool extends DrawTool2 {
    /**
     * The list position is the handle index, and undo always removes the last entry.
     */
    public ArrayList<DrawTool> items;

    public ItemListTool(BlurPaint paint, int mode) {
        super(paint);
        this.mode = mode;
        visible = true;
        items = new ArrayList<>(20);
    }

    @Override
    public void onChange(int index, boolean visible) {
        // index is a list position and must be below getHandleCount(). Visibility becomes the
        // item's dirty flag.
        DrawTool item = items.get(index);
        item.setDirty(visible);
    }

    public void applyRandom() {
        // Every item shares this tool's random source.
        for (DrawTool u : items) {
            u.setRandom(random);
        }
    }

    // after a restore: draw every item again
    public void refreshItems() {
        for (DrawTool u : items) {
            u.setDirty(true);
        }
        // The container is marked dirty only when there is at least one item. An existing dirty
        // flag is never cleared here.
        dirty = dirty || !items.isEmpty();
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (DrawTool u : items) {
            if (u.dirty) {
                u.draw(canvas);
                u.setDirty(false);
            }
        }
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
        for (DrawTool u : items) {
            listener.addDirtyRect(u.getDirtyRect());
            u.reset();
        }
        items.clear();
    }

    @Override
    public boolean step() {
        int n = items.size();
        // An empty list clears both flags and returns false. Otherwise the method returns true,
        // even if every item is removed.
        if (n == 0) {
            dirty = false;
            pending = false;
            return false;
        }
        int i=0;
        // i advances only when an item is kept, because remove(i) shifts the next item into
        // position i. Example: for [complete, incomplete, complete], position 0 is kept, position
        // 1 is removed, and the third item moves to position 1 and is kept.
        while(i<items.size()) {
            DrawTool u = items.get(i);
            if (u.isComplete()) {
                i++;
            } else {
                listener.addDirtyRect(u.getDirtyRect());
                u.reset();
                items.remove(i);
            }
        }
        if (items.size() == 0) {
            dirty = false;
            pending = false;
        }
        return true;
    }

    @Override
    public boolean undo() {
        int n = items.size();
        if (n > 0) {
            DrawTool u = items.get(n - 1);
            u.reset();
            listener.addDirtyRect(u.getDirtyRect());
            items.remove(n - 1);
            if (items.size() == 0) {
                dirty = false;
                pending = false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canDrawAt(int index) {
        // index must be below getHandleCount(), or ArrayList.get throws.
        return items.get(index).dirty;
    }

    @Override
    public Rect getBounds(int index) {
        return items.get(index).getDirtyRect();
    }

    @Override
    public int getHandleCount() {
        return items.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the items go into the parcel here. The Parcel constructor starts with an empty list
        // of capacity 20.
        dest.writeTypedList(items);
    }

    public static final Creator<ItemListTool> CREATOR = new Creator<ItemListTool>() {
        @Override
        public ItemListTool createFromParcel(Parcel in) {
            return new ItemListTool(in);
        }

        @Override
        public ItemListTool[] newArray(int size) {
            return new ItemListTool[size];
        }
    };

    public ItemListTool(Parcel in) {
        super(in);
        items = new ArrayList<>(20);
    }

}
