/*
 * Opens the layer picker in place of the current-layer button, which is the reverse of the swap
 * the layer selection listeners do.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class ShowLayersClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public ShowLayersClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.handleMenuClick(activity);

		// Undo is hidden only when the activity's hideUndoOnLayers flag is set, and the layer
		// selection listeners show it again.
		if (activity.hideUndoOnLayers)
			activity.findViewById(R.id.undo).setVisibility(View.GONE);
		activity.showAndHide(R.id.layerlayout, R.id.curlayer);
	}
}
