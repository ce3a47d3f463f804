/*
 * Grows a closed, smoothed blob outward from a centre, coloured by the image pixel under that
 * centre, and slows points that would run off the image or onto a differing pixel. The constructor
 * places control points for a ring of cubic Bézier segments and gives each point an outward
 * velocity. It then walks each point's future track across the pixel array to set the frame at
 * which its speed starts halving. Each isComplete call advances one frame and rebuilds the path
 * and its dirty bounds through updatePath. This continues until life, which starts at 50, runs
 * out.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;

import java.util.Random;

public class Petal extends DrawTool {

	public static final Creator<Petal> CREATOR = new Creator<Petal>() {
		@Override
		public Petal createFromParcel(Parcel source) {
			return new Petal(source);
		}

		@Override
		public Petal[] newArray(int size) {
			return new Petal[size];
		}
	};
	public Path path = new Path();
	public PointF[] points, velocities;
	public PointF center;
	public float minStep;
	public int[] pointLife;
	public float radius;
	public int pointCount, color, life;
	public boolean lightOnDark;

	public RectF bounds4 = new RectF();
	public Rect boundsInt = new Rect();
	public Region pathRegion = new Region(), tempRegion = new Region();
	public int width, height, offsetX, offsetY;

	public Petal(int[] pixels, int width, int height, int offsetX, int offsetY, BlurPaint tool, PointF center, float radius,
		  Random random) {
		super(tool, random);
		this.radius = radius;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		color = pixels[offsetX + offsetY * width];
		// Threshold from how far the colour's RGB lies from white: if colorDistance returns 0 then
		// mixRatio is 1 and thresh is 255, so any alpha qualifies; at distance 150 the ratio is
		// 0.5 and thresh is 130.
		float mixRatio = 150f / (colorDistance((0x00ffffff & color), 0x00ffffff) + 150);
		float thresh = 5 + 250 * mixRatio;
		lightOnDark = Color.alpha(color) <= thresh;

		this.center = new PointF(center.x, center.y);

		// Each Bézier segment uses three points, so the count is rounded up to a multiple of 3: a
		// radius of 10 gives 30, and 11 gives 32, raised to 33.
		pointCount = (int) radius * 2 + 10;
		while(pointCount % 3 != 0) pointCount++;
		life = 50;
		points = new PointF[pointCount];
		velocities = new PointF[pointCount];
		pointLife = new int[pointCount];
		float segmentAngle = 2 * (float) Math.PI / pointCount;
		float rotationAngle = this.random.nextFloat() * 2 * (float) Math.PI;
		for(int i = 0; i < pointCount; i++) {
			points[i] = new PointF();
			velocities[i] = new PointF();
		}

		// Anchors (index % 3 == 0) and each segment's second control (index % 3 == 2) sit at a
		// random distance in [radius, 4·radius/3), at evenly spaced angles from a random rotation.
		for(int i = 0; i < pointCount; i += 3) {
			float currentRadius = radius + this.random.nextFloat() * radius / 3;
			points[i].x = center.x + currentRadius * (float) Math.cos(rotationAngle + segmentAngle * i);
			points[i].y = center.y + currentRadius * (float) Math.sin(rotationAngle + segmentAngle * i);
		}
		for(int i = 2; i < pointCount; i += 3) {
			float currentRadius = radius + this.random.nextFloat() * radius / 3;
			points[i].x = center.x + currentRadius * (float) Math.cos(rotationAngle + segmentAngle * i);
			points[i].y = center.y + currentRadius * (float) Math.sin(rotationAngle + segmentAngle * i);
		}
		// Each segment's first control mirrors the previous second control through the anchor,
		// anchor + (anchor − previous), so the curve joins smoothly; for segment 0 the previous
		// point is the last one.
		float rvx = points[0].x - points[pointCount - 1].x;
		float rvy = points[0].y - points[pointCount - 1].y;
		points[1].x = points[0].x + 1f * rvx;
		points[1].y = points[0].y + 1f * rvy;
		for(int i = 3; i < pointCount; i += 3) {
			rvx = points[i].x - points[i - 1].x;
			rvy = points[i].y - points[i - 1].y;
			// i + 1 stays in range because pointCount is a multiple of 3 and i is at most
			// pointCount − 3.
			points[i + 1].x = points[i].x + 1f * rvx;
			points[i + 1].y = points[i].y + 1f * rvy;
		}
		center = this.center;
		for(int i = 0; i < pointCount; i++) {
			float rpx = points[i].x - center.x;
			float rpy = points[i].y - center.y;
			// The extra 0.1 avoids dividing by zero when a point coincides with the centre.
			float len = (float) Math.hypot(rpx, rpy) + 0.1f;
			// Outward speed is about radius/20 per frame; for radius 20 that is about 1 px, or
			// about 50 px over the 50-frame life.
			velocities[i].x = rpx / len * radius / 20;
			velocities[i].y = rpy / len * radius / 20;
		}
		// minStep keeps that starting speed, which isComplete uses to detect neighbours that have
		// slowed.
		minStep = radius / 20;
		updatePath();

		// shorten the life of points whose path runs off the image or into a differing pixel
		for(int i = 0; i < pointCount; i++) {
			// Shifts the point so the centre maps to pixel (offsetX, offsetY) of the sampled
			// image.
			float testx = points[i].x - center.x + offsetX;
			float testy = points[i].y - center.y + offsetY;
			// One sample per pixel of total travel over life frames; below 1 px, divs is 0,
			// nothing is tested and pointLife stays 0.
			float dist = velocities[i].length() * life;
			int divs = (int) dist;
			float xDiff = velocities[i].x * life;
			float yDiff = velocities[i].y * life;
			boolean breakflag = false;
			for(int j = 0; j < divs; j++) {
				int px = (int) (testx + (xDiff * j / dist));
				int py = (int) (testy + (yDiff * j / dist));
				if(px < 0 || py < 0 || px >= this.width || py >= this.height) {
					breakflag = true;
				} else {
					int test = pixels[py * width + px];
					if(lightOnDark) {
						// the alpha threshold is taken from the tested pixel
						if(Color.alpha(test) > 5 + 250 * (150f / (colorDistance((0x00ffffff & test), 0x00ffffff) + 150))) {
							breakflag = true;
						}
					} else {
						if(colorDistance(test, color) > 100) breakflag = true;
					}
				}
				if(breakflag) {
					// Converts the hit step into a remaining-life mark: with life 50, divs 50 and
					// a hit at j 10, pointLife is 41, so halving starts on the 10th frame, when
					// life has counted down to 41.
					pointLife[i] = life - (int) (life * (float) j / divs) + 1;
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds the outline as pointCount/3 cubics, the last of which closes back to point 0. It
	 * then clips the path to its rounded bounds to get tight integer bounds, widened by the blur
	 * extent plus 3 so blurred edges are redrawn.
	 */
	public final void updatePath() {
		path.reset();
		path.moveTo(points[0].x, points[0].y);
		int i = 3;
		while(i < pointCount) {
			path.cubicTo(points[i - 2].x, points[i - 2].y, points[i - 1].x, points[i - 1].y, points[i].x, points[i].y);
			i += 3;
		}
		path.cubicTo(points[pointCount - 2].x, points[pointCount - 2].y, points[pointCount - 1].x, points[pointCount - 1].y,
			points[0].x, points[0].y);
		path.close();
		path.computeBounds(bounds4, true);
		int dirtyAdj = (int) brush.getBlurExtent() + 3;
		bounds4.round(boundsInt);
		// The region of the bounds serves as the clip that setPath needs to turn the path into
		// pixels.
		tempRegion.set(boundsInt);
		pathRegion.setPath(path, tempRegion);
		pathRegion.getBounds(bounds);
		inflate(dirtyAdj);
		dirty = true;
	}

	@Override
	public void draw(Canvas c) {
		if(c != null) {
			c.drawPath(path, brush);
		}
	}

	/**
	 * Returns true while frames remain and false once life reaches 0, so a true result means the
	 * blob is still changing.
	 */
	@Override
	public boolean isComplete() {
		if(life <= 0) return false;
		for(int i = 0; i < pointCount; i++) {
			points[i].x += velocities[i].x;
			points[i].y += velocities[i].y;
			int next = i + 1 >= pointCount ? 0 : i + 1;
			int prev = i - 1 < 0 ? pointCount - 1 : i - 1;
			// If a neighbour has dropped below half its starting speed and has fallen more than
			// radius/4 away, this point slows by 10% so the outline does not stretch thin.
			if(velocities[next].length() < minStep / 2 && Math.hypot(points[i].x - points[next].x, points[i].y - points[next].y) > radius / 4) {
				velocities[i].x *= 0.9f;
				velocities[i].y *= 0.9f;
			} else if(velocities[prev].length() < minStep / 2 && Math.hypot(points[i].x - points[prev].x, points[i].y - points[prev].y) > radius / 4) {
				velocities[i].x *= 0.9f;
				velocities[i].y *= 0.9f;
			}
			// Once life has counted down to the point's mark, its speed halves every frame;
			// unblocked points keep pointLife 0 and are never halved here.
			if(pointLife[i] >= life) {
				velocities[i].x /= 2f;
				velocities[i].y /= 2f;
			}
		}
		updatePath();
		life--;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match Petal(Parcel). Image size, offsets and bounds are not written,
		// and the Parcel constructor recomputes the path and bounds through updatePath.
		super.writeToParcel(dest, flags);
		center.writeToParcel(dest, flags);
		writePoints(dest, points);
		writePoints(dest, velocities);
		dest.writeIntArray(pointLife);
		dest.writeInt(pointCount);
		dest.writeInt(life);
		dest.writeFloat(minStep);
		dest.writeInt(color);
		dest.writeByte(lightOnDark ? (byte) 1 : (byte) 0);
		dest.writeFloat(radius);
	}

	public Petal(Parcel in) {
		super(in);
		center = new PointF();
		center.readFromParcel(in);
		points = readPoints(in);
		velocities = readPoints(in);
		pointLife = in.createIntArray();
		pointCount = in.readInt();
		life = in.readInt();
		minStep = in.readFloat();
		color = in.readInt();
		lightOnDark = in.readByte() != 0;
		radius = in.readFloat();
		updatePath();
	}
}
