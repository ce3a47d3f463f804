package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import app.drawing.brush.CakeStamp;
import app.drawing.brush.EasyDrawBrush;
import app.drawing.brush.GradientTool;
import app.drawing.brush.MultiTouchBrush;
import app.drawing.brush.OutlineTool;
import app.drawing.brush.PencilTool;
import app.drawing.brush.SmartDropBrush;
import com.jallelio.drawportal.CanvasView;
import com.jallelio.drawportal.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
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

    // a see-through near-white pencil stroke, 12 pixels wide; then the brush is as set up again
    private void faintStroke(float x0, float y0, float x1, float y1) {
        view.setBrushSize(60);
        view.setBrushColor(Color.rgb(250, 250, 250));
        view.setBrushAlpha(100);
        view.setTool(new PencilTool(view.getCurrentPaint()));
        drag(x0, y0, x1, y1);
        view.setBrushSize(20);
        view.setBrushAlpha(255);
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
        // a faint pale stroke is no wall, whether the fill starts on it or beside it
        faintStroke(100, 70, 100, 130);
        view.setBrushColor(Color.GREEN);
        view.setTool(new OutlineTool(view.getCurrentPaint()));
        drag(100, 100, 190, 100);
        drag(80, 80, 130, 80);
        Bitmap shot = screen();
        assertEquals(Color.GREEN, shot.getPixel(110, 100));
        assertEquals(Color.WHITE, shot.getPixel(170, 100));
        assertEquals(Color.GREEN, shot.getPixel(125, 80));
    }

    /** A drop set on a faint pale stroke, or beside it, spreads over it as over bare canvas. */
    @Test
    public void dropSpreadsOverAFaintPaleStroke() throws InterruptedException {
        faintStroke(100, 20, 100, 180);
        view.setBrushColor(Color.BLUE);
        SmartDropBrush drop = new SmartDropBrush(view.getCurrentPaint());
        view.setTool(drop);
        touch(MotionEvent.ACTION_DOWN, 100, 40);
        touch(MotionEvent.ACTION_DOWN, 70, 150);
        for (int i = 0; i < 200 && drop.isPending(); i++)
            Thread.sleep(100);
        Bitmap shot = screen();
        assertNotEquals(Color.WHITE, shot.getPixel(135, 40));
        assertNotEquals(Color.WHITE, shot.getPixel(110, 150));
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

    /** A see-through gradient is put down once: a tap and another press after it add nothing. */
    @Test
    public void gradientIsPutDownOnce() {
        view.setBrushAlpha(128);
        view.setTool(new GradientTool(view.getCurrentPaint()));
        drag(50, 100, 150, 100);
        int shown = screen().getPixel(100, 30);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(shown, screen().getPixel(100, 30));
    }

    /** A closed round stroke becomes an oval, also when its ends meet the far right before the far left. */
    @Test
    public void roundStrokeBecomesAnOval() {
        view.setTool(new EasyDrawBrush(view.getCurrentPaint()));
        touch(MotionEvent.ACTION_DOWN, 100, 65);
        for (int i = 1; i <= 40; i++)
            touch(MotionEvent.ACTION_MOVE, Math.round(100 + 60 * Math.sin(i * Math.PI / 20)),
                    Math.round(100 - 35 * Math.cos(i * Math.PI / 20)));
        touch(MotionEvent.ACTION_UP, 100, 65);
        assertNotEquals(Color.WHITE, screen().getPixel(100, 65));
    }

    /** A stroke is simplified by how far its points lie from the line between two ends, also a lone middle point. */
    @Test
    public void loneMiddlePointIsMeasured() {
        ArrayList<PointF> points = new ArrayList<>(Arrays.asList(new PointF(0, 0), new PointF(5, 4), new PointF(10, 0)));
        assertEquals(4f, DrawTool2.maxDistanceFromLine(points, 0, 2), 0.01f);
    }

    /** A second finger with a high pointer id comes and goes while the first draws on. */
    @Test
    public void multiTouchTakesAHighPointerId() {
        view.setTool(new MultiTouchBrush(view.getCurrentPaint()));
        touch(MotionEvent.ACTION_DOWN, 20, 100);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 10;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 20;
        at[0].y = at[1].x = at[1].y = 100;
        for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            view.onTouchEvent(e);
            e.recycle();
        }
        touch(MotionEvent.ACTION_MOVE, 180, 100);
        assertEquals(Color.BLUE, screen().getPixel(150, 100));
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
