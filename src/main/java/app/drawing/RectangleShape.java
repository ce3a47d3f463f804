package app.drawing;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;

// A rectangle drawn inside its bounds (less the brush's blur border), as read back from a parcel (type code 3).
public class RectangleShape extends DrawTool {

    public RectangleShape(Parcel in) {
        super(in);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            RectF shape = new RectF(bounds);
            float inset = brush.getBlurExtent() + 3;
            shape.inset(inset, inset);
            canvas.drawRect(shape, brush);
        }
    }

    @Override
    public int getSize() {
        return 3;
    }
}
