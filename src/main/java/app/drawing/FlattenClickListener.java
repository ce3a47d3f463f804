/*
 * Handles the flatten button. It swaps the layer picker back to the current-layer button, saves
 * the image with a message that depends on the backend's state, commits the canvas tools, and
 * shows undo.
 */
package app.drawing;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jallelio.drawportal.CanvasView;
import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.ShowToastRunnable;
import com.jallelio.drawportal.R;

public class FlattenClickListener implements View.OnClickListener
{
	public final MainActivity activity;

	public FlattenClickListener(MainActivity inActivity)
	{
		activity = inActivity;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.runShowAndHide(activity, R.id.curlayer, R.id.layerlayout);
		if (activity.isSocketConnected())
		{
			// When connected, a backend that isn't running saves with main_32; a running one first
			// checks whether any drawing work is still pending.
			TaskRunner r = activity.getActiveBackend();

			if (!r.isRunning())
			{
				activity.saveImage(activity.getString(R.string.main_32),
						Gravity.CENTER, Toast.LENGTH_LONG);
			} else
			{
				CanvasView canvas = activity.canvasView;
				// Idle only when no tool is busy and nothing is pending.
				boolean idle;
				// viewLock is taken before tools; other code that holds both should keep this
				// order to avoid deadlock.
				synchronized (canvas.viewLock)
				{
					synchronized (canvas.tools)
					{
						idle = true;
						for (DrawTool2 tool : canvas.tools)
						{
							if (tool.isPending())
								idle = false;
						}
					}
					if (canvas.portal.invalidated || canvas.portal.pendingRects.size() != 0)
						idle = false;
				}
				if (!idle)
				{
					// Need to flatten canvas first
					activity.canvasView.commitTools();
					activity.saveImage(activity.getString(R.string.main_33),
							Gravity.CENTER, Toast.LENGTH_SHORT);

				} else
				{
					activity.saveImage(activity.getString(R.string.main_34),
							Gravity.CENTER, Toast.LENGTH_LONG);
					// Used only in the idle case, where the backend's delay is set to 4 after the
					// save.
					r.setDelay(4);
				}
			}
		}

		if (activity.socketService != null)
		{
			activity.runOnUiThread(new ShowToastRunnable(activity, Gravity.CENTER, "Flattening layers...", Toast.LENGTH_LONG));
			activity.canvasView.commitTools();
		}

		activity.findViewById(R.id.undo).setVisibility(View.VISIBLE);
	}
}
