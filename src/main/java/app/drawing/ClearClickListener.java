/*
 * Clears the activity's canvas view on each click by calling clearCanvas.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;

public class ClearClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ClearClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.canvasView.clearCanvas();
    }
}
