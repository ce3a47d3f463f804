/*
 * Selects the top layer on click: it sets layer-on-top to true and alpha-blended to false, copies
 * the clicked icon into the current-layer button, hides the layer picker, shows undo and redraws.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class SelectTopLayerClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public SelectTopLayerClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		activity.canvasView.setMylayerontop(true);
		activity.canvasView.setAlphablended(false);
		activity.copyImageView(v.getId(), R.id.curlayer);
		activity.showAndHide(R.id.curlayer, R.id.layerlayout);
		MainActivity.showView(activity, R.id.undo);
		activity.canvasView.invalidate();
		// Only this option stays highlighted, because the bottom-layer and alpha-blend buttons
		// lose their backgrounds here.
		v.setBackgroundResource(R.drawable.toolselectback);
		activity.findViewById(R.id.bottomlayer).setBackgroundResource(0);
		activity.findViewById(R.id.alphablend).setBackgroundResource(0);
	}
}
