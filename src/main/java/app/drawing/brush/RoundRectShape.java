package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import app.drawing.ViewPortal;

/**
* Rounded rectangle overlay with an optional fill and stroke
*/
public class RoundRectShape {

    public RectF bounds;
    public float cornerRadius;
    public Paint fillPaint;
    public Paint strokePaint;

    /**
     * Builds the rounded rectangle next to a screen edge
     * @param object shape kind; bounds are only set for kind 2
     * @param style 2 for stroke and fill, 3 for stroke only, 1 for fill only
     */
    public RoundRectShape(int object, int height, int gap, float radius,
                          int style, int alpha, int color, int fill, ViewPortal portal) {
        // Get current zoom level
        final float zoom = portal.zoom;
        final Point origin = portal.screenSize;
        // Align left or right
        if (!portal.lefty) {
            if (object == 2)
                if (portal.hasBuffer)
                    bounds = new RectF(origin.x - (height * zoom),
                            origin.y - ((gap + 60) * zoom),
                            origin.x - 1,
                            origin.y - (60 * zoom));
                else
                    bounds = new RectF(origin.x - ((height + 60) * zoom),
                            origin.y - (gap * zoom),
                            origin.x - (60 * zoom),
                            origin.y - 1);
        }//if align right
        else {
            if (object == 2)
                if (portal.hasBuffer)
                    bounds = new RectF(1,
                            origin.y - ((gap + 60) * zoom),
                            height * zoom,
                            origin.y - (60 * zoom));
                else
                    bounds = new RectF(60 * zoom,
                            origin.y - (gap * zoom),
                            (height + 60) * zoom,
                            origin.y - 1);
        }//else if align left

        cornerRadius = radius * zoom;
        if (style == 2 || style == 3) {
            // Set up stroke
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(2);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(color);
        }//if stroke
        if (style == 2 || style == 1) {
            // Set up fill
            fillPaint = strokePaint != null ? new Paint(strokePaint) : new Paint();
            fillPaint.setColor(fill);
            fillPaint.setAlpha(alpha);
            fillPaint.setStyle(Paint.Style.FILL);
        }//if fill
    }//ctor
    
    // Draw the fill, then the stroke
    public void draw(final Canvas canvas) {
        if (fillPaint != null)
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        if (strokePaint != null)
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }//draw
}
