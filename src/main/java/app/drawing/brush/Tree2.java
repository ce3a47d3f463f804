package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import java.util.ArrayList;
import java.util.Random;

/**
 * a growing tree branch together with its child branches
 */
public class Tree2 extends DrawTool {
  /**
   * helper class to store data related to a single branch of the tree
   */
  public static class BranchData implements Parcelable {
    public float startAngle;  //angle the branch started at
    public float maxAngleDev; //how much greater or less then startAngle the current angle is allowed to become
    public float step;        //[length] of each step
    public int size;          //number of growth iterations of the branch
    public float angle;       //angle of current step, relative to horizontal x axis
    public float maxVar;      //maximum change in angle from step to step
    public int numSteps;      //number of line segments added per growth iteration
    public float firstBranch; //size at which first branch is allowed to start. as a fraction of this branches size
    public float lastBranch;  //size at which the last branch is allowed to start. as a fraction of this branches size
    public float nextBranch;  //size at which the next branch is allowed to start. occurs near firstBranch+i*(lastBranch-firstBranch)/(maxBranches-1)
    public int maxBranches;   //maximum number of child branches

    @Override
    public String toString() {
      return "BranchData{" +
              "mStartAngle=" + startAngle +
              ", mMaxAngleDev=" + maxAngleDev +
              ", mStep=" + step +
              ", mSize=" + size +
              ", mAngle=" + angle +
              ", mMaxVar=" + maxVar +
              ", mNumSteps=" + numSteps +
              ", mFirstBranch=" + firstBranch +
              ", mLastBranch=" + lastBranch +
              ", mNextBranch=" + nextBranch +
              ", mMaxBranches=" + maxBranches +
              '}';
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      parcel.writeFloat(startAngle);
      parcel.writeFloat(maxAngleDev);
      parcel.writeFloat(step);
      parcel.writeInt(size);
      parcel.writeFloat(angle);
      parcel.writeFloat(maxVar);
      parcel.writeInt(numSteps);
      parcel.writeFloat(firstBranch);
      parcel.writeFloat(lastBranch);
      parcel.writeFloat(nextBranch);
      parcel.writeInt(maxBranches);

    }

    public static final Parcelable.Creator<BranchData> CREATOR= new Parcelable.Creator() {

      @Override
      public BranchData createFromParcel(final Parcel parcel) {
        return new BranchData(parcel);
      }

      @Override
      public BranchData[] newArray(final int i) {
        return new BranchData[i];
      }
    };

    public BranchData() {
    }

    public BranchData(final Parcel in) {
      startAngle=in.readFloat();
      maxAngleDev =in.readFloat();
      step=in.readFloat();
      size=in.readInt();
      angle=in.readFloat();
      maxVar=in.readFloat();
      numSteps =in.readInt();
      firstBranch =in.readFloat();
      lastBranch=in.readFloat();
      nextBranch=in.readFloat();
      maxBranches=in.readInt();
    }

  }

  public PathStroke skeleton;      //line that traces the skeleton
  public ArrayList<Tree2> branches;     //child branches
  public BlurPaint paint;         //brush for drawing the inner line of the tree
  public BlurPaint childPaint;    //brush for child branches
  public PointF tip;               //current end point of the tree
  public int age;                  //age of the branch
  public int childCount;           //current number of child branches
  public BranchData data;           //growth parameters of this branch
  public boolean mirrored;         //which way this branch wants to mirror creation of children
  public int life;                 //remaining calls to isComplete before the tree stops

//--- build tree methods  ------------------------------------------------------------------------------------------------------------- BUILD TREE



  /**
   * helper method for creating child branches
   * builds the data of the next child from this branches data
   * @return newBranch
   */
  public final BranchData createChildData() {
    BranchData newBranch=new BranchData();
    boolean mirror;
    if (mirrored) {
      mirror=childCount%2!=0;
    } else {
      mirror=childCount%2==0;
    }
    float mult= mirror?1:-1;
    float cAngle=newBranch.angle = data.angle - mult * 1f;  //start angle of child
    newBranch.maxAngleDev =data.maxAngleDev;
    newBranch.maxVar =data.maxVar;
    cAngle=(float)(cAngle % (2*Math.PI));
    newBranch.angle=cAngle;
    //keep the angle within (-PI/2, 3PI/2]
    if (cAngle> 1.5*Math.PI) {
      newBranch.angle=-((float)(2*Math.PI)-cAngle);
    } else if (cAngle<-Math.PI/2) {
      newBranch.angle=(float)(2*Math.PI)+cAngle;
    }
    newBranch.startAngle=newBranch.angle;
    newBranch.size=(int)((float)data.size*.5f);
    newBranch.maxBranches =data.maxBranches-1;
    newBranch.step=data.step;
    newBranch.numSteps =data.numSteps;
    if (newBranch.maxBranches ==1) {
      newBranch.nextBranch =newBranch.firstBranch=.5f;
    } else {
      newBranch.nextBranch =newBranch.firstBranch=.5f-newBranch.maxBranches *.05f;
    }
    newBranch.lastBranch=data.lastBranch*.95f;
    return newBranch;
  }



  /**
   *  grow the shrub by one iteration
   * @return  true if growth happened, otherwise false
   */
  public final boolean grow() {
    boolean growth=false;
    if (age<data.size) {
      float x=tip.x;
      float y=tip.y;
      for (int i = 0;i< data.numSteps;i++) {
        x=x+ data.step *(float)Math.cos(data.angle);    //extend line
        y=y- data.step *(float)Math.sin(data.angle);
        skeleton.addPoint(x,y);
        data.angle += (random.nextFloat() - .5f) * data.maxVar;  //vary angle
        if (data.angle - data.startAngle> data.maxAngleDev) {     //restrict angle
          data.angle = data.startAngle+ data.maxAngleDev;
        }
        if (data.angle - data.startAngle<-data.maxAngleDev) {
          data.angle = data.startAngle- data.maxAngleDev;
        }
      }
      age++;
      //handle child creation
      if (data.maxBranches >0) {
        if (data.maxBranches ==1) {
          if(age> data.firstBranch * data.size && childCount==0) {
            BranchData newBranch=createChildData();
            Tree2 child=new Tree2(childPaint,newBranch,tip,this.random);
            branches.add(child);
            childCount=1;
          }
        } else {
          if(childCount<data.maxBranches) {
            if (age>data.nextBranch* data.size) {
              BranchData newBranch=createChildData();
              Tree2 child=new Tree2(childPaint,newBranch,tip,this.random);
              branches.add(child);
              childCount++;
              float sizeDelta= (data.lastBranch- data.firstBranch)/(data.maxBranches-1);
              data.nextBranch =data.firstBranch +childCount *sizeDelta + (random.nextFloat()-.5f)*sizeDelta;
            }
          }
        }
      }
      tip.x=x;
      tip.y=y;

      bounds.set(skeleton.getDirtyRect());
      growth=true;
      dirty=true;
    }
    //grow all the children
    for (Tree2 child:branches) {
      if (child.grow()) {
        growth=true;
        dirty=true;
      }

      //update the overall bounds, include those of our branches
      bounds.union(child.bounds);
    }

    return growth;
  }


  /**
   * sets the random of this branch and of all children
   */
  @Override
  public void setRandom(Random random) {
    this.random=random;
    for (Tree2 tree:branches) {
      tree.setRandom(random);
    }
  }


//--- draw methods  ---------------------------------------------------------------------------------------------------------DRAW METHODS


  /**
   * draw the tree using coordinates from the tree
   * @param canvas
   */
  public final void drawTree(Canvas canvas) {
    //draw tree contents, a skeleton of a single point is drawn as a point
    if (canvas!=null && skeleton.path!=null && skeleton.points!=null) {
      if (skeleton.points.size()==1) {
        PointF point=skeleton.points.get(0);
        canvas.drawPoint(point.x,point.y,paint);
      } else {
        canvas.drawPath(skeleton.path,paint);
      }
    }
    //draw children
    for (Tree2 child:branches) {
      child.drawTree(canvas);
    }
  }

  /**
   * draw the tree using coordinates from the tree with an offset
   * @param canvas
   */
  public final void drawTreeOffset(Canvas canvas, int xOff,int yOff) {
    //draw tree contents, a skeleton of a single point is drawn as a point
    if (canvas!=null && skeleton.path!=null && skeleton.points!=null) {
      if (skeleton.points.size()==1) {
        PointF point=skeleton.points.get(0);
        canvas.drawPoint(point.x+xOff,point.y+yOff,paint);
      } else {
        Path path=new Path();
        skeleton.path.offset(xOff,yOff,path);
        canvas.drawPath(path,paint);
      }
    }
    //draw children
    for (Tree2 child:branches) {
      child.drawTreeOffset(canvas,xOff,yOff);
    }
  }

  /**
   * draw all skeleton paths
   * @param canvas
   */
  public final void drawSkeleton(Canvas canvas) {
    skeleton.draw(canvas);
    //draw children
    for (Tree2 child:branches) {
      child.drawSkeleton(canvas);
    }
  }

  /**
   * draw all skeleton paths at an offset
   * @param canvas
   */
  public final void drawSkeletonOffset(Canvas canvas, int xOff, int yOff) {
    skeleton.drawAt(canvas,xOff,yOff);
    //draw children
    for (Tree2 child:branches) {
      child.drawSkeletonOffset(canvas,xOff,yOff);
    }
  }


  /**
   * draws the tree and all its branches to the canvas
   *
   * @param canvas
   */
  @Override
  public void draw(Canvas canvas) {
    if (canvas!=null) {
      drawSkeleton(canvas);
      drawTree(canvas);
    }
  }

  /**
   * draw the tree and all its branches to the canvas at an offset
   * from the initial drawing to the canvas
   *
   * @param canvas
   */
  @Override
  public void drawAt(Canvas canvas, int xOff, int yOff) {
    if (canvas!=null) {
      drawSkeletonOffset(canvas, xOff, yOff);
      drawTreeOffset(canvas,xOff,yOff);
    }
  }

  @Override
  public boolean isComplete() {
    life--;
    if (life<=0) {
      return false;
    } else {
      grow();
      if (age>=data.size && age<data.size+5) {
        //grow the tree brush
        brush.setStrokeWidth(brush.getStrokeWidth()*1.5f);
        brush.setBlurRadius(brush.blurRadius*1.5f);
        paint.setStrokeWidth(paint.getStrokeWidth()*1.5f);
        skeleton.updatePaint(brush);
        dirty=true;
        bounds.union(skeleton.getDirtyRect());
        age++;
        return true;
      }
      if (age>=data.size+5 && age<data.size+8) {
        ///shrink the tree brush
        brush.setStrokeWidth(brush.getStrokeWidth()*.7f);
        brush.setBlurRadius(brush.blurRadius*.7f);
        paint.setStrokeWidth(paint.getStrokeWidth()*.7f);
        skeleton.updatePaint(brush);
        dirty=true;
        bounds.union(skeleton.getDirtyRect());
        age++;
        return true;
      }
      if (age>=data.size+8) {
        locked=true;
      }
      return true;
    }
  }







//---- constructors ------------------------------------------------------------------------------------------------------------------------- CONSTRUCTORS


  /**
   * construct a branch starting at the given point and grow it once
   * @param paint
   * @param initialData
   * @param p (the point the branch starts from)
   * @param random
   */
  public Tree2(BlurPaint paint,BranchData initialData,PointF p, Random random) {
    super(paint,random);
    this.childPaint=new BlurPaint(paint);
    branches=new ArrayList<>(10);
    //layout trunk
    this.paint=new BlurPaint(paint);  //brush for drawing the tree
    this.paint.setColor(Color.WHITE);
    this.paint.setStrokeWidth(paint.getStrokeWidth()/5.0f);
    this.brush.setBlurRadius(paint.getStrokeWidth());
    skeleton=new PathStroke(this.brush,p);
    this.data=initialData;
    tip=new PointF(p.x,p.y);
    age=0;
    childCount=0;
    mirrored=this.random.nextBoolean();

    life=500;
    grow();   //now that we've configured the data we can actually start setting up the different grow steps

    }


  /**
   * construct an object in its final state
   */
  public Tree2(Parcel in) {
    super(in);
    skeleton=new PathStroke(in);
    branches=in.createTypedArrayList(CREATOR);
    paint=new BlurPaint(in);
    childPaint=new BlurPaint(in);
    tip=new PointF();
    tip.readFromParcel(in);
    age=in.readInt();
    childCount=in.readInt();
    data=new BranchData(in);
    mirrored=in.readByte() !=0;
    life=in.readInt();
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel,i);
    skeleton.writeToParcel(parcel,i);
    parcel.writeTypedList(branches);
    paint.writeToParcel(parcel,i);
    childPaint.writeToParcel(parcel,i);
    tip.writeToParcel(parcel,i);
    parcel.writeInt(age);
    parcel.writeInt(childCount);
    data.writeToParcel(parcel,i);
    parcel.writeByte((byte) (mirrored?1:0));
    parcel.writeInt(life);
  }


  public static final Parcelable.Creator<Tree2> CREATOR= new Parcelable.Creator() {

    @Override
    public Tree2 createFromParcel(final Parcel parcel) {
      return new Tree2(parcel);
    }

    @Override
    public Tree2[] newArray(final int i) {
      return new Tree2[i];
    }
  };

}
