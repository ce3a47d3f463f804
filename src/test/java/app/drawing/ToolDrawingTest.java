package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import app.drawing.brush.Eraser;
import app.drawing.brush.GradientTool;
import app.drawing.brush.OutlineTool;
import app.drawing.brush.PencilTool;
import app.drawing.brush.StampBrush;
import com.jallelio.drawportal.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Tools draw on the canvas the way CanvasView joins them: touch events in, the own layer copied to the
 * front bitmap, then the pending tool's content drawn over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolDrawingTest {
    private Bitmap back, front;
    private ViewPortal portal;
    private BlurPaint paint;

    @Before
    public void setUp() {
        back = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        front = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        portal = new ViewPortal(1f);
        portal.setBufferDims(200, 200);
        portal.setScreenDims(200, 200);
        portal.fitToScreen();
        portal.setDrawObjects(new Canvas(back), back, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        paint = new BlurPaint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(20);
    }

    private <T extends DrawTool2> T ready(T tool) {
        tool.attachContext(RuntimeEnvironment.getApplication());
        tool.setListener(portal);
        tool.setActive(true);
        return tool;
    }

    private static void touch(DrawTool2 tool, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        tool.onTouch(e);
        e.recycle();
    }

    private void drag(DrawTool2 tool, float x0, float y0, float x1, float y1) {
        touch(tool, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++)
            touch(tool, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(tool, MotionEvent.ACTION_UP, x1, y1);
    }

    private void render(DrawTool2 tool) {
        Canvas c = new Canvas(front);
        Paint copy = new Paint();
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        c.drawBitmap(back, 0, 0, copy);
        if (tool.isPending())
            tool.drawContent(c);
    }

    @Test
    public void pencilStrokeShowsAndUndoTakesItBack() {
        PencilTool pencil = ready(new PencilTool(paint));
        drag(pencil, 20, 100, 180, 100);
        render(pencil);
        assertEquals(Color.BLUE, front.getPixel(100, 100));
        assertTrue(pencil.canRotate());
        render(pencil);
        assertEquals(0, front.getPixel(100, 100));
    }

    @Test
    public void brushSizeAndAlphaReachTheStroke() {
        PencilTool pencil = ready(new PencilTool(paint));
        pencil.setStrokeWidth2(100);
        pencil.setAlpha2(128);
        drag(pencil, 20, 100, 180, 100);
        render(pencil);
        assertEquals(128, Color.alpha(front.getPixel(100, 108)), 2);
        assertEquals(0, front.getPixel(100, 125));
    }

    @Test
    public void eraserClearsOnlyUnderItsStroke() {
        back.eraseColor(Color.RED);
        Eraser eraser = ready(new Eraser(paint));
        drag(eraser, 20, 100, 180, 100);
        render(eraser);
        assertEquals(0, Color.alpha(front.getPixel(100, 100)));
        assertEquals(Color.RED, front.getPixel(100, 20));
    }

    @Test
    public void stampPlacesItsPictureWhereTouched() {
        StampBrush stamp = ready(new StampBrush(paint, R.drawable.giftbox, 5));
        touch(stamp, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stamp, MotionEvent.ACTION_UP, 100, 100);
        render(stamp);
        assertNotEquals(0, Color.alpha(front.getPixel(100, 100)));
        assertEquals(0, front.getPixel(10, 10));
    }

    @Test
    public void fillStaysInsideTheLinesOfTheOwnLayer() {
        Paint line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(4);
        new Canvas(back).drawRect(60, 60, 140, 140, line);
        OutlineTool fill = ready(new OutlineTool(paint));
        drag(fill, 100, 100, 190, 100);
        render(fill);
        assertEquals(Color.BLUE, front.getPixel(110, 100));
        assertEquals(0, front.getPixel(170, 100));
    }

    @Test
    public void gradientRunsFromTheBrushColourAlongTheDrag() {
        GradientTool gradient = ready(new GradientTool(paint));
        drag(gradient, 50, 100, 150, 100);
        render(gradient);
        int nearStart = front.getPixel(51, 30);
        assertTrue(Color.blue(nearStart) > 240 && Color.red(nearStart) < 15);
        assertNotEquals(nearStart, front.getPixel(149, 30));
        assertEquals(255, Color.alpha(front.getPixel(149, 30)));
        assertEquals(0, front.getPixel(20, 30));
    }
}
