package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;

/**
 * Click on the current-colour view: opens the colour and brush panel, or closes it when open.
 */
public class CurColorClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public CurColorClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		if (activity.brushPanelOpen)
		{
			activity.hideToolPanels();
		} else
		{
			MainActivity.showColorPanel(activity);
		}
	}
}
