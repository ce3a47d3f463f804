package app.drawing;

import android.view.View;
import android.widget.ImageView;

import com.jallelio.drawportal.MainActivity;

/**
 * Click on a colour of the palette: makes it the brush colour and closes the colour panel.
 */
public class ColorBadgeClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public ColorBadgeClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.runSetColorFromButton(activity, (ImageView) v, true);
		activity.hideToolPanels();
	}
}
