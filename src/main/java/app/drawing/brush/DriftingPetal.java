/*
 * Runs one animated particle: it starts at a point with a random velocity, and each isComplete
 * call moves it one tick, extends a PathStroke trail behind it and widens bounds to cover the old
 * spot, the new spot and the trail. Velocity is pushed by a drift that is re-rolled every ten
 * ticks and clamped to ±2 per axis. The particle stops after its lifetime runs out or once it
 * leaves the area grown by size on each side. writeToParcel and the Parcel constructor must read
 * and write fields in the same order.
 */
package app.drawing.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BitmapBuffer;
import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.PathStroke;

import java.util.Random;

public class DriftingPetal extends DrawTool
{
    public PointF position;
    public int size;
    public int direction;
    public int lifetime;
    public PointF velocity;
    public PointF drift;
    public BitmapBuffer owner;
    public PathStroke sprite;
    public Matrix matrix;
    public Paint paint;
    public int maxX;
    public int maxY;
    public int phase;



    public DriftingPetal( BlurPaint brush, PointF pos, Random random, BitmapBuffer owner, int phase, int size, int maxX, int maxY )
    {
        super( brush, random );
        this.size = size;
        this.maxX = maxX;
        this.maxY = maxY;
        this.phase = phase;
        direction = random.nextInt(2);
        this.owner = owner;
        position = new PointF( pos.x, pos.y );
        drift = new PointF( 0,0 );
        // Each component is nextFloat()*4 - 2, so it lies in [-2, 2); for example, 0.75 gives 1.0.
        velocity = new PointF( ( this.random.nextFloat( )*2*2 ) -2, (this.random.nextFloat( )*2*2 ) -2 );
        // A box one pixel larger than the sprite square, using integer size/2; size 20 at x 100
        // gives left 89 and right 111.
        bounds.set( (int)(position.x - size/2 -1), (int)(position.y - size/2 -1), (int)(position.x + size/2 +1) , (int)(position.y + size/2 + 1));
        matrix = new Matrix();
        // Mirrors horizontally first, then moves the origin to the sprite's top-right corner, so
        // the flipped image lands on the square.
        matrix.preScale( -1,1);
        matrix.postTranslate( position.x + size/2.0f, position.y - size/2.0f  );
        lifetime = 300;
        // The trail starts a quarter of size below the centre, the same offset isComplete uses for
        // each added point.
        pos.y += size/4.0f;
        sprite = new PathStroke( this.brush,  pos );
        bounds.union( sprite.getDirtyRect() );
        dirty = true;
        paint = new Paint( );
        paint.setAntiAlias(true);

    }


    public void draw2( Canvas canvas )
    {
        if (null != canvas)
            sprite.draw(canvas);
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
        position.writeToParcel( dest, flags );
        velocity.writeToParcel( dest, flags );
        drift.writeToParcel( dest, flags );
        dest.writeInt( size );
        dest.writeInt( direction );
        dest.writeInt( phase );
        dest.writeInt(lifetime);
        dest.writeInt(maxX );
        dest.writeInt(maxY);
        sprite.writeToParcel( dest, flags );
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; matrix, bounds and paint are
     * rebuilt from the restored position instead of being parceled.
     */
    public DriftingPetal( Parcel in )
    {
        super( in );
        position = new PointF( );
        position.readFromParcel( in );
        velocity = new PointF( );
        velocity.readFromParcel( in );
        drift = new PointF( );
        drift.readFromParcel(in);
        size = in.readInt( );
        direction = in.readInt( );
        phase = in.readInt( );
        lifetime = in.readInt( );
        maxX = in.readInt( );
        maxY = in.readInt( );
        sprite = new PathStroke( in );
        matrix = new Matrix();
        matrix.preScale( -1,1);
        matrix.postTranslate( position.x + size/2.0f, position.y - size/2.0f  );
        bounds.set( (int)(position.x - size/2 -1), (int)(position.y - size/2 -1), (int)(position.x + size/2 +1) , (int)(position.y + size/2 + 1));
        bounds.union( sprite.getDirtyRect() );
        paint = new Paint( );
        paint.setAntiAlias(true);
    }

    /**
     * Returns true after moving one tick and false once finished, so callers keep stepping while
     * it returns true.
     */
    @Override
    public boolean isComplete( )
    {
        // Leaving the area by more than size on any side ends the particle at once by zeroing
        // lifetime.
        if (position.x < -size || position.y < -size || position.x  > ( maxX + size ) || position.y > (maxY + size))
            lifetime = 0;
        if ( lifetime <= 0 )
            return false;
        // Bounds are reset to the old footprint before moving, so the union below covers both
        // where it was and where it is now.
        bounds.set( (int)(position.x - size/2 -1), (int)(position.y - size/2 -1), (int)(position.x + size/2 +1) , (int)(position.y + size/2 + 1));
        position.x += velocity.x;
        position.y += velocity.y;


        sprite.addPoint( position.x, position.y + size/4.0f );

        bounds.union( (int)(position.x - size/2 -1), (int)(position.y - size/2 -1), (int)(position.x + size/2 +1) , (int)(position.y + size/2 + 1));
        bounds.union( sprite.getDirtyRect() );

        matrix.reset();
        matrix.preScale( -1,1);
        matrix.postTranslate( position.x + size/2.0f, position.y - size/2.0f  );

        // Drift is added after the move, so a new velocity takes effect on the next tick.
        velocity.x += drift.x;
        velocity.y += drift.y;
        if (velocity.x > 2)
            velocity.x = 2;
        else if (velocity.x < -2)
            velocity.x = -2;
        if (velocity.y > 2)
            velocity.y = 2;
        else if (velocity.y < -2)
            velocity.y = -2;
        // pick a new drift every 10 frames
        if ((lifetime % 10) == 0)
            {
            // Each drift component is nextFloat()*0.4 - 0.2, in [-0.2, 0.2); the first tick has
            // lifetime 300, which is a multiple of 10, so drift is set straight away.
            drift.x = (random.nextFloat() * 2 / 5 ) - 0.2f;
            drift.y = (random.nextFloat() * 2 / 5) - 0.2f;

            }
        // Decremented after the drift check, so a fresh particle lives at most 300 ticks.
        lifetime--;
        dirty = true;
        return true;
    }

    public static final Parcelable.Creator<DriftingPetal> CREATOR = new Parcelable.Creator<DriftingPetal>( )
    {
        @Override
        public DriftingPetal createFromParcel( Parcel source )
        {
            return new DriftingPetal( source );
        }


        @Override
        public DriftingPetal[] newArray( int size )
        {
            return new DriftingPetal[size];
        }
    };


}
