/*
 * Spawns a burst effect at each touch-down that lands inside the drawing area. Before each burst
 * it gives the brush paint a new random colour, and afterwards it flags the tool dirty and
 * pending. The four images the effects use are decoded in attachContext and pushed into every
 * effect already in the item list, while new effects get them when created. clearHistory queues
 * each effect's area for redraw, empties the list and recycles the images, so attachContext has to
 * run again before later bursts have images.
 */
package app.drawing.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;

import com.jallelio.drawportal.R;
import java.util.ArrayList;

public class BurstBrush extends ItemBrush
{
    /**
     * Set in attachContext and recycled and nulled in clearHistory. A burst created between
     * clearHistory and the next attachContext receives null for all four.
     */
    public Bitmap starBitmap, popperBitmap, boomBitmap, heartBitmap;

    public BurstBrush(BlurPaint paint)
    {
        super(paint, 5);
    }

    @Override
    public void attachContext(Context context)
    {
        super.attachContext(context);

        starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.staricon);
        boomBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.boom);
        popperBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.partypopper);
        heartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hearticon);
        // Effects already in the list, such as those restored by the Parcel constructor, get the
        // freshly decoded images here.
        for (DrawTool item : items)
        {
            BurstEffect burstEffect = (BurstEffect) item;
            burstEffect.launcher.setBitmap(popperBitmap);
            burstEffect.flash.setBitmap(boomBitmap);
            burstEffect.leftPuffs.setBitmap(starBitmap);
            burstEffect.rightPuffs.setBitmap(heartBitmap);
        }
    }


    @Override
    public boolean onTouch(MotionEvent event)
    {
        if (!active)
        {
            return false;
        }

        // Only a touch-down does anything. A touch-down outside the drawing area falls through and
        // returns false, leaving the event unconsumed.
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                cursorX = event.getX();
                cursorY = event.getY();
                PointF origin = listener.screenToWorld(cursorX, cursorY);
                if (listener.containsPoint(origin))
                {
                    brush.randomizeColor();
                    // Size is the stroke width cast to int, then halved by integer division, e.g.
                    // 31.0 gives 15.
                    BurstEffect burstEffect = new BurstEffect(brush, origin, (int) brush.getStrokeWidth() / 2, random, starBitmap, boomBitmap, popperBitmap, heartBitmap, listener.screenSize.y);
                    items.add(burstEffect);
                    dirty = true;
                    pending = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void init()
    {
        brush.setStrokeCap(Paint.Cap.SQUARE);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setAntiAlias(true);
    }

    @Override
    public void clearHistory()
    {
        pending = false;
        dirty = false;

        if (soundPlayer != null)
        {
            soundPlayer.releaseAll();
        }
        // Each effect's rect is queued before the list is emptied so the areas the bursts covered
        // get repainted.
        for (DrawTool item : items)
        {
            listener.addDirtyRect(item.getDirtyRect());
        }
        items.clear();

        if (starBitmap != null)
        {
            starBitmap.recycle();
        }
        if (popperBitmap != null)
        {
            popperBitmap.recycle();
        }
        if (boomBitmap != null)
        {
            boomBitmap.recycle();
        }
        if (heartBitmap != null)
        {
            heartBitmap.recycle();
        }
        starBitmap = null;
        popperBitmap = null;
        boomBitmap = null;
        heartBitmap = null;
    }

    @Override
    public int getToolSerial()
    {
        return 23;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<BurstBrush> CREATOR = new Parcelable.Creator<BurstBrush>()
    {
        public BurstBrush createFromParcel(Parcel in)
        {
            return new BurstBrush(in);
        }

        public BurstBrush[] newArray(int size)
        {
            return new BurstBrush[size];
        }
    };

    public BurstBrush(Parcel p)
    {
        super(p);

        // Restored effects have no images until attachContext runs.
        items = (ArrayList) p.createTypedArrayList(BurstEffect.CREATOR);

        applyRandom();
    }
}
