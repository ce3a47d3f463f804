package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import app.drawing.brush.CakeStamp;
import app.drawing.brush.GradientTool;
import app.drawing.brush.OutlineTool;
import app.drawing.brush.PencilTool;
import com.jallelio.drawportal.CanvasView;
import com.jallelio.drawportal.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each tool family drawn on the canvas view as the app joins it: the tool is added with the
 * canvas paint, touches go through the view, and the view's own drawing is read back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolDrawingTest {
    private CanvasView view;

    @Before
    public void setUp() {
        view = new CanvasView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 200, 200);
        view.setBrushColor(Color.BLUE);
        view.setBrushSize(20);
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++)
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private Bitmap screen() {
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void fillStaysInsideTheLinesOfTheOwnLayer() {
        view.setBrushColor(Color.BLACK);
        view.setTool(new PencilTool(view.getCurrentPaint()));
        drag(60, 60, 140, 60);
        drag(140, 60, 140, 140);
        drag(140, 140, 60, 140);
        drag(60, 140, 60, 60);
        view.setBrushColor(Color.GREEN);
        view.setTool(new OutlineTool(view.getCurrentPaint()));
        drag(100, 100, 190, 100);
        Bitmap shot = screen();
        assertEquals(Color.GREEN, shot.getPixel(110, 100));
        assertEquals(Color.WHITE, shot.getPixel(170, 100));
    }

    @Test
    public void gradientRunsFromTheBrushColourAlongTheDrag() {
        view.setTool(new GradientTool(view.getCurrentPaint()));
        drag(50, 100, 150, 100);
        Bitmap shot = screen();
        int nearStart = shot.getPixel(51, 30);
        assertTrue(Color.blue(nearStart) > 240 && Color.red(nearStart) < 15);
        assertNotEquals(nearStart, shot.getPixel(149, 30));
        assertEquals(Color.WHITE, shot.getPixel(20, 30));
    }

    /** The undo button takes back the current tool's last stroke, one per tap. */
    @Test
    public void undoTakesBackTheLastStroke() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.canvasView = view;
        view.setTool(new PencilTool(view.getCurrentPaint()));
        drag(20, 50, 180, 50);
        drag(20, 150, 180, 150);
        new CanvasClickListener(activity).onClick(null);
        Bitmap shot = screen();
        assertEquals(Color.BLUE, shot.getPixel(100, 50));
        assertEquals(Color.WHITE, shot.getPixel(100, 150));

        // a cake stamp goes whole, candles and cake
        view.setTool(new CakeStamp(view.getCurrentPaint()));
        touch(MotionEvent.ACTION_DOWN, 100, 140);
        touch(MotionEvent.ACTION_UP, 100, 140);
        assertTrue(painted(screen()) > 0);
        new CanvasClickListener(activity).onClick(null);
        assertEquals(0, painted(screen()));
    }

    // pixels other than white below the first stroke
    private static int painted(Bitmap shot) {
        int n = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 80; y < 200; y++)
                if (shot.getPixel(x, y) != Color.WHITE) n++;
        return n;
    }
}
