/*
 * Starts dialog flow 2. When connected to a backend that hasn't finished, it asks for confirmation
 * with a dialog tagged 2; otherwise it goes straight to showAd.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class ModeClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public ModeClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.handleMenuClick(activity);

		activity.setDialogFlow(2);
		if (activity.isSocketConnected())
		{
			TaskRunner r = activity.getActiveBackend();

			if (r.isFinished())
			{
				activity.showAd();
			} else
			{
				// The last argument, 2, matches the flow set above.
				activity.showDialog(
						activity.getString(R.string.main_49),
						activity.getString(R.string.main_48),
						2);
			}
		} else
		{
			activity.showAd();
		}
	}
}
