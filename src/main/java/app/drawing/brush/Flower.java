package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;

import java.util.Random;

/**
 * spawned by the flower brush
 */
public class Flower extends DrawTool {
  public PointF center;
  public PointF endPoint;
  public PointF[] petalOuter;   //outer end of petal, relative to center
  public PointF[] petalInner;   //inner end of petal, relative to center
  public int petalCount;       //number of petals
  public int life;             //number of frames remaining. bloom is removed when this reaches zero
  public int radius;           //width of bloom
  public float drift;          //distance the bloom moves toward the end point each frame
  public BlurPaint outlinePaint;//thick gray stem
  public BlurPaint ringPaint;  //white ring around the center
  public BlurPaint centerPaint;//yellow centerpiece


  public Flower(BlurPaint paint, PointF p, int radius, Random random) {
    super(paint,random);
    this.radius=radius;
    this.outlinePaint=new BlurPaint(paint);
    outlinePaint.setColor(Color.GRAY);
    outlinePaint.setStrokeWidth(paint.getStrokeWidth()*2.5f);
    if (paint.blurOn) {
      outlinePaint.setBlurRadius(paint.blurRadius*2.5f);
    }
    this.centerPaint=new BlurPaint(paint);
    centerPaint.setColor(Color.YELLOW);
    centerPaint.setStrokeWidth(radius/15f);
    this.ringPaint=new BlurPaint(centerPaint);
    ringPaint.setColor(Color.WHITE);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setStrokeWidth(radius/3f);
    this.center=new PointF(p.x,p.y-radius);
    this.endPoint=new PointF(p.x,p.y);
    this.life=300;
    this.drift=radius*.75f/(float)life;


    this.petalOuter=new PointF[50];
    this.petalInner=new PointF[50];
    //determine petal count and the bounds of the drawing
    layoutPetals();
  }

  public final void layoutPetals() {
    float range=radius/40+6;
    int min=3;
    petalCount=(int)(random.nextFloat()*range)+min;  //randomly between 3 and range+2 petals
    float step= (float)(2*Math.PI)/(float)petalCount;
    float offset=random.nextFloat();
    for(int i=0;i<petalCount;i++) {
      float pip=radius/3f;
      float r= random.nextFloat()*(float)radius/4.0f+pip;  //outer petal length
      float angle=offset+step*i;
      float x=r*(float)Math.cos(angle);
      float y=r*(float)Math.sin(angle);
      petalOuter[i]=new PointF(x,y);
      float d=(random.nextFloat()*2f+.5f)*(float)radius/5f;
      x=d*(float)Math.cos(angle);
      y=d*(float)Math.sin(angle);
      petalInner[i]= new PointF(x,y);
    }
    RadialGradient gradient=new RadialGradient(center.x,center.y,radius,brush.getColor(),Color.WHITE, Shader.TileMode.CLAMP);
    brush.setShader(gradient);
    centerPaint.setBlurRadius(random.nextFloat()*brush.getStrokeWidth()*2f);
    ringPaint.setBlurRadius((random.nextFloat()*.5f+.5f)*(radius/5f));


    //calc bounds
    float allow=brush.getBlurExtent()+radius*.59f+3.f;       //radius around the center covered by the petals and their blur
    int safe=(int)outlinePaint.getBlurExtent()+3;
    //include the center with radius for blurPaint outline
    bounds.set((int)(center.x-allow),(int)(center.y-allow),(int)(center.x+allow),(int)(center.y+allow));
    //include the endpoint with the outline blur
    includePoint(endPoint,safe);
  }



  @Override
  public void draw(Canvas canvas) {
    if (canvas!=null) {
      //line paint
      canvas.drawLine(center.x,center.y,endPoint.x,endPoint.y,outlinePaint);
      //rings
      canvas.drawPoint(center.x,center.y,ringPaint);
      canvas.drawPoint(center.x,center.y,centerPaint);
      //petals
      for (int i=0;i<petalCount;i++) {
        canvas.drawLine(petalInner[i].x+center.x,petalInner[i].y+center.y,
                        petalOuter[i].x+center.x,petalOuter[i].y+center.y,brush);
      }
    }
  }

  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out,flags);

    out.writeParcelable(center,flags);
    out.writeParcelable(endPoint,flags);
    out.writeTypedArray(petalOuter,flags);
    out.writeTypedArray(petalInner,flags);
    out.writeInt(petalCount);
    out.writeInt(life);
    out.writeInt(radius);
    out.writeFloat(drift);
    out.writeParcelable(outlinePaint,flags);
    out.writeParcelable(ringPaint,flags);
    out.writeParcelable(centerPaint,flags);
  }


  @Override
  public boolean isComplete() {
    if (life>0) {
      center.y+=drift;
      dirty=true;
      layoutPetals();
      life--;
      return true;
    } else {
      return false;
    }
  }

  //the order here must match the order in writeToParcel
  public Flower(Parcel in) {
    super(in);
    center=(PointF)in.readParcelable(PointF.class.getClassLoader());
    endPoint=(PointF)in.readParcelable(PointF.class.getClassLoader());
    petalOuter=in.createTypedArray(PointF.CREATOR);
    petalInner=in.createTypedArray(PointF.CREATOR);
    petalCount=in.readInt();
    life=in.readInt();
    radius=in.readInt();
    drift=in.readFloat();
    outlinePaint=in.readParcelable(BlurPaint.class.getClassLoader());
    ringPaint=in.readParcelable(BlurPaint.class.getClassLoader());
    centerPaint=in.readParcelable(BlurPaint.class.getClassLoader());

  }

  public static final Parcelable.Creator<Flower> CREATOR
          = new Parcelable.Creator<Flower>() {
    public Flower createFromParcel(Parcel in) {
      return new Flower(in);
    }

    public Flower[] newArray(int size) {
      return new Flower[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }
}
