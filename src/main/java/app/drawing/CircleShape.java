package app.drawing;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;

// A circle drawn inside its bounds (less the brush's blur border), as read back from a parcel (type code 7).
public class CircleShape extends DrawTool {

    public CircleShape(Parcel in) {
        super(in);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            RectF shape = new RectF(bounds);
            float inset = brush.getBlurExtent() + 3;
            shape.inset(inset, inset);
            canvas.drawOval(shape, brush);
        }
    }

    @Override
    public int getSize() {
        return 7;
    }
}
