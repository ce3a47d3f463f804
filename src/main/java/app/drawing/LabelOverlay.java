/*
 * Draws a text label in a rounded box, placed by mapping its bounds from viewfinder space into
 * target space. updateBounds must run before draw, because it scales labelRect into labelBounds
 * whenever the source or target bounds change or dirty is set. draw paints only when labelRect
 * overlaps the last source bounds; edges that merely touch do not count.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class LabelOverlay {

    public long timestamp;
    public Rect sourceRect, targetRect; // viewfinder bounds and the bounds they are scaled to
    public Rect labelRect;
    public RectF labelBounds;
    public Paint backgroundPaint, borderPaint, textPaint, outlinePaint;
    public boolean dirty;
    public String text;

    public float cornerRadius;

    public LabelOverlay(float radius, int borderColor, int bgColor, float textSize, ViewPortal vp) {
        sourceRect = new Rect(); // viewfinder bounds last used
        targetRect = new Rect(); // bounds the viewfinder was scaled to
        labelRect = new Rect(); // label bounds in viewfinder space
        labelBounds = new RectF(); // label bounds scaled to the target bounds
        text = "";
        // Corner radius and text size are scaled by vp.zoom here only, so later zoom changes do
        // not reach them.
        cornerRadius = radius * vp.zoom;
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);

        // backgroundPaint keeps the STROKE style copied from borderPaint, so it paints a 6-pixel
        // ring in bgColor beneath the 2-pixel border.
        backgroundPaint = new Paint(borderPaint);
        backgroundPaint.setColor(bgColor);
        backgroundPaint.setStrokeWidth(6.0f);

        outlinePaint = new Paint(backgroundPaint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3.0f);
        outlinePaint.setTextSize(textSize * vp.zoom);

        // Text is drawn twice: first a 3-pixel outline in bgColor, then a fill in borderColor on
        // top of it.
        textPaint = new Paint(outlinePaint);
        textPaint.setColor(borderColor);
        textPaint.setStyle(Paint.Style.FILL);
    }

    // draw this label to the specified canvas
    public void draw(Canvas c) {
        // only draw when the label intersects the viewfinder bounds
        if (labelRect.intersects(sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom)) {
            c.drawRoundRect(labelBounds, cornerRadius, cornerRadius, backgroundPaint);
            c.drawRoundRect(labelBounds, cornerRadius, cornerRadius, borderPaint);
            // The baseline sits 5 pixels above the box top, so the text appears just above the
            // box.
            c.drawText(text, labelBounds.left, labelBounds.top - 5, outlinePaint);
            c.drawText(text, labelBounds.left, labelBounds.top - 5, textPaint);
        }
    }

    // update bounds relative to the specified new viewfinder bounds
    public void updateBounds(Rect source, Rect target) {
        // dirty forces a recompute when both rectangles are unchanged, which matters after
        // labelRect changes, since labelRect is not compared here.
        if (dirty || !sourceRect.equals(source) || !targetRect.equals(target)) {
            sourceRect.set(source);
            targetRect.set(target);
            if (sourceRect.width() != 0 && sourceRect.height() != 0) {
                // Example: source (0,0,100,100), target (0,0,200,200) and labelRect (10,10,20,20)
                // give scale 2 and labelBounds (20,20,40,40). A zero-width or zero-height source
                // skips this step and keeps the old labelBounds.
                float widthScale = (float) targetRect.width() / sourceRect.width();
                float heightScale = (float) targetRect.height() / sourceRect.height();
                labelBounds.set(
                        targetRect.left + (labelRect.left - sourceRect.left) * widthScale,
                        targetRect.top + (labelRect.top - sourceRect.top) * heightScale,
                        targetRect.left + (labelRect.right - sourceRect.left) * widthScale,
                        targetRect.top + (labelRect.bottom - sourceRect.top) * heightScale
                );
            }
            dirty = false;
        }
    }
}
