/*
 * Applies seek-bar drags to the canvas brush softness and then redraws the brush preview into the
 * curcolor image view at the activity's brush size; progress changes not made by the user are
 * ignored.
 */
package app.drawing;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public ColorSeekListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;
            
        // Progress below 5 snaps to 0, so a progress of 3 gives softness 0.
        if (progress < 5) progress = 0;
        activity.canvasView.setBrushSoftness(progress);
        ImageView v = activity.findViewById(R.id.curcolor);
        activity.canvasView.drawBrushPreview(v, activity.brushSize);
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { 
    
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { 
    
    }
}
