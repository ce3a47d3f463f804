/*
 * At each touch-down inside the drawing area, copies a square of pixels centred on the touch from
 * the drawing bitmap, or from a composite of two layers while collecting. It passes the pixels to
 * a new Petal item together with the touch position's offset inside the possibly clipped square.
 */
package app.drawing.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;

import com.jallelio.drawportal.R;
import java.util.ArrayList;

public class SmartDropBrush extends ItemBrush
{
	public SmartDropBrush( BlurPaint brush )
	{
		super( brush, 10 );
	}

	@Override
	public void setActive( boolean active )
	{
		this.active = active;
		showToast( getString( R.string.smartdrop_1 ) );
	}


	@Override
	public boolean onTouch( MotionEvent event )
	{
		if (!active)
			return false;
		switch (event.getActionMasked( ))
			{
			case MotionEvent.ACTION_DOWN:
				// The sampled square's side is ten times size; a stroke of 8 gives size 6, a side
				// of 60 and a half of 30.
				int size = (int)( brush.getStrokeWidth( ) * 0.75f );
				cursorX = event.getX( );
				cursorY = event.getY( );
				PointF pos = listener.screenToWorld( cursorX, cursorY );
				if (!listener.containsPoint( pos ))
					return false;
				brush.randomizeColor( );
				Bitmap source = listener.drawBitmap;
				int buffer = size * 10;
				int half = buffer/2;
				int padLeft;
				int x = ((int)pos.x ) - half;
				int right = ((int)pos.x ) + half;
				// When clipped at the left, padLeft is the touch's distance from the new left
				// edge; touch x 10 with half 30 gives x -20, so padLeft is 10 and x is 0.
				if (x < 0)
					{
					padLeft = x + half;
					x = 0;
					}
				else
					padLeft = half;
				int y = ((int)pos.y ) - half;
				int bottom = ((int)pos.y ) + half;
				int width, height;
				int padUp;
				if (y < 0)
					{
					padUp = y + half;
					y = 0;
					}
				else
					padUp = half;
				// The right and bottom edges are clamped to the bitmap, then turned into width and
				// height by subtracting the clipped origin.
				if (bottom > source.getHeight( ))
					height = source.getHeight( );
				else height = bottom;
				if (right > source.getWidth( ))
					width = source.getWidth( );
				else width = right;
				width -= x;
				height -= y;
				int colors[] = new int[width * height];


				if (listener.collecting)
					{
					Rect src = new Rect( x, y, x + width, y + height );
					Rect dest = new Rect( 0, 0, width, height );
					// stack both layers into a temporary bitmap and sample that
					Bitmap bm = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
					Canvas c = new Canvas( bm );
					// Both layers are always stacked, but their order depends on enabled: the
					// buffer goes under the drawing, or the drawing goes under the buffer when
					// source is swapped.
					if (listener.enabled)
						c.drawBitmap( listener.bufferBitmap, src, dest, null );
					else
						{
						Bitmap temp = listener.bufferBitmap;
						c.drawBitmap( source, src, dest, null );
						source = temp;
						}
					c.drawBitmap( source, src, dest, null );
					bm.getPixels( colors, 0, width, 0, 0, width, height );
					// The temporary bitmap is freed once its pixels are copied into colors.
					bm.recycle( );
					}

				else
					source.getPixels( colors, 0, width, x, y, width, height );

				Petal petal = new Petal( colors, width, height, padLeft, padUp, brush, pos, size, random );
				items.add( petal );
				dirty = true;
				pending = true;

				return true;

			} // end switch
		return false;
	}

	@Override
	public void init( )
	{
		brush.setStrokeCap( Paint.Cap.ROUND );
		brush.setStyle( Paint.Style.FILL );
		brush.setStrokeJoin( Paint.Join.ROUND );
		brush.setAntiAlias( true );
	}

	@Override
	public int getToolSerial( )
	{
		return 10;
	}
	
	@Override
	public boolean undo()
	{
		showToast( getString( R.string.smartdrop_2 ) );
		return super.undo();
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
	 * Only superclass state is parceled; the item list is read back as Petal objects.
	 */
	public SmartDropBrush( Parcel in )
	{
		super( in );
		items = (ArrayList) in.createTypedArrayList( Petal.CREATOR );
		applyRandom();
	}

	public static final Parcelable.Creator<SmartDropBrush> CREATOR = new Parcelable.Creator<SmartDropBrush>( )
	{
		@Override
		public SmartDropBrush createFromParcel( Parcel source )
		{
			return new SmartDropBrush( source );
		}


		@Override
		public SmartDropBrush[] newArray( int size )
		{
			return new SmartDropBrush[size];
		}
	};
}
