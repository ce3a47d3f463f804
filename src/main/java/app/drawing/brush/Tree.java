/*
 * Grows a plant-like stroke one segment per isComplete call, adding leaves at branch points and
 * finishing with a ring of circles at the tip. grow draws each new PathStroke from the current tip
 * along BranchData's angle and tapers the older segments. It mutates that BranchData in place,
 * advancing mAngle and mNextBranch. Once the computed length reaches mSize, grow builds the ring
 * once, and after that only the leaves keep animating. Every change widens the inherited dirty
 * bounds, and grow returns true while anything changed, so the tree reports done only when nothing
 * moved.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import java.util.ArrayList;
import java.util.Random;

/**
 * Grows a branching stroke that sprouts leaves and ends in a ring of circles
 */
public class Tree extends DrawTool {

	public static final Creator<Tree> CREATOR = new Creator<Tree>() {
		@Override
		public Tree createFromParcel(Parcel source) {
			return new Tree(source);
		}

		@Override
		public Tree[] newArray(int size) {
			return new Tree[size];
		}
	};
	public PointF ringCenter;
	public float ringRadius, currentLength;
	public BranchData branchData;
	public PointF trunkTip;
	public int branchCount;
	public ArrayList<PathStroke> segments;
	public ArrayList<ShrinkingBlob> leaves;
	public ArrayList<PointF> ringPoints;
	public BlurPaint fillPaint, ringPaint, leafPaint;
	public boolean mirrored;

	public Tree(BlurPaint tool, BlurPaint background, BranchData data, PointF origin, Random rand) {
		super(tool, rand);
		// The fill paint copies the tool's paint. Leaves and strokes are fixed opaque green, and
		// the ring paint takes the background colour so the inner circle in draw cuts a hole.
		fillPaint = new BlurPaint(tool);
		fillPaint.setStyle(Paint.Style.FILL);
		leafPaint = new BlurPaint(fillPaint);
		leafPaint.setColor(0xff00ff00);
		ringPaint = new BlurPaint(fillPaint);
		ringPaint.setColor(background.getColor());
		brush.setColor(0xff00ff00);
		segments = new ArrayList<>(50);
		leaves = new ArrayList<>(10);
		branchData = data;
		// Copies the origin because the tip moves as segments are added.
		trunkTip = new PointF(origin.x, origin.y);
		currentLength = 3;
		branchCount = 0;
		mirrored = random.nextBoolean();
		// The first segment is added at once; if mSize is 3 or less, the ring is built immediately
		// instead.
		grow();
	}
	@Override
	public void setRandom(Random random) {
		this.random = random;
		for(ShrinkingBlob b : leaves) b.random = random;
	}
	public final ShrinkingBlob createLeaf() {
		// Alternates leaf sides on successive branches: when not mirrored, branch 0 gets quadrant
		// 1 and branch 1 gets quadrant 0, and mirroring swaps this. Quadrant 0 aims in (−0.5, 0]
		// radians, quadrant 1 in [π, π + 0.5).
		int quadrant = mirrored?branchCount%2: branchCount%2==0?1:0;
		float baseAngle = quadrant == 0 ? -random.nextFloat() / 2 : (float) Math.PI + random.nextFloat() / 2;
		return new ShrinkingBlob(leafPaint, trunkTip, (int) branchData.mSize * 4, random, baseAngle, true);
	}

	public final boolean grow() {
		boolean extended = false;
		if(currentLength < branchData.mSize) {
			BlurPaint stroke = new BlurPaint(brush);
			stroke.setStrokeWidth(3);
			PathStroke newStroke = new PathStroke(stroke, trunkTip);
			float currentX = trunkTip.x;
			float currentY = trunkTip.y;
			for(int i = 0; i < branchData.mNumSteps; i++) {
				// Y is subtracted so a positive angle grows upward on a y-down canvas. After each
				// step the angle drifts by mDev plus uniform noise within ±mMaxVar/2.
				currentX += branchData.mStep * (float) Math.cos(branchData.mAngle);
				currentY -= branchData.mStep * (float) Math.sin(branchData.mAngle);
				newStroke.addPoint(currentX, currentY);
				branchData.mAngle += branchData.mDev;
				branchData.mAngle += (random.nextFloat() - 0.5f) * branchData.mMaxVar;
			}
			trunkTip.x = currentX;
			trunkTip.y = currentY;
			// Length is counted from the segments that existed before this one: with mRate 2 and
			// four earlier segments it is 9, and growth stops once it reaches mSize.
			currentLength = 1 + segments.size() * branchData.mRate;
			if(branchData.mMaxBranches > 0) {
				if(branchData.mMaxBranches == 1) {
					// With a single branch, exactly one leaf appears the first time the length
					// passes mSize·mFirstBranch.
					if(currentLength > branchData.mSize * branchData.mFirstBranch && branchCount == 0) {
						leaves.add(createLeaf());
						branchCount = 1;
					}
				} else {
					if(branchCount < branchData.mMaxBranches && currentLength > branchData.mSize * branchData.mNextBranch) {
						leaves.add(createLeaf());
						branchCount++;
						// Later thresholds are spaced evenly between the first and last fractions,
						// with wobble of ±delta/2. With first 0.2, last 0.8 and 4 branches, delta
						// is 0.2, so after the first leaf the next falls near 0.4 ± 0.1.
						float delta = (branchData.mLastBranch - branchData.mFirstBranch) / (branchData.mMaxBranches - 1);
						float wobble = (random.nextFloat() - 0.5f) * delta;
						branchData.mNextBranch = (delta * branchCount) + branchData.mFirstBranch + wobble;
					}
				}
			}
			// The bounds restart at the new stroke and are widened by every retapered older
			// segment.
			bounds.set(newStroke.getDirtyRect());
			for(int i = 0; i < segments.size(); i++) {
				PathStroke stroke2 = segments.get(i);
				// Older segments get thicker: with currentLength 9 and mRate 2, segments 0 to 3
				// become 9, 7, 5 and 3, while the new stroke keeps width 3.
				stroke2.setStrokeWidth(currentLength - i * branchData.mRate);
				bounds.union(stroke2.getDirtyRect());
			}
			segments.add(newStroke);
			extended = true;
			dirty = true;
		} else {
			// The null check makes the ring build only once, between 5 and 9 points on a radius of
			// 2 to 3 times mSize.
			if(ringPoints == null) {
				ringRadius = branchData.mSize * (2f + random.nextFloat());
				int ringSegments = 5 + random.nextInt(5);
				ringPoints = new ArrayList<>(ringSegments);
				float cx = trunkTip.x, cy = trunkTip.y;
				ringCenter = new PointF(cx, cy);
				double angBet = Math.PI * 2 / ringSegments;
				for(int i = 0; i < ringSegments; i++) {
					ringPoints.add(new PointF(ringCenter.x + ringRadius * (float) Math.cos(i * angBet),
						ringCenter.y + ringRadius * (float) Math.sin(i * angBet)));
				}
				// Each small circle has radius π·R/n, half the 2πR/n spacing, so neighbours touch.
				// rp is the farthest reach from the centre, and the blur extent plus 3 is added as
				// a margin.
				float rp = (float) Math.PI * ringRadius / ringPoints.size() + ringRadius;
				int bb = (int) (rp + fillPaint.getBlurExtent()) + 3;
				int cx2 = (int) (ringCenter.x);
				int cy2 = (int) (ringCenter.y);
				bounds.union(cx2 - bb, cy2 - bb, cx2 + bb, cy2 + bb);
				dirty = true;
				extended = true;
			}
		}
		// Leaves animate on every call, even after growth stops, and keep the tree reporting
		// changes while any leaf does.
		for(ShrinkingBlob leaf : leaves) {
			if(leaf.isComplete()) {
				extended = true;
				dirty = true;
			}
			bounds.union(leaf.getDirtyRect());
		}
		return extended;
	}

	@Override
	public void draw(Canvas c) {
		if(c != null) {
			for(PathStroke p : segments) p.draw(c);
			for(ShrinkingBlob leaf : leaves) leaf.draw(c);
			// The ring draws its outer circles and full disk first, then a background-coloured
			// disk at 0.75 of the radius, leaving a band.
			if(ringPoints != null) {
				float p = (float) Math.PI * ringRadius / ringPoints.size();
				for(PointF pt : ringPoints) {
					c.drawCircle(pt.x, pt.y, p, fillPaint);
				}
				c.drawCircle(ringCenter.x, ringCenter.y, ringRadius, fillPaint);
				c.drawCircle(ringCenter.x, ringCenter.y, ringRadius * 0.75f, ringPaint);
			}
		}
	}

	@Override
	public boolean isComplete() {
		return grow();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match Tree(Parcel). ringPoints and ringCenter are null before the ring
		// exists, which the Parcel typed-list and parcelable calls write and read back as null.
		super.writeToParcel(dest, flags);
		PathStroke.writeStrokes(dest, segments, flags);
		dest.writeTypedList(leaves);
		dest.writeTypedList(ringPoints);
		dest.writeParcelable(ringCenter, flags);
		dest.writeFloat(ringRadius);
		fillPaint.writeToParcel(dest, flags);
		ringPaint.writeToParcel(dest, flags);
		leafPaint.writeToParcel(dest, flags);
		trunkTip.writeToParcel(dest, flags);
		dest.writeFloat(currentLength);
		dest.writeInt(branchCount);
		branchData.writeToParcel(dest, flags);
		dest.writeByte(mirrored?(byte)1:(byte)0);
	}

	public Tree(Parcel in) {
		super(in);
		segments = PathStroke.readStrokes(in);
		leaves = in.createTypedArrayList(ShrinkingBlob.CREATOR);
		ringPoints = in.createTypedArrayList(PointF.CREATOR);
		ringCenter = in.readParcelable(PointF.class.getClassLoader());
		ringRadius = in.readFloat();
		fillPaint = new BlurPaint(in);
		ringPaint = new BlurPaint(in);
		leafPaint = new BlurPaint(in);
		trunkTip = new PointF();
		trunkTip.readFromParcel(in);
		currentLength = in.readFloat();
		branchCount = in.readInt();
		branchData = new BranchData(in);
		mirrored = in.readByte()!=0;
	}

	/**
	 * Parameters controlling how a tree branch grows
	 */
	public static class BranchData implements Parcelable {
		public static final Creator<BranchData> CREATOR = new Creator<BranchData>() {
			@Override
			public BranchData createFromParcel(Parcel source) {
				return new BranchData(source);
			}

			@Override
			public BranchData[] newArray(int size) {
				return new BranchData[size];
			}
		};
		/**
		 * mAngle is in radians and is advanced during growth, and mNextBranch is rewritten at each
		 * branch, so the saved values reflect progress so far.
		 */
		public float mStep, mRate, mSize, mAngle, mDev, mMaxVar;
		public int mNumSteps;
		public boolean hasleaves;
		public float mFirstBranch, mLastBranch, mNextBranch;
		public int mMaxBranches;

		public BranchData() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "BranchData{" +
					", mStep=" + mStep +
					", mRate=" + mRate +
					", mSize=" + mSize +
					", mAngle=" + mAngle +
					", mDev=" + mDev +
					", mMaxVar=" + mMaxVar +
					", mNumSteps=" + mNumSteps +
					", hasleaves=" + hasleaves +
					", mFirstBranch=" + mFirstBranch +
					", mLastBranch=" + mLastBranch +
					", mNextBranch=" + mNextBranch +
					", mMaxBranches=" + mMaxBranches +
					'}';
		}

		/**
		 * The write order here must match the BranchData(Parcel) constructor field for field.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(mStep);
			dest.writeFloat(mRate);
			dest.writeFloat(mSize);
			dest.writeFloat(mAngle);
			dest.writeFloat(mDev);
			dest.writeFloat(mMaxVar);
			dest.writeInt(mNumSteps);
			dest.writeByte(hasleaves ? (byte) 1 : (byte) 0);
			dest.writeFloat(mFirstBranch);
			dest.writeFloat(mLastBranch);
			dest.writeFloat(mNextBranch);
			dest.writeInt(mMaxBranches);
		}

		public BranchData(Parcel in) {
			mStep = in.readFloat();
			mRate = in.readFloat();
			mSize = in.readFloat();
			mAngle = in.readFloat();
			mDev = in.readFloat();
			mMaxVar = in.readFloat();
			mNumSteps = in.readInt();
			hasleaves = in.readByte() != 0;
			mFirstBranch = in.readFloat();
			mLastBranch = in.readFloat();
			mNextBranch = in.readFloat();
			mMaxBranches = in.readInt();
		}
	}
}
