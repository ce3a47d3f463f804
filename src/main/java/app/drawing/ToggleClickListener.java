/*
 * Toggles the chat panel on click. When the activity's chatOpen is set the chat is hidden;
 * otherwise the static openChatBox opens it for that activity.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;

public class ToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ToggleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.chatOpen) {
            mainActivity.hideChat();
        } else {
            MainActivity.openChatBox(mainActivity);
        }
    }
}
