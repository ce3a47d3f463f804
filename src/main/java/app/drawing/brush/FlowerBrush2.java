/*
 * Plants one flower per touch. A down event inside the drawing is mapped to world coordinates, and
 * addFlower builds a Flower there, sized from the brush's stroke width, and adds it to the
 * inherited item list. A parcel restores that list as Flower objects.
 */
package app.drawing.brush;

import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import java.util.ArrayList;

/**
 * brush for planting individual flowers
 */
public class FlowerBrush2 extends ItemListTool {


  public FlowerBrush2(BlurPaint paint) {
    super(paint,5);
    setStrokeWidth2(paint.getStrokeWidth());
  }

  /**
   * flowers grow only slowly with the stroke width
   * @param strokeWidth
   */
  @Override
  public void setStrokeWidth2(float strokeWidth) {
    // Dampens the width so that flower size grows slowly with it, e.g. 30 becomes 30/15+1 = 3.
    super.setStrokeWidth2(strokeWidth/15.f+1.f);
  }

  @Override
  public int getToolSerial() {
    return 19;
  }


  public void addFlower(PointF p) {
    // The color changes before the Flower is built, because the Flower reads the paint's color for
    // its petal gradient.
    brush.randomizeColor();
    // The radius is sixty times the stroke width, e.g. width 3 gives 180.
    int size=(int)(this.brush.getStrokeWidth()*60);
    Flower child=new Flower(brush,p,size,this.random);
    items.add(child);
    dirty=true;
    pending=true;
  }

  @Override
  public boolean onTouch(MotionEvent event) {
    if (active) {
      int action=event.getActionMasked();
      if (action==MotionEvent.ACTION_DOWN) {
        cursorX=event.getX();
        cursorY=event.getY();
        // The cursor keeps screen coordinates, while the flower goes at the mapped world point. A
        // point outside the drawing returns false.
        PointF p=listener.screenToWorld(cursorX,cursorY);
        if (listener.containsPoint(p)) {
          addFlower(p);
          return true;
        }
        return false;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * configure the inherited brush as per the needs of this type of brush
   */
  @Override
  public void init() {
    this.brush.setStrokeCap(Paint.Cap.ROUND);
    this.brush.setStyle(Paint.Style.STROKE);
    this.brush.setStrokeJoin(Paint.Join.ROUND);
    this.brush.setAntiAlias(true);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel,i);
  }


  public FlowerBrush2(Parcel in) {
    super(in);
    // Items are rebuilt as Flower objects, the type addFlower adds.
    items=(ArrayList) in.createTypedArrayList(Flower.CREATOR);
    applyRandom();
  }


  public static final Parcelable.Creator<FlowerBrush2> CREATOR= new Parcelable.Creator() {

    @Override
    public FlowerBrush2 createFromParcel(final Parcel parcel) {
      return new FlowerBrush2(parcel);
    }

    @Override
    public FlowerBrush2[] newArray(final int i) {
      return new FlowerBrush2[i];
    }
  };

}
