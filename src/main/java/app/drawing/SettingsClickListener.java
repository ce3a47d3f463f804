/*
 * Opens the Settings dialog preloaded with the current settings, which are read from canvasPrefs
 * again on every click and passed as dialog arguments.
 */
package app.drawing;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import app.dialogs.SettingsDialog;

import com.jallelio.drawportal.MainActivity;

public class SettingsClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public SettingsClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.handleMenuClick(activity);

		FragmentManager fragman = activity.getSupportFragmentManager();

		// Defaults apply when a preference was never saved: the recycle bin and tooltips default
		// to true, and Lefty defaults to false.
		boolean showinbin = activity.canvasPrefs.prefs.getBoolean("ShowRecycleBin", true);
		boolean anal = activity.canvasPrefs.isAnalyticsEnabled();
		boolean tooltips = activity.canvasPrefs.prefs.getBoolean("EnableToolTips", true);
		boolean crashes = activity.canvasPrefs.isCrashReportingEnabled();
		boolean lefty = activity.canvasPrefs.prefs.getBoolean("Lefty", false);

		SettingsDialog sd = new SettingsDialog();
		Bundle args = new Bundle();
		// Argument keys differ from preference keys (ShowRecycleBin is passed as "showbin" and
		// EnableToolTips as "tooltips"), so code that reads these arguments must use these names.
		args.putString("title", "Settings");
		args.putBoolean("tooltips",tooltips);
		args.putBoolean("crashes",crashes);
		args.putBoolean("lefty",lefty);
		args.putBoolean("anal",anal);
		args.putBoolean("showbin",showinbin);
		sd.setArguments(args);
		sd.show(fragman, "Settings");
	}
}
