/*
 * A stamp tool that pairs a cake image stamp with a FlowerBrush2 of flower strokes, so one tap
 * places a cake and three flowers. Handle indexes are shared: indexes below
 * strokes.getHandleCount() refer to flower items, and higher ones are shifted down into the base
 * class's stamps, a mapping kept by onChange, getBounds and canDrawAt alike. Setters forward to
 * both parts, and parceling writes the base state and then the flower state, which the parcel
 * constructor reads back in the same order.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.ViewPortal;

import com.jallelio.drawportal.R;

public class CakeStamp extends StampBrush {

	public CakeStamp(BlurPaint paint) {
		super(paint, R.drawable.cake, 5);
		strokes = new FlowerBrush2(brush);
		mode = 5;
		visible = true;
		// Through the override below, stamps get twice the paint width and flowers the plain
		// width.
		setStrokeWidth2(paint.getStrokeWidth());
		}

	@Override
	public int getToolSerial() {
		return 15 + 5;
		}

	public FlowerBrush2 strokes;

	@Override
	public void setAlpha2(int alpha) {
		brush.setAlpha(alpha);
		paint2.setAlpha(alpha);
		strokes.brush.setAlpha(alpha);
		}

	@Override
	public void setSizePercent(int size) {
		super.setSizePercent(size);
		strokes.setSizePercent(size);
		}

	@Override
	public void setColor2(int color) {
		brush.setColor(color);
		strokes.brush.setColor(color);
		}

	@Override
	public void onChange(int index, boolean on) {
		// Flower handles come first: with 6 flower handles, index 7 maps to stamped[1].
		if (index >= strokes.getHandleCount()) {
			index -= strokes.getHandleCount();
			stamped[index] = on;
			}
		else {
			strokes.items.get(index).setDirty(on);
			}
		}

	public void setActive(boolean active) {
		this.active = active;
		showMessage(R.string.stamp_1);
		strokes.active = active;
		}
	
	public void setListener(ViewPortal listener) {
		this.listener = listener;
		strokes.listener = listener;
		}
	
	public void setEnabled(boolean enabled) {
		strokes.brush.randomColorOn = enabled;
		}
	
	public void setStrokeWidth2(float width) {
		super.setStrokeWidth2(width * 2);
		strokes.setStrokeWidth2(width);
		}

	public void drawContent(Canvas canvas) {
		super.drawContent(canvas);
		strokes.drawContent(canvas);
		}

	public boolean onTouch(MotionEvent event) {
		if (!active)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				cursorX = event.getX();
				cursorY = event.getY();
				// Colour is re-randomized on every touch-down, even when the point lies outside
				// the drawing.
				brush.randomizeColor();
				PointF point = listener.screenToWorld(cursorX, cursorY);
				if (listener.containsPoint(point)) {
					super.onTouch(event);
					// Width is read after super.onTouch, and the same point object is moved
					// between flowers.
					float size = brush.getStrokeWidth();
					// For size 20 at (100,100) the flowers land at (100,70), (124,80) and (76,80),
					// one above the cake and two on either side.
					point.y -= 1.5f * size;
					strokes.addFlower(point);
					point.y += 0.5f * size;
					point.x += 1.2f * size;
					strokes.addFlower(point);
					point.x -= 2.4f * size;
					strokes.addFlower(point);
					return true;
					}
				return false;
			}
		return false;
		}

	public void clearHistory() {
		super.clearHistory();
		strokes.clearHistory();
		}
	
	public boolean step() {
		return strokes.step();
		}
	
	public boolean undo() {
		// One stamp undo and three flower undos match the one cake and three flowers added per
		// tap; only the last flower undo's result is returned.
		super.undo();
		strokes.undo();
		strokes.undo();
		return strokes.undo();
		}

	public Rect getBounds(int index) {
		if (index >= strokes.getHandleCount()) {
			return super.getBounds(index - strokes.getHandleCount());
			}
		else return strokes.items.get(index).getDirtyRect();
		}

	public int getHandleCount() {
		return strokes.getHandleCount() + super.getHandleCount();
		}

	public boolean isPending() {
		return (strokes.pending || pending);
		}
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		strokes.writeToParcel(dest, flags);
		}

	public boolean isDirty() {
		// Reports only the flower brush's dirty flag.
		return strokes.dirty;
		}

	public boolean canDrawAt(int index) {
		if (index >= strokes.getHandleCount()) {
			return super.canDrawAt(index - strokes.getHandleCount());
			}
		return strokes.items.get(index).dirty;
		}

	public CakeStamp(Parcel source) {
		super(source);
		// Flower state follows the base state in the parcel, as writeToParcel writes it.
		strokes = new FlowerBrush2(source);
		}
	
	@SuppressWarnings("UnusedDeclaration")
    public static final Creator<CakeStamp> CREATOR = new Creator<CakeStamp>() {
		@Override
		public CakeStamp createFromParcel(Parcel source) {
			return new CakeStamp(source);
			}

		public CakeStamp[] newArray(int size) {
			return new CakeStamp[size];
			}
		};

	@Override
	public int describeContents() {
		return 0;
		}

	}
