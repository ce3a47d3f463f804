package app.drawing;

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
        MainActivity.closeMenus(this.activity);

        b.m.a.j fragmentManager = this.activity.r1();
        MainActivity mainActivity = this.activity;
        SaveFileDialog.newInstance("Save file", mainActivity.curFile, mainActivity.canvasView.isCollaborating(), this.activity.canvasView.isHost()).p0(fragmentManager, "savefile");
    }
}
