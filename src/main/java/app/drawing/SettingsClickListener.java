package app.drawing;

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

		b.m.a.j	fragman = activity.r1();

		boolean showinbin = activity.canvasPrefs.prefs.getBoolean("ShowRecycleBin", true);
		boolean anal = activity.canvasPrefs.isAnalyticsEnabled();
		boolean tooltips = activity.canvasPrefs.prefs.getBoolean("EnableToolTips", true);
		boolean crashes = activity.canvasPrefs.isCrashReportingEnabled();
		boolean lefty = activity.canvasPrefs.prefs.getBoolean("Lefty", false);

		SettingsDialog sd = new SettingsDialog();
		Bundle args = new Bundle();
		args.putString("title", "Settings");
		args.putBoolean("tooltips",tooltips);
		args.putBoolean("crashes",crashes);
		args.putBoolean("lefty",lefty);
		args.putBoolean("anal",anal);
		args.putBoolean("showbin",showinbin);
		sd.f0(args);
		sd.p0(fragman, "Settings");
	}
}
