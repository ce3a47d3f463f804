/*
 * Draws a drop with a filled oval body, a shadow oval and a white highlight oval inside it, and a
 * wavy tail stroke hanging below. The drop rises a fixed number of pixels per frame. The
 * constructor derives the three ovals, the speed and the tail points from one size value and the
 * fill colour. updateBounds keeps the dirty rect covering the body and the tail, and each
 * isComplete call moves everything up one step. Fields are parceled in a fixed order, and the
 * bounds are recomputed on restore.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import com.jallelio.drawportal.CanvasView;

import java.util.Random;

public class DropShape extends DrawTool {
    public RectF bodyBounds;
    public RectF rightBounds;
    public RectF leftBounds;
    public PathStroke tail;
    public BlurPaint highlightPaint;
    public BlurPaint shadowPaint;
    public BlurPaint bodyPaint;
    public int framesLeft = 500;

    public int speed;

    public DropShape(BlurPaint brush, BlurPaint color, PointF point, int size, Random random) {
        super(brush, random);

        // shadowPaint copies the brush as passed, before the alpha and width changes below; only
        // its style and colour are replaced.
        shadowPaint = new BlurPaint(brush);
        this.brush.setAlpha(255);
        // The tail's line width becomes the square root of the brush width, so 16 becomes 4.
        this.brush.setStrokeWidth((float)Math.sqrt(this.brush.getStrokeWidth()));
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(color.getColor());
        bodyPaint = new BlurPaint(shadowPaint);

        // The body uses the fill colour with its lightness component lowered by 10 and clamped at
        // 0, so it differs from the shadow oval's colour.
        float[] hsl = CanvasView.rgbToHsl(color.getColor());
        hsl[2] -= 10;
        if (hsl[2] < 0) {
            hsl[2] = 0;
        }
        bodyPaint.setColor(CanvasView.hslToRgb(hsl));

        highlightPaint = new BlurPaint(shadowPaint);
        highlightPaint.setColor(Color.WHITE);

        // randomOffset falls in [5,7) and sets the drop's height. The body is 10*size wide and
        // 2*randomOffset*size tall, centred on the point, so size 4 with offset 6 gives 40 by 48.
        float randomOffset = this.random.nextFloat()*2 + 5;
        float middleX = point.x;

        float left = middleX - (5 * size);
        float right = middleX + (5 * size);
        float top = point.y - (randomOffset * size);
        float bottom = point.y + (randomOffset * size);
        bodyBounds = new RectF(left, top, right, bottom);

        left = middleX + size;
        right = middleX + (3 * size);
        // The highlight oval spans size to 3*size right of centre. Vertically it runs from
        // (2+0.2*offset) sizes above the point down to 0.2*offset sizes above it, which keeps it
        // in the body's upper right.
        float middleY = point.y - size * (2 + 0.2f * randomOffset);
        bottom = point.y - (randomOffset * size * 0.2f);
        rightBounds = new RectF(left, middleY, right, bottom);

        left = middleX - (size * 3);
        right = middleX + (4.2f * size);
        // The shadow oval runs from 3 sizes left to 4.2 sizes right, and from (offset-0.5) sizes
        // above the point to 3 below. It stays inside the body because offset is at least 5.
        top = point.y - (size * (randomOffset - 0.5f));
        bottom = point.y + (size * 3);
        leftBounds = new RectF(left, top, right, bottom);

        float speedFactor = 0.5f + this.random.nextFloat();
        // The width was already square-rooted above, so speed scales with the fourth root of the
        // original width. For example, 16 becomes 4, whose root is 2; multiplied by 0.5 to 1.5 and
        // truncated, that gives 1 or 2. The floor of 1 makes sure every drop moves.
        speed = (int)(speedFactor * Math.sqrt(this.brush.getStrokeWidth()));
        if (speed <= 0) {
            speed = 1;
        }

        float startX = middleX;
        float startY = bodyBounds.bottom;
        tail = new PathStroke(this.brush, startX, startY);
        // Picks which way the tail first swings: -1 or +1.
        boolean isLeftWave = this.random.nextBoolean();
        float eccentricity = isLeftWave ? -1 : 1;
        float y = startY + size;
        tail.addPoint(startX, y);
        int points = 15;
        for (int i = 0; i < points; i++) {
            float wave = 0.5f + this.random.nextFloat();
            y += wave * size;

            // Over i%4, steps 0 and 3 push one way and steps 1 and 2 pull back, so x swings in an
            // S shape. Each x shift is up to half a size, and each y step goes 0.5 to 1.5 sizes
            // further down.
            if (i % 4 == 0 || i % 4 == 3) {
                startX += this.random.nextFloat() * (eccentricity * size) * 0.5f;
            } else {
                startX -= this.random.nextFloat() * (eccentricity * size) * 0.5f;
            }
            tail.addPoint(startX, y);
        }

        updateBounds();
    }

    @Override
    public void setDirty(boolean dirty) {
        // The dirty flag is passed on to the tail, and clearing it also drops the tail's clipRect.
        this.dirty = dirty;
        tail.dirty = dirty;
        if (!dirty) {
            tail.clipRect = null;
        }
    }

    public final void updateBounds() {
        // Only the body and the tail are counted, because the highlight and shadow ovals lie
        // inside the body.
        bodyBounds.round(bounds);
        int r = (int)bodyPaint.getBlurExtent() + 3;
        inflateRect(bounds, r);
        bounds.union(tail.getDirtyRect());
        dirty = true;
    }

    @Override
    public void draw(Canvas g) {
        if (g != null) {
            g.drawOval(bodyBounds, bodyPaint);
            g.drawOval(leftBounds, shadowPaint);
            g.drawOval(rightBounds, highlightPaint);
            tail.draw(g);
        }
    }

    public DropShape(Parcel in) {
        super(in);
        bodyBounds = in.readParcelable(RectF.class.getClassLoader());
        rightBounds = in.readParcelable(RectF.class.getClassLoader());
        leftBounds = in.readParcelable(RectF.class.getClassLoader());
        tail = in.readParcelable(PathStroke.class.getClassLoader());
        highlightPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        shadowPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        bodyPaint = in.readParcelable(BlurPaint.class.getClassLoader());
        framesLeft = in.readInt();
        speed = in.readInt();
        updateBounds();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(bodyBounds, flags);
        dest.writeParcelable(rightBounds, flags);
        dest.writeParcelable(leftBounds, flags);
        dest.writeParcelable(tail, flags);
        dest.writeParcelable(highlightPaint, flags);
        dest.writeParcelable(shadowPaint, flags);
        dest.writeParcelable(bodyPaint, flags);
        dest.writeInt(framesLeft);
        dest.writeInt(speed);
    }

    public static final Parcelable.Creator<DropShape> CREATOR = new Parcelable.Creator<DropShape>() {
        @Override
        public DropShape createFromParcel(Parcel in) {
            return new DropShape(in);
        }

        @Override
        public DropShape[] newArray(int size) {
            return new DropShape[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        if (framesLeft <= 0) {
            return false;
        }
        framesLeft--;

        // Once the body's top reaches y ≤ 0, the drop stops moving but still counts frames, so it
        // ends after 500 calls in all.
        if (bodyBounds.top <= 0) {
            return true;
        }

        bodyBounds.bottom -= speed;
        bodyBounds.top -= speed;
        rightBounds.bottom -= speed;
        rightBounds.top -= speed;
        leftBounds.top -= speed;
        leftBounds.bottom -= speed;
        tail.translate(0, -speed);
        updateBounds();
        return true;
    }
}
