/*
 * Starts dialog flow 1. It copies the canvas view's portal offset into the activity's canvasWidth
 * and canvasHeight, then either asks for confirmation with a dialog tagged 1 (when connected to an
 * unfinished backend) or goes straight to showAd.
 */
package app.drawing;

import android.graphics.Point;
import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class SizeClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public SizeClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.handleMenuClick(activity);

		activity.setDialogFlow(1);
		// Copied before either branch, so both paths see the current values.
		Point p = activity.canvasView.getPortalOffset();
		activity.canvasWidth = p.x;
		activity.canvasHeight = p.y;
		if (activity.isSocketConnected())
		{
			TaskRunner r = activity.getActiveBackend();
			if (r.isFinished())
			{
				activity.showAd();
			} else
			{
				activity.showDialog(
						activity.getString(R.string.main_47),
						activity.getString(R.string.main_48),
						1);
			}
		} else
		{
			activity.showAd();
		}
	}
}
