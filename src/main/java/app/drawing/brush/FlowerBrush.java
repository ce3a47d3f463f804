/*
 * Plants a leafy Tree item at each touch-down inside the drawing area, using brush for the body
 * and fillPaint for the centre colour. Colour and random-colour changes alternate between those
 * two paints, and useAltColor records which one the next change goes to. setListener must run
 * before drawOverlay, because it builds the preview shape, petal positions and the body, highlight
 * and outline paints. The preview is six petal circles around a centre circle inside a rounded
 * rectangle.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.ViewPortal;

import com.jallelio.drawportal.R;
import java.util.ArrayList;

public class FlowerBrush extends ItemBrush
{

	public BlurPaint fillPaint;
	public RoundRectShape shape;
	public PointF center;
	public PointF[] petals = new PointF[6];
	public float radius;
	public BlurPaint highlightPaint;
	public BlurPaint outlinePaint;
	public BlurPaint bodyPaint;
	public boolean useAltColor;

	public FlowerBrush( BlurPaint brush )
	{

		super( brush, 10 );
		fillPaint = new BlurPaint( this.brush );
		fillPaint.setStyle( Paint.Style.FILL );
		fillPaint.setColor( Color.YELLOW );
		// Alpha is forced to full before comparing, so a translucent yellow brush also switches
		// the centre to red and keeps it distinct from the body.
		if ((brush.getColor( ) | 0xFF000000) == Color.YELLOW)
			fillPaint.setColor( Color.RED );
		useAltColor = false;
		setStrokeWidth2(brush.getStrokeWidth());
	}

	@Override
	public void setColor2( int color )
	{
		// Each call colours one paint and flips the flag: with the flag false the body is
		// recoloured and the flag set, and the next call recolours the centre and clears it.
		if (useAltColor)
			{
			fillPaint.setColor( color );
			buildHighlight( );
			useAltColor = false;
			showMessage( R.string.flower_2 );
			}
		else
			{
			brush.setColor( color );
			buildBody( );
			useAltColor = true;
			showMessage( R.string.flower_1 );
			}
	}

	@Override
	public void setActive( boolean active )
	{
		this.active = active;
		// Stays locked while active; deactivate clears the lock.
		locked = true;
		if (active)
			{
			if (useAltColor)
				showMessage( R.string.flower_1 );
			else
				showMessage( R.string.flower_2 );
			}
	}

	@Override
	public void setListener( ViewPortal listener )
	{
		if (null == listener)
			return;
		this.listener = listener;
		// The preview radius follows the view zoom; at zoom 2 it is 24.
		float radius = listener.zoom * 12;
		shape = new RoundRectShape( 2, 50, 50, 10, 2, 160, Color.BLACK, Color.WHITE, listener );

		RectF bounds = shape.bounds;

		float posX = bounds.centerX( );
		float posY = bounds.centerY( );
		center = new PointF( posX, posY );

		this.radius = radius;
		// Six petals at 60-degree steps, with petal 0 directly right of the centre at a distance
		// of radius.
		for (int i = 0; i < 6; i++ )
			petals[i] = new PointF( center.x + ((float)radius * (float)Math.cos( (i * 2 * Math.PI) / 6 )), center.y + ((float)radius * (float)Math.sin( (i * 2 * Math.PI) / 6 )) );

		// buildBody must run before outlinePaint, which copies bodyPaint.
		buildBody( );
		buildHighlight( );
		outlinePaint = new BlurPaint( bodyPaint );
		outlinePaint.setColor( Color.WHITE );
		outlinePaint.setStrokeWidth( 10 );
		outlinePaint.setStyle( Paint.Style.STROKE );
		outlinePaint.setBlurRadius( 5 );
	}

	@Override
	public void setEnabled( boolean enabled )
	{

		// Uses the same alternation as setColor2, but toggles random-colour mode on the chosen
		// paint and rolls a colour at once.
		if (useAltColor)
			{
			fillPaint.randomColorOn = enabled;
			fillPaint.randomizeColor( );
			buildHighlight( );
			useAltColor = false;
			showMessage( R.string.flower_2 );
			}
		else
			{
			brush.randomColorOn = enabled;
			brush.randomizeColor( );
			buildBody( );
			useAltColor = true;
			showMessage( R.string.flower_1 );
			}
	}

	@Override
	public void setStrokeWidth2( float strokeWidth )
	{
		// Maps the incoming width to width/5 + 6, so 20 becomes 10.
		strokeWidth /= 5.0f;
		strokeWidth += 6f;
		super.setStrokeWidth2(strokeWidth);
	}
	
	public final void buildHighlight( )
	{
		// The preview copy draws unblurred and fully opaque whatever the fill paint's alpha.
		highlightPaint = new BlurPaint( fillPaint );
		highlightPaint.setBlurEnabled(false);
		highlightPaint.setAlpha(255);
	}

	public final void buildBody( )
	{
		bodyPaint = new BlurPaint( brush );
		bodyPaint.setBlurEnabled(false);
		bodyPaint.setStyle( Paint.Style.FILL );
		bodyPaint.setAlpha(255);
	}

	@Override
	public void drawOverlay(Canvas canvas)
	{
		if (shape != null)
			{
			shape.draw( canvas );
			}

		if (center != null)
			{

			// The outlines are drawn first so the filled petals cover their inner half, and the
			// centre circle goes last, on top of the petals.
			float radius = this.radius;
			for (int i = 0; i < 6; i++ )
				canvas.drawCircle( petals[i].x, petals[i].y, radius/2.0f,outlinePaint );
			for (int i = 0; i < 6; i++ )
				canvas.drawCircle( petals[i].x, petals[i].y, radius/2.0f,bodyPaint );
			canvas.drawCircle( center.x, center.y, radius, highlightPaint );

			}
	}

	@Override
	public boolean onTouch( MotionEvent event )
	{
		if (!active)
			return false;
		switch (event.getActionMasked( ))
			{
			case MotionEvent.ACTION_DOWN:

				float size = brush.getStrokeWidth( );
				cursorX = event.getX( );
				cursorY = event.getY( );
				PointF pos = listener.screenToWorld( cursorX, cursorY );

				// A touch outside the drawing area is not consumed and plants nothing.
				if (!listener.containsPoint( pos ))
					return false;

				Tree.BranchData params = new Tree.BranchData( );
				params.mAngle = (float)(Math.PI / 2);
				// mMaxVar falls in [0.05, 0.15), and mDev divides a centred random by it; r 0.9
				// with mMaxVar 0.1 gives 0.4/0.1/400 = 0.01.
				params.mMaxVar = 0.05f + (random.nextFloat( ) * 0.1f);
				params.mDev = ((random.nextFloat( ) - 0.5f) / params.mMaxVar) / 400.0f;
				params.mSize = size;
				params.mStep = 3;
				params.mNumSteps = 2;
				params.mRate = 0.5f;

				params.hasleaves = true;
				// The first branch point falls in [0.25, 0.55), and there are 1 to 4 branches.
				params.mFirstBranch =  0.25f + (random.nextFloat( ) *0.3f);
				params.mNextBranch = params.mFirstBranch;
				params.mLastBranch = 0.75f;
				params.mMaxBranches = random.nextInt(4) + 1;
				Tree tree = new Tree( brush, fillPaint, params, pos, random );
				items.add( tree );
				dirty = true;
				pending = true;
				// Colours are re-rolled after planting, so the next flower differs, and the
				// preview paints are synced when they exist.
				if (brush.randomColorOn)
					{
					brush.randomizeColor( );
					if (null != bodyPaint)
						bodyPaint.setColor( brush.getColor( ) );
					}
				if (fillPaint.randomColorOn)
					{
					fillPaint.randomizeColor( );
					if (null != highlightPaint)
						highlightPaint.setColor( fillPaint.getColor( ) );
					}
				return true;
			} // end switch
		return false;
	}

	@Override
	public void init( )
	{
		brush.setStrokeCap( Paint.Cap.ROUND );
		brush.setStyle( Paint.Style.STROKE );
		brush.setStrokeJoin( Paint.Join.ROUND );
		brush.setAntiAlias( true );
	}

	@Override
	public void deactivate( )
	{
		super.deactivate( );
		locked = false;
	}


	@Override
	public int getToolSerial( )
	{
		return 15;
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
		dest.writeParcelable(fillPaint, flags);
		dest.writeByte((byte)(useAltColor ? 1 : 0));
	}

	/**
	 * Reads superclass state, then the Tree list, the fill paint and the flag; bodyPaint and
	 * highlightPaint are rebuilt when setListener runs.
	 */
	public FlowerBrush( Parcel in )
	{
		super( in );
		items = (ArrayList) in.createTypedArrayList( Tree.CREATOR );
		fillPaint = in.readParcelable( BlurPaint.class.getClassLoader( ) );
		useAltColor = in.readByte( ) != 0;
		applyRandom();
	}

	public static final Parcelable.Creator<FlowerBrush> CREATOR = new Parcelable.Creator<FlowerBrush>( )
	{
		@Override
		public FlowerBrush createFromParcel( Parcel source )
		{
			return new FlowerBrush( source );
		}


		@Override
		public FlowerBrush[] newArray( int size )
		{
			return new FlowerBrush[size];
		}
	};
}
