/*
 * Sprays clusters of small curved stalks while the first pointer is down. onTouch only records the
 * world position and sets drawing, and each later step call uses that flag once to draw five
 * layers of stalks straight onto the listener's drawCanvas. The union of every segment's dirty
 * area is reported to the listener once per burst. canDraw returns false, and nothing beyond
 * superclass state is parceled.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.DrawTool2;
import app.drawing.PathStroke;

import com.jallelio.drawportal.CanvasView;

public class SprayBrush extends DrawTool2 implements Parcelable
{


	public Rect dirtyRect6;
	public PointF center;
	public boolean drawing;

	public SprayBrush( BlurPaint brush )
	{
		super( brush );
		mode = 5;
		visible = true;
		dirtyRect6 = new Rect( );
		center = new PointF( );
		drawing = false;
		dirty = false;
		setStrokeWidth2(brush.getStrokeWidth());
	}
	
	@Override
	public void setStrokeWidth2(float strokeWidth)
	{
		// Maps the incoming width to 1 + width/15, so 30 becomes 3.
		super.setStrokeWidth2(1 + strokeWidth / 15.0f);
	}

	@Override
	public void releaseAll( )
	{
		if (brush.slot > 0)
		{
		// The blur grows with both slot and width: slot 4 at width 3 gives 0.03.
		brush.setBlurRadius( (brush.slot * brush.getStrokeWidth( )) / 400.0f );
		}
		else
		brush.setBlurEnabled(false);

	}

	@Override
	public boolean onTouch( MotionEvent event )
	{
		if (!active)
			return false;
		boolean pointerOn = false;
		int pointerIndex = 0;
		// Finds the index of pointer id 0; events without that pointer are ignored, so extra
		// fingers never spray.
		for (; pointerIndex < event.getPointerCount( ); pointerIndex++ )
		{
			if (event.getPointerId( pointerIndex ) == 0)
			{
				pointerOn = true;
				break;
			}
		}
		if (!pointerOn)
			return false;
		switch (event.getActionMasked( ))
		{
			case MotionEvent.ACTION_DOWN:
			{
				// ACTION_DOWN falls through to ACTION_MOVE, so a new colour is rolled and the
				// position is recorded in the same event.
				brush.randomizeColor( );
			}
			case MotionEvent.ACTION_MOVE:
			{
				PointF pos = listener.screenToWorld( event.getX( pointerIndex ), event.getY( pointerIndex ) );
				cursorX = pos.x;
				cursorY = pos.y;
				drawing = true;
			}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				drawing = false;
			}
				return false;
			default:
				return false;
		} // end switch
		// Every path returns false, even after recording a position.
		return false;

	}

	@Override
	public void init( )
	{
		brush.setStrokeCap( Paint.Cap.SQUARE );
		brush.setStyle( Paint.Style.STROKE );
		brush.setStrokeJoin( Paint.Join.ROUND );
		brush.setAntiAlias( true );
	}
	
		@Override
		public void deactivate( )
		{
			super.deactivate( );
			drawing = false;
		}

		@Override
		public boolean step( )
		{
			Canvas canvas = listener.drawCanvas;
			if (!drawing || null == canvas)
				return false;
			// Clearing the flag means each touch event yields at most one burst, however often
			// step is called.
			drawing = false;

			center.set( cursorX, cursorY );

			boolean newBounds = true;
			float strokeWidth = brush.getStrokeWidth( );
			int nice = (int)strokeWidth;
			// The cluster diameter grows with the whole-number width; width 3 gives 100.
			float treeSize = 40 + 20*nice;
			if (listener.containsPoint(center))
			{
				int layers = 5;
				for (int l = 0; l < layers; l++ )
				{
					BlurPaint drawPaint = null;
					PathStroke path = null;
					float skip = treeSize / layers;
					// Five vertical bands split the diameter, and each layer picks a random offset
					// inside its own band, from -treeSize/2 upward.
					float ell = (float)( skip*l + (-treeSize/2.0f ));
					ell  += (float)(random.nextFloat(  ))*skip;
					float y = (float)cursorY + ell;

					float base = treeSize/2;
					float a = base * base;
					float b = ell;
					// Half the chord of the cluster circle at that vertical offset; base 50 and
					// offset -30 give 40, so x falls in [cx-40, cx+40).
					float poo = (float)Math.sqrt ( a - (float)(b * b));
					float total = poo * 2;
					float begin = (float)(cursorX - total/2);
					float x = (float)begin + (float)(total*random.nextFloat());
					// A random angle within about 15 degrees of straight up; y is subtracted
					// below, so larger sines go up the screen.
					float direction = random.nextFloat()*0.5235988f - 0.2617994f + 1.5707964f;
					float oldBias = random.nextFloat()*strokeWidth/2.0f + strokeWidth;

					float stroke = (random.nextFloat()*2.0f + oldBias)/2.0f;
					float primary = strokeWidth < 2.1f ? 2.1f : strokeWidth;
					// the bend is chosen once and applied on every segment of this stalk
					float turn;
					// The bend keeps turning the stalk in the direction it already leans from
					// vertical.
					if (direction >= Math.PI/2)
						turn = random.nextFloat()* 0.02f + 0.005f;
					else
						turn = random.nextFloat()* -0.02f - 0.005f;
					// Segment count is nice plus 0 to nice/5+1 extra; width 3 gives 3 or 4
					// segments.
					int skim = random.nextInt( nice/5 + 2);
					int hub = nice + skim;

					BlurPaint oldie = new BlurPaint( brush );
					oldie.setStrokeWidth( stroke );
					for (int i = 0; i < hub; i++)
					{
						path = new PathStroke( oldie,  x, y);

						float midX = x + (float)Math.cos( direction ) * primary;
						float midY = y - (float)Math.sin( direction ) * primary;
						path.addPoint( midX, midY );
						direction += turn;

						x = midX + (float)Math.cos( direction  ) * primary;
						y = midY - (float)Math.sin( direction  ) * primary;

						path.addPoint( x , y );
						path.draw( canvas );
						// newBounds lives outside the layer loop, so only the very first segment
						// resets dirtyRect6 and every later one grows it.
						if (newBounds)
						{
							DrawTool.inflateRectFrom( dirtyRect6, path.getDirtyRect(), 0 );
						newBounds = false;
						}
						else
							DrawTool.expandToInclude( dirtyRect6, path.getDirtyRect(), 0 );

					}

					// Tip segments are a quarter of the stalk width long, but never shorter than
					// 2.1.
					float squeeze = stroke / 4.0f;
					float myStroke =  squeeze < 2.1f ? 2.1f : squeeze;
					drawPaint = new BlurPaint( brush );
					int focus = drawPaint.getColor( );

					float[] colorXTRA = CanvasView.rgbToHsl( focus );
					float plasma = 0.0f;
					// taper the tip: each segment thinner and lighter than the last
					do
					{
						// Each tip pass makes the stroke 0.25 thinner and the lightness 2 higher
						// (capped at 100) until the width is 1 or less; a stroke of 2.0 gives 4
						// passes ending at 1.0.
						plasma=(float)(stroke-0.25);
						drawPaint.setStrokeWidth( plasma );

						float math =  (float)(colorXTRA[2] + 2.0);
						if (math > 100)
							math = 100;

						colorXTRA[2] = math;


						focus = CanvasView.hslToRgb( colorXTRA );
						drawPaint.setColor( focus );
						stroke = plasma;


						path = new PathStroke( drawPaint, x, y);

						float midX = x + (float)Math.cos( direction ) * myStroke;
						float midY = y - (float)Math.sin( direction ) * myStroke;
						path.addPoint( midX, midY );
						direction += turn;
						x = midX + (float)Math.cos( direction  ) * myStroke;
						y = midY - (float)Math.sin( direction  ) * myStroke;

						path.addPoint( (x ),y );
						path.draw( canvas );
						DrawTool.expandToInclude( dirtyRect6, path.getDirtyRect(), 0 );
					}
					while (plasma > 1);
				}
				// One rectangle covering all five layers is reported after drawing.
				listener.addDirtyRect( dirtyRect6 );
				return true;
			}
			// Nothing is drawn when the cursor lies outside the drawing area, though the flag has
			// already been cleared.
			return false;
		}

	@Override
	public int describeContents( )
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		super.writeToParcel( dest, flags );
	}

	/**
	 * Only superclass state is restored; the per-burst fields start fresh, so no burst is pending.
	 */
	public SprayBrush( Parcel in )
	{
		super( in );
		dirtyRect6 = new Rect( );
		center = new PointF( );
		drawing = false;
		dirty = false;
	}

	public static final Creator<SprayBrush> CREATOR = new Creator<SprayBrush>( )
	{
		@Override
		public SprayBrush createFromParcel( Parcel source )
		{
			return new SprayBrush( source );
		}


		@Override
		public SprayBrush[] newArray( int size )
		{
			return new SprayBrush[size];
		}
	};


	@Override
	public boolean canDraw( )
	{
		return false;
	}


	@Override
	public int getToolSerial( )
	{
		return 14;
	}
}
