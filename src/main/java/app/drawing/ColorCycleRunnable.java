/*
 * Flashes the brush preview in the current-colour image view in four steps: show the preview
 * background, draw the brush preview at the activity's brushSize, show the background again, then
 * draw the preview once more. The first step runs at once and each later one is posted on the
 * image view 300 ms after the one before, so the cycle ends about 900 ms after run. Each step
 * reads the activity's canvasView again and skips the rest of the cycle if it is null.
 */
package app.drawing;

import android.widget.ImageView;

import com.jallelio.drawportal.CanvasView;
import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class ColorCycleRunnable implements Runnable {
    public final MainActivity activity;

    public ColorCycleRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The view is looked up here for the first step only; each delayed step looks it up again
        // from the activity instead of reusing this reference.
        final ImageView curColorImg = this.activity.findViewById(R.id.curcolor);
        CanvasView canvasView = this.activity.canvasView;
        // A null canvas here stops the whole cycle before anything is shown; the inner steps
        // repeat this check because they read the field again after each delay.
        if (canvasView != null) {
            canvasView.showBrushPreviewBack(curColorImg);
            curColorImg.postDelayed(new Runnable() {
                public void run() {
                    CanvasView canvasView = ColorCycleRunnable.this.activity.canvasView;
                    if (canvasView != null) {
                        ImageView curColorImg2 = ColorCycleRunnable.this.activity.findViewById(R.id.curcolor);
                        canvasView.drawBrushPreview(curColorImg2, ColorCycleRunnable.this.activity.brushSize);
                        curColorImg2.postDelayed(new Runnable() {
                            public void run() {
                                CanvasView canvasView = ColorCycleRunnable.this.activity.canvasView;
                                if (canvasView != null) {
                                    ImageView curColorImg3 = ColorCycleRunnable.this.activity.findViewById(R.id.curcolor);
                                    canvasView.showBrushPreviewBack(curColorImg3);
                                    curColorImg3.postDelayed(new Runnable() {
                                        public void run() {
                                            CanvasView canvasView = ColorCycleRunnable.this.activity.canvasView;
                                            if (canvasView != null) {
                                                canvasView.drawBrushPreview(ColorCycleRunnable.this.activity.findViewById(R.id.curcolor), ColorCycleRunnable.this.activity.brushSize);
                                            }
                                        }
                                    }, 300);
                                }
                            }
                        }, 300);
                    }
                }
            }, 300);
        }
    }
}
