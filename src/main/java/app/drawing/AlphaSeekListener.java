/*
 * Only drags by the user change anything. The progress value becomes the canvas view's brush
 * alpha, then the preview in the curcolor image is redrawn at the activity's current brush size.
 */
package app.drawing;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

// the alpha bar of the colour panel: sets the brush alpha and redraws the brush preview
public class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public AlphaSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress that is set from code arrives with fromUser false, so moving the bar from code
        // never feeds back into the brush.
        if (!fromUser)
            return;

        activity.canvasView.setBrushAlpha(progress);
        activity.canvasView.drawBrushPreview((ImageView) activity.findViewById(R.id.curcolor), activity.brushSize);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
