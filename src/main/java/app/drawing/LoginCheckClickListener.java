/*
 * Handles a menu click that needs a login. The menu handler runs first, then one of three dialogs
 * or an ad is shown depending on login and connection state.
 */
package app.drawing;

import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class LoginCheckClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public LoginCheckClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.handleMenuClick(this.activity);
        // Without a firebaseService login, the dialog with code 12 is shown and the dialog flow is
        // left unchanged.
        if (!this.activity.firebaseService.isLoggedIn()) {
            this.activity.showDialog(this.activity.getString(R.string.notloggedin), this.activity.getString(R.string.main_50), 12);
            return;
        }
        // Flow 3 is set before the checks. A connected socket takes precedence over the activity's
        // own isLoggedIn, and the ad is shown only when both fail.
        this.activity.setDialogFlow(3);
        if (this.activity.isSocketConnected()) {
            this.activity.showDialog(this.activity.getString(R.string.main_51), this.activity.getString(R.string.main_52), 3);
        } else if (this.activity.isLoggedIn()) {
            this.activity.showDialog(this.activity.getString(R.string.main_51), this.activity.getString(R.string.main_53), 3);
        } else {
            this.activity.showAd();
        }
    }
}
