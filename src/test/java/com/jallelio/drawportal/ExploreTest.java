package com.jallelio.drawportal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    MainActivity a;
    void click(int id) { a.findViewById(id).performClick(); ShadowLooper.idleMainLooper(); }
    void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        a.canvasView.dispatchTouchEvent(e); e.recycle();
    }
    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) { touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10); }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }
    int changed() {
        CanvasView v = a.canvasView;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2) for (int y = 0; y < b.getHeight(); y += 2) if (b.getPixel(x, y) != Color.WHITE && b.getPixel(x,y) != Color.LTGRAY) n++;
        return n;
    }
    @Test
    public void packs() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        int[] packs = {R.id.florapack, R.id.clipartpack1, R.id.partypack, R.id.skypack, R.id.postcardpack, R.id.magicfingers};
        for (int p = 0; p < packs.length; p++) {
            String n = a.getResources().getResourceEntryName(packs[p]);
            try {
                click(R.id.curtool);
                click(packs[p]);
                app.drawing.SessionState pack = a.toolPacks.get(p);
                android.view.ViewGroup holder = a.findViewById(pack.getCount());
                System.out.println(n + " holder=" + holder + " vis=" + (holder == null ? -1 : a.findViewById(pack.getCapacity()).getVisibility()) + " children=" + (holder == null ? 0 : holder.getChildCount()));
                for (int i = 0; holder != null && i < holder.getChildCount(); i++) {
                    View t = holder.getChildAt(i);
                    String tn = t.getId() > 0 ? a.getResources().getResourceEntryName(t.getId()) : "?";
                    try {
                        click(R.id.curtool); click(packs[p]);
                        t.performClick(); ShadowLooper.idleMainLooper();
                        String tool = a.canvasView.tools.isEmpty() ? "none" : a.canvasView.tools.get(a.canvasView.currentToolIndex).getClass().getSimpleName();
                        touch(MotionEvent.ACTION_DOWN, 150, 200);
                        Thread.sleep(100);
                        drag(150, 200, 250, 300);
                        Thread.sleep(500);
                        ShadowLooper.idleMainLooper();
                        System.out.println("  " + tn + " tool=" + tool + " changed " + changed() + " packvis=" + a.findViewById(pack.getCapacity()).getVisibility());
                        click(R.id.recycle);
                    } catch (Throwable t2) { System.out.println("  " + tn + " FAIL " + t2); t2.printStackTrace(System.out); }
                }
            } catch (Throwable t) { System.out.println(n + " FAIL " + t); t.printStackTrace(System.out); }
        }
    }
}
