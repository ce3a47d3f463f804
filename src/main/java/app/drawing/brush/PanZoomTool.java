/*
 * Turns touch gestures into view changes on the listener: a one-finger drag pans the offset, and a
 * two-finger pinch steps zoom between fit-to-screen, 1X, 2X and 4X. isTracking and isPinching mark
 * the gesture in progress: touch-down starts a drag, a second pointer with id 1 switches it to a
 * pinch, and any up or cancel ends both. Panning is measured from the offset saved at touch-down,
 * and a pinch acts only once the finger distance changes by more than 100 pixels, then ends, so
 * each pinch makes at most one zoom step.
 */
package app.drawing.brush;

import android.graphics.PointF;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;

import com.jallelio.drawportal.R;

/**
 * Allows user to pan and zoom the current drawing
 */
public class PanZoomTool extends DrawTool2 {
	
	public PanZoomTool(BlurPaint paint) {
		super(paint);
		dirty = false;
		isTracking = false;
		isPinching = false;
	}

	@Override
	public int getToolSerial() {
		return 6 + 1;
	}

	@Override
	public void setActive(boolean on) {
		active = on;
		showMessage(R.string.pan_1);
		}

	public boolean isTracking;
	public boolean isPinching;

	@Override
	public boolean onTouch(MotionEvent event) {
		if (!active)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				isTracking = false;
				isPinching = false;
				break;
			case MotionEvent.ACTION_DOWN:
				cursorX = lastX2 = event.getX(0);
				cursorY = lastY2 = event.getY(0);
				// During a drag, pinchCenterX and pinchCenterY hold the offset at touch-down
				// rather than a pinch centre.
				pinchCenterX = listener.offset.x;
				pinchCenterY = listener.offset.y;
				isTracking = true;
				isPinching = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the pointer with id 1 turns a drag into a pinch; further fingers are
				// ignored.
				if (isTracking && event.getPointerId(event.getActionIndex()) == 1) {
					isTracking = false;
					isPinching = true;
					lastX = event.getX(event.getActionIndex());
					lastY = event.getY(event.getActionIndex());
					// Start distance and midpoint are in screen pixels, from the first finger's
					// down position and the new finger.
					pinchStartDistance = (float) Math.hypot(lastX - cursorX, lastY - cursorY);
					pinchCenterX = (lastX + cursorX) / 2;
					pinchCenterY = (lastY + cursorY) / 2;
				}
				// falls through to the move handling
			case MotionEvent.ACTION_MOVE:
				boolean action1y = false;
				boolean action2y = false;
				int pointIndex1y = 0;
				int pointIndex2y = 0;
				// Pointers are found by id because their index in the event can change as fingers
				// lift.
				for (int i=0; i < event.getPointerCount(); i++) {
					if (event.getPointerId(i) == 0) {
						pointIndex1y = i;
						action1y = true;
						}
					else if (event.getPointerId(i) == 1) {
						pointIndex2y = i;
						action2y = true;
						}
					}
				// While the view is fitted to the screen, dragging shows a hint and does not pan.
				if (isTracking && listener.scaled) {
					showMessage(R.string.pan_2);
					}
				if (isTracking && action1y && !listener.scaled) {
					lastX2 = event.getX(pointIndex1y);
					lastY2 = event.getY(pointIndex1y);
					float dx = lastX2 - cursorX;
					float dy = lastY2 - cursorY;
					// The screen delta is divided by scale to get world units: at 2X a 100-pixel
					// drag to the right lowers offset.x by 50.
					listener.setOffset(pinchCenterX - dx / listener.scale, pinchCenterY - dy / listener.scale);
					listener.updateRects();
					return true;
					}
				if (isPinching) {
					// If a finger is missing from this event, its last known position is used.
					float x2 = lastX2;
					float y2 = lastY2;
					float x3 = lastX;
					float y3 = lastY;
					if (action1y) {
						x2 = event.getX(pointIndex1y);
						y2 = event.getY(pointIndex1y);
						}
					if (action2y) {
						x3 = event.getX(pointIndex2y);
						y3 = event.getY(pointIndex2y);
						}
					float distance = (float) Math.hypot(x2-x3, y2-y3);
					float dDist = pinchStartDistance - distance;
					// A positive dDist means the fingers moved closer, e.g. from 400 to 280 pixels
					// gives 120, which zooms out.
					if (dDist > 100) {
						PointF point = listener.screenToWorld(pinchCenterX, pinchCenterY);
						// pinch in: step the zoom down (4X/other -> 2X, 2X -> 1X, 1X -> fit)
						if (!listener.scaled) {
							if (listener.scale > 0.9f && listener.scale < 1.1f) {
								listener.fitToScreen();
								}
							else if (listener.scale > 1.9f && listener.scale < 2.1f) {
								listener.scale = 1.0f;
								listener.zoomAt(point.x, point.y);
								}
							else {
								listener.scale = 2.0f;
								listener.zoomAt(point.x, point.y);
								}
							}
						showToast(getString(R.string.panzoom) + " " + listener.scale + "X");
						isPinching = false;
						isTracking = false;
						return true;
						}
					if (dDist < -100) {
						PointF point = listener.screenToWorld(pinchCenterX, pinchCenterY);
						// pinch out: step the zoom up (fit -> 1X, 1X -> 2X, 2X -> 4X)
						if (listener.scaled) {
							listener.scaled = false;
							listener.scale = 1.0f;
							listener.zoomAt(point.x, point.y);
							}
						else if (listener.scale > 0.9f && listener.scale < 1.1f) {
							listener.scale = 2.0f;
							listener.zoomAt(point.x, point.y);
							}
						else if (listener.scale > 1.9f && listener.scale < 2.1f) {
							listener.scale = 4.0f;
							listener.zoomAt(point.x, point.y);
							}
						showToast(getString(R.string.panzoom) + listener.scale + "X");
						isPinching = false;
						isTracking = false;
						return true;
						}
					}
				break;
			}
		// Every event returns true while the tool is active, even when nothing changed.
		return true;
	}

	public float pinchStartDistance = 0;
	public float lastX2 = 0;
	public float lastY2 = 0;
	public float pinchCenterX;
	public float pinchCenterY;

	public PanZoomTool(Parcel source) {
		super(source);
		// Gesture state is not parceled, so a restored tool starts with no gesture in progress.
		dirty = false;
		isTracking = false;
		isPinching = false;
	}
	
	@SuppressWarnings("UnusedDeclaration")
    public static final Creator<PanZoomTool> CREATOR = new Creator<PanZoomTool>() {
		@Override
		public PanZoomTool createFromParcel(Parcel source) {
			return new PanZoomTool(source);
			}

		public PanZoomTool[] newArray(int size) {
			return new PanZoomTool[size];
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
