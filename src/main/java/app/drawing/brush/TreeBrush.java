/*
 * Grows one tree per touch. A down event inside the drawing is mapped to world coordinates and
 * starts a Tree2 trunk with fixed growth settings and a size taken from the stroke width. The
 * trunk goes into the inherited item list, and a parcel restores that list as Tree2 objects.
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
 * brush for growing trees
 */
public class TreeBrush extends ItemListTool {


  public TreeBrush(BlurPaint paint) {
    super(paint,2);
  }

  @Override
  public int getToolSerial() {
    return 25;
  }

  @Override
  public boolean onTouch(MotionEvent event) {
    if (active) {
      int action=event.getActionMasked();
      if (action==MotionEvent.ACTION_DOWN) {
        // The truncated stroke width becomes the trunk's number of growth iterations. Each
        // iteration adds numSteps segments of length step, so width 20 gives 20 × 5 × 5 = 500
        // units of trunk.
        int size=(int)this.brush.getStrokeWidth();
        cursorX=event.getX();
        cursorY=event.getY();
        PointF p=listener.screenToWorld(cursorX,cursorY);
        if (listener.containsPoint(p)) {
          brush.randomizeColor();
          //create branch data
          Tree2.BranchData data=new Tree2.BranchData();
          // The start angle is -PI/2 plus at most ±0.1. Because Tree2.grow does y -=
          // step·sin(angle), each segment first moves y by about +5, and the angle may later stray
          // up to 0.4 from the start.
          data.angle=data.startAngle=(random.nextFloat()-.5f)*.2f-1.5707964f;
          data.maxVar=1.5f;
          data.maxAngleDev =.4f;
          data.size=size;
          data.step=5f;
          data.numSteps=5;
          // The first child may start once age exceeds 10–20% of size, and up to three children
          // are spaced toward 60%.
          data.nextBranch=data.firstBranch =random.nextFloat()*.1f + .1f;
          data.lastBranch=.6f;
          data.maxBranches = 3;
          Tree2 child=new Tree2(brush,data,p,this.random);

          items.add(child);
          dirty=true;
          pending=true;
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


  public TreeBrush(Parcel in) {
    super(in);
    // Items are rebuilt as Tree2 objects, the type onTouch adds.
    items=(ArrayList) in.createTypedArrayList(Tree2.CREATOR);
    refreshItems();
    applyRandom();
  }


  public static final Parcelable.Creator<TreeBrush> CREATOR= new Parcelable.Creator() {

    @Override
    public TreeBrush createFromParcel(final Parcel parcel) {
      return new TreeBrush(parcel);
    }

    @Override
    public TreeBrush[] newArray(final int i) {
      return new TreeBrush[i];
    }
  };

}
