/*
 * Applies brush-size seek bar changes only when the user made them. Each value below 10 is raised
 * to 10 and passed to the activity's setBrushSize. A preview is then drawn into the curcolor image
 * view, sized from the activity's brushSize after the update.
 */
package app.drawing;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public BrushSizeListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (progress < 10) { // minimum value of 10
                progress = 10;
            }
            activity.setBrushSize(progress, true);
            // draw example brush to show user
            activity.canvasView.drawBrushPreview((ImageView) activity.findViewById(R.id.curcolor), activity.brushSize);
        }
    }
}
