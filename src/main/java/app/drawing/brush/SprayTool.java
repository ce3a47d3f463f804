/*
 * Spray tool: each touch-down inside the drawing adds three BubbleShape dots scattered around the
 * touch point to the item list, and undo removes up to three items at once to match. Dots are
 * drawn as filled round shapes at half the requested alpha.
 */
package app.drawing.brush;

import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import java.util.ArrayList;

public class SprayTool extends ItemListTool {

// default constructor

	public SprayTool(BlurPaint paint) {
		super(paint, 10);
		}

	@Override
	public void init() {
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStyle(Paint.Style.FILL);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setAntiAlias(true);
		// Halves the alpha as setAlpha2 does, e.g. 200 becomes 100.
		brush.setAlpha(brush.getAlpha() / 2);
		}


	@Override
	public int getToolSerial() {
		return 20 + 1;
		}

	public PointF sprayPoint = new PointF();

	@Override
	public void setAlpha2(int alpha) {
		alpha /= 2;
		brush.setAlpha(alpha);
		}

	@Override
	public boolean undo() {
		int count = 0;
		boolean updateNeeded = false;
		// Each removed item's area is passed to listener.addDirtyRect before removal so it is
		// redrawn; the loop stops after three items or when the list is empty.
		while (items.size() > 0 && count < 3) {
			DrawTool item = items.get(items.size() - 1);
			listener.addDirtyRect(item.getDirtyRect());
			items.remove(items.size() - 1);
			updateNeeded = true;
			count++;
			}
		// With no items left the tool has nothing to draw or commit.
		if (items.size() == 0) {
			dirty = false;
			pending = false;
			}
		return updateNeeded;
		}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (!active)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				cursorX = event.getX();
				cursorY = event.getY();
				PointF point = listener.screenToWorld(cursorX, cursorY);
				if (listener.containsPoint(point)) {
					brush.randomizeColor();
					// Stroke width must be at least 1, since nextInt(0) throws
					// IllegalArgumentException.
					int outer = (int) brush.getStrokeWidth();
					for (int i = 0; i < 3; i++) {
						// Dot size runs from outer/2 to (2*outer - 1)/2, e.g. 5 to 9 for outer 10.
						int dotSize = (random.nextInt(outer) + outer) / 2;
						// The Gaussian distance can be negative, which flips the dot to the
						// opposite side; most dots fall within 2 * outer of the touch.
						float xOffset = ((float) random.nextGaussian() * outer) * 2;
						float rotation = random.nextFloat() * (float) Math.PI * 2;
						sprayPoint.x = point.x + (float) Math.cos(rotation) * xOffset;
						sprayPoint.y = point.y + (float) Math.sin(rotation) * xOffset;
						// sprayPoint is the same scratch point for all three dots.
						BubbleShape bubble = new BubbleShape(brush, sprayPoint, dotSize, random, listener.bufferSize.x, listener.bufferSize.y);
						items.add(bubble);
						}
					dirty = true;
					pending = true;
					return true;
					}
				return false;
			}
		return false;
		}



	public SprayTool(Parcel source) {
		super(source);
		// Items are rebuilt with the BubbleShape CREATOR.
		items = (ArrayList) source.createTypedArrayList(BubbleShape.CREATOR);
		applyRandom();
		}

	@SuppressWarnings("UnusedDeclaration")
    public static final Creator<SprayTool> CREATOR = new Creator<SprayTool>() {
		@Override
		public SprayTool createFromParcel(Parcel source) {
			return new SprayTool(source);
			}

		public SprayTool[] newArray(int size) {
			return new SprayTool[size];
			}
		};

	@Override
	public int describeContents() {
		return 0;
		}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		}
	}
