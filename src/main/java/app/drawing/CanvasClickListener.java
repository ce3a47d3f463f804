/*
 * On each tap, asks the canvas view's tools to undo, starting with the current tool and then the
 * rest from the highest index down, and stops at the first undo() that returns true. cv.viewLock
 * and then cv.tools stay locked for the whole scan.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.CanvasView;
import com.jallelio.drawportal.MainActivity;

// on tap, check the current tool and then the other tools for drawn content
public class CanvasClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public CanvasClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        CanvasView cv = activity.canvasView;
        synchronized (cv.viewLock) {
            synchronized (cv.tools) {
                boolean somethingDrawn = false;
                int count = cv.tools.size();
                if (count > 0 && cv.currentToolIndex < count && cv.currentToolIndex >= 0 ) {
                    somethingDrawn = cv.tools.get(cv.currentToolIndex).undo();
                }
                // With 3 tools and current index 1 the order is 1, 2, 0. An out-of-range current
                // index, such as -1, skips the first try, so every tool is tried in this loop.
                while (--count >= 0 && !somethingDrawn ) {
                    // check all other items
                    if (count != cv.currentToolIndex) {
                        somethingDrawn = cv.tools.get(count).undo();
                    }
                }
            }
        }
    }
}
