/*
 * Animates a one-shot burst driven by the phase countdown, which isComplete lowers by one per call
 * from 145. While phase is above 125 only the launcher stamp is drawn. At 125 a flash stamp is
 * added above the origin and shown until 121. At 120 thirty spark strokes and four to eight puffs
 * per side are spawned with random upward velocities. From 119 down to 21 each piece moves by its
 * velocity and gains downward speed until it reaches its floor level. updateBounds keeps the
 * shared bounds rectangle around whatever is visible, and the parcel constructor reads fields in
 * the order writeToParcel writes them.
 */
package app.drawing.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import java.util.Random;

/**
 * Animated burst: a launcher stamp is shown first, then a flash,
 * then sparks and puffs fly out and fall until they reach their floor level.
 */
public class BurstEffect extends DrawTool {

	public BurstEffect(BlurPaint brush, PointF origin, int scale,
					   Random random, Bitmap leftStar, Bitmap bang, Bitmap balloon, Bitmap rightStar, int groundY) {
		super(brush, random);
		// sparks and puffs stop falling near this line
		this.groundY = groundY;
		// Turns on random colours for the shared brush, which the spark loop then varies through
		// randomizeColor.
		this.brush.randomColorOn = true;
		this.scale = scale;
		// Start of the countdown: the launcher is drawn for phases 145 to 126 (20 values) and the
		// flash for 125 to 121 (5 values).
		phase = 145;
		dirty = true;
		// A new PointF is made, so later changes to the caller's point do not move the effect.
		this.origin = new PointF(origin.x, origin.y);
		launcher = new StampBrush(brush, balloon, 1);
		flash = new StampBrush(brush, bang, 1);
		leftPuffs = new StampBrush(brush, leftStar, 8);
		rightPuffs = new StampBrush(brush, rightStar, 8);
		// The only launcher stamp sits at the origin, and bounds starts as its rectangle because
		// nothing else is visible yet.
		launcher.addStamp(origin);
		bounds.set(launcher.getBounds(0));
		this.brush.setStrokeWidth(this.brush.getStrokeWidth() / 2);
		}

    public StampBrush launcher;
    public int groundY;

	public StampBrush leftPuffs;
    public StampBrush rightPuffs;
    /**
     * Entries stay null until phase 120, which is why updateBounds and draw only walk this array
     * once phase is 120 or lower.
     */
    public PathStroke[] sparks = new PathStroke[30];
	public PointF[] sparkVelocities = new PointF[30];
    /**
     * Eight slots per side cover the largest puff count, since each side gets 4 + nextInt(5), that
     * is 4 to 8.
     */
    public PointF[] leftPuffVelocities = new PointF[8];
    public PointF[] rightPuffVelocities = new PointF[8];
    public StampBrush flash;
    public PointF origin;
    public int phase;
    public int scale;
    /**
     * Per-spark y limit set at spawn. Puff i on either side also stops at floorLevels[i].
     */
    public float[] floorLevels = new float[30];

    public BurstEffect(Parcel source) {
		super(source);
		origin = source.readParcelable(PointF.class.getClassLoader());
		phase = source.readInt();
		scale = source.readInt();
		leftNumStars = source.readInt();
		rightNumStars = source.readInt();
		groundY = source.readInt();
		launcher = source.readParcelable(StampBrush.class.getClassLoader());
		flash = source.readParcelable(StampBrush.class.getClassLoader());
		leftPuffs = source.readParcelable(StampBrush.class.getClassLoader());
		rightPuffs = source.readParcelable(StampBrush.class.getClassLoader());
		sparks = (PathStroke[])source.createTypedArray(PathStroke.CREATOR);
		sparkVelocities = (PointF[]) source.createTypedArray(PointF.CREATOR);
		leftPuffVelocities = (PointF[]) source.createTypedArray(PointF.CREATOR);
		rightPuffVelocities = (PointF[]) source.createTypedArray(PointF.CREATOR);
		// readFloatArray fills the existing 30-slot array, so the stored length must be 30, as
		// writeToParcel produces.
		source.readFloatArray(floorLevels);
		// Recomputes bounds for the restored phase; at exactly phase 120 this also rebuilds
		// clipRect.
		updateBounds();
		}

	/**
	 * Scratch point reused for every spawn position.
	 */
	public PointF tmpPoint = new PointF();
    /**
     * Zero until phase 120, so the puff loops in isComplete, updateBounds and draw do nothing
     * before then.
     */
    public int leftNumStars;
    public int rightNumStars;

    @Override
	public boolean isComplete() {
		if (phase <= 0)
			return false;
		phase--;
		if (phase == 125) {
			// The flash is centred 5 * scale above the origin, e.g. 50 pixels up for scale 10.
			tmpPoint.set(origin.x, origin.y - scale * 5);
			flash.addStamp(tmpPoint);
			dirty = true;
			updateBounds();
			}
		else if (phase == 120) {
			for (int i=0; i < 30; i++) {
				// Each spark is a short segment of length 0.3 to 1.3 times scale in a random
				// direction.
				float rayDist = scale * (0.3f + random.nextFloat());
				float rayAngle = random.nextFloat() * (float)Math.PI * 2;
				// Start point lies within scale/2 left or right of the origin and 1.5 to 4.5 times
				// scale above it, e.g. 15 to 45 pixels up for scale 10.
				tmpPoint.set(origin.x + (random.nextFloat()-0.5f)*scale,
						origin.y - (0.5f + random.nextFloat())*(scale*3));
				brush.randomizeColor();
				brush.setStrokeWidth((0.5f + random.nextFloat()*0.5f)*scale);
				PathStroke path = new PathStroke(brush, tmpPoint);
				tmpPoint.x += (float)Math.cos(rayAngle)*rayDist;
				tmpPoint.y += (float)Math.sin(rayAngle)*rayDist;
				path.addPoint(tmpPoint.x, tmpPoint.y);
				sparks[i] = path;
				// Speed is 1.5 to 3 times scale per frame.
				float speed = 1.5f * (1 + random.nextFloat()) * scale;
				// The angle lies between -1.963 and -1.178 radians, a 45-degree cone around
				// straight up (-π/2), since screen y grows downward.
				float direction = random.nextFloat() * -0.7853982f - 1.1780972f;
				sparkVelocities[i] = new PointF((float)Math.cos(direction) * speed, (float)Math.sin(direction) * speed);
				// Floor is groundY minus up to 10 * scale, e.g. 700 to 800 for groundY 800 and
				// scale 10.
				floorLevels[i] = groundY - random.nextFloat() * 10 * scale;
				}
			leftNumStars = 4 + random.nextInt(5);
			for (int i=0; i < leftNumStars; i++) {
				tmpPoint.set(origin.x + (random.nextFloat()-0.5f)*scale,
						origin.y - (0.5f + random.nextFloat())*(scale*3));
				// Stamp size is sqrt(scale) + scale / (2 to 6), set before each addStamp; for
				// scale 16 that is 6.7 to 12.
				leftPuffs.setStrokeWidth2((float)Math.sqrt(scale) + (scale / (2+random.nextFloat()*4)));
				leftPuffs.addStamp(tmpPoint);
				float speed = (1.5f * (1 + random.nextFloat())) * scale;
				float direction = random.nextFloat() * -0.7853982f - 1.1780972f;
				leftPuffVelocities[i] = new PointF((float)Math.cos(direction) * speed, (float)Math.sin(direction) * speed);
				}
			// The right side repeats the left-side spawn with its own count and velocities.
			rightNumStars = 4 + random.nextInt(5);
			for (int i=0; i < rightNumStars; i++) {
				tmpPoint.set(origin.x + (random.nextFloat()-0.5f)*scale,
						origin.y - (0.5f + random.nextFloat())*(scale*3));
				rightPuffs.setStrokeWidth2((float)Math.sqrt(scale) + (scale / (2+random.nextFloat()*4)));
				rightPuffs.addStamp(tmpPoint);
				float speed = (1.5f * (1 + random.nextFloat())) * scale;
				float direction = random.nextFloat() * -0.7853982f - 1.1780972f;
				rightPuffVelocities[i] = new PointF((float)Math.cos(direction) * speed, (float)Math.sin(direction) * speed);
				}
			dirty = true;
			updateBounds();
			}
		else if (phase > 20 && phase < 120) {
			for (int i=0; i < 30; i++) {
				PointF offset = sparkVelocities[i];
				float miniGravity = 0.1f * scale;
				// A spark moves only while its start point is above its floor and then freezes.
				// Velocity is cast to int, so a y speed of -0.9 moves it 0 pixels.
				if (sparks[i].getStartPoint().y < floorLevels[i]) {
					sparks[i].translate((int)offset.x, (int)offset.y);
					// Gravity of 0.1 * scale per frame: with scale 10 a y speed of -30 becomes
					// downward after 30 frames.
					sparkVelocities[i].y += miniGravity;
					}
				}
			for (int i=0; i < leftNumStars; i++) {
				PointF offset = leftPuffVelocities[i];
				// A puff is tested by the centre of its stamp rectangle against the floor of the
				// spark with the same index.
				if (leftPuffs.getBounds(i).centerY() < floorLevels[i]) {
					leftPuffs.moveStamp(i, (int)offset.x, (int)offset.y);
					leftPuffVelocities[i].y += 0.1f * scale;
					}
				}
			for (int i=0; i < rightNumStars; i++) {
				PointF offset = rightPuffVelocities[i];
				if (rightPuffs.getBounds(i).centerY() < floorLevels[i]) {
					rightPuffs.moveStamp(i, (int)offset.x, (int)offset.y);
					rightPuffVelocities[i].y += 0.1f * scale;
					}
				}
			dirty = true;
			updateBounds();
			}
		return true;
		}

	/**
	 * Declared final, so the call from the parcel constructor cannot reach a subclass override.
	 */
	public final void updateBounds() {
		if (phase > 125) {
			return;
			}
		else if (phase == 125) {
			expandToInclude(bounds, flash.getBounds(0), 0);
			return;
			}
		else if (phase == 120) {
			// At phase 120, clipRect keeps a copy of the launcher-plus-flash area before bounds is
			// replaced by the piece rectangles.
			clipRect = new Rect(bounds);
			}
		// Phases 121 to 124 keep the flash bounds, and phase 20 and below keeps the last moving
		// bounds.
		if (phase <= 20 || phase > 120) {
			return;
			}
		// Starts from sparks[0] rather than the old bounds, so the rectangle can shrink as well as
		// grow.
		bounds.set(sparks[0].getDirtyRect());
		for (PathStroke path : sparks) {
			bounds.union(path.getDirtyRect());
			}
		for (int i=0; i < leftNumStars; i++) {
			bounds.union(leftPuffs.getBounds(i));
			}
		for (int i=0; i < rightNumStars; i++) {
			bounds.union(rightPuffs.getBounds(i));
			}
		}

    @Override
	public void draw(Canvas canvas) {
		if (canvas == null)
			return;
		// Exactly one layer is drawn per frame, chosen by phase with the same thresholds as
		// isComplete; each stamp is flagged with onChange(i, true) before drawContent.
		if (phase > 125) {
			launcher.onChange(0, true);
			launcher.drawContent(canvas);
			}
		else if (phase > 120) {
			flash.onChange(0, true);
			flash.drawContent(canvas);
			}
		else {
			for (PathStroke path : sparks) {
				path.draw(canvas);
				}
			for (int i=0; i < leftNumStars; i++) {
				leftPuffs.onChange(i, true);
				}
			leftPuffs.drawContent(canvas);
			for (int i=0; i < rightNumStars; i++) {
				rightPuffs.onChange(i, true);
				}
			rightPuffs.drawContent(canvas);
			}
		}


	@Override
	public int describeContents() {
		return 0;
		}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order below must match the parcel constructor field by field.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(origin, flags);
		dest.writeInt(phase);
		dest.writeInt(scale);
		dest.writeInt(leftNumStars);
		dest.writeInt(rightNumStars);
		dest.writeInt(groundY);
		dest.writeParcelable(launcher, flags);
		dest.writeParcelable(flash, flags);
		dest.writeParcelable(leftPuffs, flags);
		dest.writeParcelable(rightPuffs, flags);
		dest.writeTypedArray(sparks, flags);
		dest.writeTypedArray(sparkVelocities, flags);
		dest.writeTypedArray(leftPuffVelocities, flags);
		dest.writeTypedArray(rightPuffVelocities, flags);
		dest.writeFloatArray(floorLevels);
		}
	
	@SuppressWarnings("UnusedDeclaration")
    public static final Creator<BurstEffect> CREATOR = new Creator<BurstEffect>() {
		@Override
		public BurstEffect createFromParcel(Parcel source) {
			return new BurstEffect(source);
			}

		public BurstEffect[] newArray(int size) {
			return new BurstEffect[size];
			}
		};
	}
