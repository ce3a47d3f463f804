/*
 * Opens the save dialog from the menu. After the menu handler runs, a SaveFileDialog titled Save
 * file is shown under the fragment tag savefile. It receives the current file and two flags from
 * the canvas: whether this is a network session and whether the user's layer is on top.
 */
package app.drawing;

import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.jallelio.drawportal.MainActivity;

import app.dialogs.SaveFileDialog;

public class SaveFileClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SaveFileClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.handleMenuClick(this.activity);

        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        MainActivity mainActivity = this.activity;
        SaveFileDialog.newInstance("Save file", mainActivity.curFile, mainActivity.canvasView.isNetworkSession(), this.activity.canvasView.isMyLayerOnTop()).show(fragmentManager, "savefile");
    }
}
