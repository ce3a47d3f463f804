/*
 * Animates a one-shot burst at a point, driven by a countdown in phase that each isComplete call
 * lowers by one from 200. While phase is above 180 a centre stamp shows. From 180 to 171 a blurred
 * ring and a pulse stamp show. From 170 to 161 coloured rays of short path strokes are built, and
 * they thicken, change colour and bend downward. At 160 between four and eight bitmap stamps are
 * scattered around the centre. draw and drawAt choose what to paint from the same phase ranges,
 * invalidateBounds grows the inherited bounds for what the latest step changed, and the whole
 * state goes through a Parcel in one fixed order.
 */
package app.drawing.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import com.jallelio.drawportal.CanvasView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Burst extends DrawTool {
    public PointF center;
    public int count;
    /**
     * Colour from CanvasView.rgbToHsl; only the third component is changed afterwards, starting at
     * 90 and lowered as rays grow.
     */
    public float[] hsv;
    /**
     * Amount taken off hsv[2] per ray segment, derived so that each phase from 169 to 161 lowers
     * hsv[2] by a tenth of its original distance below 90.
     */
    public float hueStep;
    public StampBrush pulseStamp;
    public int radius;
    public BlurPaint ringPaint;
    public StampBrush centerStamp;
    public ArrayList<PointF> rayPoints;
    public StampBrush rayStamp;
    public ArrayList<PointF> rayVelocities;
    /**
     * Number of ray stamps placed at phase 160, between 4 and 8, which fits rayStamp's capacity of
     * 8.
     */
    public int rayCount;
    public int phase;
    /**
     * Sub-steps per ray in each growth phase; each sub-step adds one short stroke.
     */
    public int segments;
    public PointF scratch = new PointF();
    /**
     * Per-ray arrays sized 13, the largest value count can take at phase 170; entries at count and
     * above stay unset.
     */
    public float[] speeds = new float[13];
    public float[] thicknesses = new float[13];
    public ArrayList<PathStroke>[] strokes = new ArrayList[13];

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match Burst(Parcel): center, then count, phase, radius, rayCount and
        // segments, then the three stamps, and so on.
        super.writeToParcel(dest, flags);
        this.center.writeToParcel(dest, flags);
        dest.writeInt(this.count);
        dest.writeInt(this.phase);
        dest.writeInt(this.radius);
        dest.writeInt(this.rayCount);
        dest.writeInt(this.segments);
        this.centerStamp.writeToParcel(dest, flags);
        this.pulseStamp.writeToParcel(dest, flags);
        this.rayStamp.writeToParcel(dest, flags);

        // Only count stroke lists are written; before phase 170 count is still 0, so none are.
        for (int i = 0; i < this.count; ++i) {
            PathStroke.writeStrokes(dest, this.strokes[i], flags);
        }

        dest.writeFloatArray(this.speeds);
        dest.writeFloatArray(this.thicknesses);
        // Both lists are null before phase 170; writeTypedList writes a null marker that
        // createTypedArrayList reads back as null.
        dest.writeTypedList(this.rayPoints);
        dest.writeTypedList(this.rayVelocities);
        this.ringPaint.writeToParcel(dest, flags);
        dest.writeFloatArray(this.hsv);
        dest.writeFloat(this.hueStep);
    }

    public Burst(BlurPaint brush, PointF center, int radius, Random random, Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        super(brush, random);
        this.radius = radius;
        // Radius 20 gives 5 segments and radius 4 gives 1, so for any radius of zero or more this
        // is at least 1, which keeps the divisions by segments finite.
        this.segments = radius / 5 + 1;
        // Phase starts at 200, so the first 19 isComplete calls only count down while the centre
        // stamp shows.
        this.phase = 200;
        this.dirty = true;
        this.center = new PointF(center.x, center.y);
        // bitmap3 and bitmap2 back single-stamp brushes for the centre and the pulse; bitmap1
        // backs the ray brush with room for 8 stamps.
        this.centerStamp = new StampBrush(brush, bitmap3, 1);
        this.pulseStamp = new StampBrush(brush, bitmap2, 1);
        this.rayStamp = new StampBrush(brush, bitmap1, 8);
        this.centerStamp.addStamp(center);
        this.ringPaint = new BlurPaint(brush);
        this.ringPaint.setColor(-1);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth((float)(radius * 5));
        this.bounds.set(this.centerStamp.getBounds(0));
        this.hsv = CanvasView.rgbToHsl(this.brush.getColor());
        // Clamping keeps 90 minus hsv[2] at zero or above, so hueStep is never negative.
        if(this.hsv[2] > 90.0F) {
            this.hsv[2] = 90.0F;
        }

        // Example: hsv[2] of 40 with 5 segments gives 50 / 10 / 5 = 1.0; after the reset to 90,
        // the nine growth phases each take off 5, ending at 45.
        this.hueStep = (90.0F - this.hsv[2]) / 10.0F / (float)this.segments;
        this.hsv[2] = 90.0F;
    }

    public static final Parcelable.Creator<Burst> CREATOR = new Parcelable.Creator<Burst>() {
        @Override
        public Burst createFromParcel(Parcel in) {
            return new Burst(in);
        }

        @Override
        public Burst[] newArray(int size) {
            return new Burst[size];
        }
    };

    public final void invalidateBounds() {
        // Only phases 180 to 160 add area; outside that range the bounds are left as they are.
        if(this.phase <= 180) {
            if(this.phase > 170) {
                // The ring is covered by a margin of the ring paint's blur extent plus 3 around
                // the centre.
                this.includePoint(this.center, (int)this.ringPaint.getBlurExtent() + 3);
            } else if(this.phase > 160) {
                // Every stroke of every ray is included, not just those added by the latest step.
                for(int i = 0; i < this.count; ++i) {
                    Iterator<PathStroke> iterator = this.strokes[i].iterator();

                    while(iterator.hasNext()) {
                        PathStroke stroke = iterator.next();
                        this.bounds.union(stroke.getDirtyRect());
                    }
                }
            } else if(this.phase == 160) {
                for(int i = 0; i < this.rayCount; ++i) {
                    this.bounds.union(this.rayStamp.getBounds(i));
                }
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {
        if(canvas != null) {
            if(this.phase > 180) {
                // drawContent paints only flagged stamps and clears the flag afterwards, so the
                // flag must be set again on every call.
                this.centerStamp.onChange(0, true);
                this.centerStamp.drawContent(canvas);
            } else if(this.phase > 170) {
                canvas.drawPoint(this.center.x, this.center.y, this.ringPaint);
                this.pulseStamp.onChange(0, true);
                this.pulseStamp.drawContent(canvas);
            } else if(this.phase > 0) {
                int i;
                for(i = 0; i < this.count; ++i) {
                    Iterator<PathStroke> iterator = this.strokes[i].iterator();

                    while(iterator.hasNext()) {
                        PathStroke pathStroke = iterator.next();
                        pathStroke.draw(canvas);
                    }
                }

                if(this.phase <= 160) {
                    for(i = 0; i < this.rayCount; ++i) {
                        this.rayStamp.onChange(i, true);
                    }

                    this.rayStamp.drawContent(canvas);
                }
            }
        }

    }

    @Override
    public void drawAt(Canvas canvas, int offsetX, int offsetY) {
        if(canvas != null) {
            if(this.phase > 180) {
                this.centerStamp.onChange(0, true);
                this.centerStamp.drawStampsAt(canvas, offsetX, offsetY);
            } else if(this.phase > 170) {
                canvas.drawPoint(this.center.x, this.center.y, this.ringPaint);
                this.pulseStamp.onChange(0, true);
                this.pulseStamp.drawStampsAt(canvas, offsetX, offsetY);
            } else if(this.phase > 0) {
                int i;
                for(i = 0; i < this.count; ++i) {
                    Iterator<PathStroke> iterator = this.strokes[i].iterator();

                    while(iterator.hasNext()) {
                        PathStroke pathStroke = iterator.next();
                        pathStroke.drawAt(canvas, offsetX, offsetY);
                    }
                }

                if(this.phase <= 160) {
                    for(i = 0; i < this.rayCount; ++i) {
                        this.rayStamp.onChange(i, true);
                    }

                    this.rayStamp.drawStampsAt(canvas, offsetX, offsetY);
                }
            }
        }

    }

    // Advances the animation by one step; the phase counts down from 200
    @Override
    public boolean isComplete() {
        // At zero nothing changes and false is returned; otherwise the phase drops by one and true
        // is returned, even on steps that do nothing else.
        if(this.phase <= 0) {
            return false;
        } else {
            --this.phase;
            if(this.phase == 180) {
                this.ringPaint.setBlurRadius((float)this.radius / 2.0F);
                this.pulseStamp.addStamp(this.center);
                this.dirty = true;
                this.invalidateBounds();
            } else if(this.phase < 180 && this.phase > 170) {
                // Phases 179 to 176 grow the width by 1.2 four times (about 2.07x) and phases 175
                // to 171 shrink it by 0.8 five times (about 0.33x), a net of about 0.68: radius 10
                // starts at 50, peaks near 103.7 and ends near 34.
                if(this.phase > 175) {
                    this.ringPaint.setBlurRadius(this.ringPaint.blurRadius * 1.25F);
                    this.ringPaint.setStrokeWidth(this.ringPaint.getStrokeWidth() * 1.2F);
                } else {
                    this.ringPaint.setStrokeWidth(this.ringPaint.getStrokeWidth() * 0.8F);
                }

                this.dirty = true;
                this.invalidateBounds();
            } else if(this.phase == 170) {
                // nextInt(8) + 6 yields 6 to 13; 8 and 12 are remapped, so count ends up as 6, 7,
                // 9, 10, 11 or 13.
                this.count = this.random.nextInt(8) + 6;
                if(this.count == 8) {
                    this.count = 9;
                } else if(this.count == 12) {
                    this.count = 11;
                }

                this.rayPoints = new ArrayList<>(this.count);
                this.rayVelocities = new ArrayList<>(this.count);
                this.brush.setColor(CanvasView.hslToRgb(this.hsv));
                this.brush.setStrokeWidth(1.0F);

                for(int i = 0; i < this.count; ++i) {
                    this.thicknesses[i] = 1.0F;
                    // Each ray's thickness grows by its own speed, between 0.1 and 0.5, per
                    // segment.
                    this.speeds[i] = this.random.nextFloat() * 0.4F + 0.1F;
                    float rad = this.random.nextFloat() * 0.2F + 0.9F;
                    // Rays are spaced evenly with a small jitter of up to 0.5 / count radians;
                    // with count 6, ray 1 sits between π/3 and about π/3 + 0.083.
                    float a = 6.2831855F / (float)this.count * (float)i + this.random.nextFloat() * 0.5F / (float)this.count;
                    // Each ray starts with a short stroke from rad × radius to 1.1 × rad × radius
                    // from the centre, and its outer end becomes the moving point in rayPoints.
                    this.scratch.set(this.center.x + (float)this.radius * rad * (float)Math.cos((double)a), this.center.y + (float)this.radius * rad * (float)Math.sin((double)a));
                    PathStroke pathStroke = new PathStroke(this.brush, this.scratch);
                    this.scratch.set(this.center.x + (float)this.radius * 1.1F * rad * (float)Math.cos((double)a), this.center.y + (float)this.radius * 1.1F * rad * (float)Math.sin((double)a));
                    pathStroke.addPoint(this.scratch.x, this.scratch.y);
                    this.rayPoints.add(new PointF(this.scratch.x, this.scratch.y));
                    this.strokes[i] = new ArrayList<>(50);
                    this.strokes[i].add(pathStroke);
                    float s = this.random.nextFloat() * 2.0F + 1.0F;
                    // The velocity points outward along the ray's angle with a speed between 1 and
                    // 3.
                    PointF p = new PointF((float)Math.cos((double)a) * s, s * (float)Math.sin((double)a));
                    this.rayVelocities.add(p);
                }

                this.dirty = true;
                this.invalidateBounds();
            } else if(this.phase > 160 && this.phase < 170) {
                // initV is where the previous phase left hsv[2]; resetting it per ray gives every
                // ray the same colour run within one phase.
                float initV = this.hsv[2];

                int i;
                for(i = 0; i < this.count; ++i) {
                    this.hsv[2] = initV;

                    // Each sub-step adds a stroke from the current point to the point plus the
                    // velocity, so every phase adds segments strokes to each ray's list.
                    for(int j = 0; j < this.segments; ++j) {
                        this.hsv[2] -= this.hueStep;
                        this.brush.setColor(CanvasView.hslToRgb(this.hsv));
                        this.thicknesses[i] += this.speeds[i];
                        this.brush.setStrokeWidth(this.thicknesses[i]);
                        PointF p = this.rayPoints.get(i);
                        PointF v = this.rayVelocities.get(i);
                        PathStroke pathStroke = new PathStroke(this.brush, p);
                        p.x += v.x;
                        p.y += v.y;
                        pathStroke.addPoint(p.x, p.y);
                        this.strokes[i].add(pathStroke);
                        // Over a whole phase v.y grows by 0.1 in total, and since canvas y grows
                        // downward the rays curve down.
                        v.y += 0.1F / (float)this.segments;
                    }
                }

                this.dirty = true;
                this.invalidateBounds();
            } else if(this.phase == 160) {
                this.rayCount = this.random.nextInt(5) + 4;

                for(int i = 0; i < this.rayCount; ++i) {
                    // The distance is radius × (1 to 5) + 10; radius 10 places a stamp between 20
                    // and 60 from the centre.
                    float r = (float)this.radius * (1.0F + this.random.nextFloat() * 4.0F) + 10.0F;
                    float a = 6.2831855F / (float)this.rayCount * (float)i + this.random.nextFloat() * 0.5F;
                    this.scratch.set(this.center.x + r * (float)Math.cos((double)a), this.center.y + r * (float)Math.sin((double)a));
                    // The stamp width is radius / (2 to 6) + √radius; radius 16 gives values
                    // between about 6.7 and 12.
                    this.rayStamp.setStrokeWidth2((float)this.radius / (this.random.nextFloat() * 4.0F + 2.0F) + (float)Math.sqrt((double)this.radius));
                    this.rayStamp.addStamp(this.scratch);
                }

                this.dirty = true;
                this.invalidateBounds();
                this.locked = true;
            }

            return true;
        }
    }

    /**
     * Reads fields in the order writeToParcel wrote them, then calls invalidateBounds to add the
     * area for the restored phase.
     */
    public Burst(Parcel in) {
        super(in);
        this.center = new PointF();
        this.center.readFromParcel(in);
        this.count = in.readInt();
        this.phase = in.readInt();
        this.radius = in.readInt();
        this.rayCount = in.readInt();
        this.segments = in.readInt();
        this.centerStamp = new StampBrush(in);
        this.pulseStamp = new StampBrush(in);
        this.rayStamp = new StampBrush(in);

        for(int i = 0; i < this.count; ++i) {
            this.strokes[i] = PathStroke.readStrokes(in);
        }

        // readFloatArray needs the target length to match the written one: 13 for these two arrays
        // and 3 for hsv.
        in.readFloatArray(this.speeds);
        in.readFloatArray(this.thicknesses);
        this.rayPoints = in.createTypedArrayList(PointF.CREATOR);
        this.rayVelocities = in.createTypedArrayList(PointF.CREATOR);
        this.ringPaint = new BlurPaint(in);
        this.hsv = new float[3];
        in.readFloatArray(this.hsv);
        this.hueStep = in.readFloat();
        this.invalidateBounds();
    }
}
