package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

// A cached bitmap tile of a tool's undo history: the area it covers, its bitmap (made on redraw),
// the tiles merged into it (until it is redrawn) and whether it still has to be drawn to the view.
public class CacheTile {
    public Rect bounds;
    public Bitmap bitmap;
    public ArrayList<CacheTile> children;
    public boolean dirty;

    public CacheTile(Rect bounds, Bitmap bitmap, boolean dirty) {
        this.bounds = new Rect(bounds);
        this.bitmap = bitmap;
        this.dirty = dirty;
    }

    public void setBounds(Rect r) {
        bounds.set(r);
    }
}
