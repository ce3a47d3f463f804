/*
 * Fixed-capacity array of bitmaps filled in order, where count is the next free slot; recycleAll
 * empties it for reuse.
 */
package app.drawing;

import android.graphics.Bitmap;

public class BitmapBuffer
{
    public Bitmap[] bitmaps;
    public int count;

    public BitmapBuffer(int size)
    {
        bitmaps = new Bitmap[size];
        count = 0;
    }

    public void recycleAll()
    {
        // Walks every slot rather than only the first count, so slots set directly through the
        // public array are cleared too.
        for (int i = 0; i < bitmaps.length; i++)
        {
            if (bitmaps[i] != null)
                bitmaps[i].recycle();
            bitmaps[i] = null;
        }
        count = 0;
    }

    public void addScaledBitmap(Bitmap bitmap,
                         int width, int height)
    {
        // Once count reaches the array length, further bitmaps are dropped without error.
        if (count >= bitmaps.length)
            return;

        bitmaps[count] = Bitmap.createScaledBitmap(bitmap,
                width, height, false);

        count ++;
    }


}
