/*
 * A click first goes through the activity's menu handling, then acts on the firebase service's
 * auth state. Each of the four known codes gets its own action; any other code does nothing.
 */
package app.drawing;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import app.dialogs.LoginDialog;
import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class SignInClickListener
    implements View.OnClickListener {

  public final MainActivity activity;

  public SignInClickListener(MainActivity p_activity) {
    activity = p_activity;
  }  // closes SignInClickListener

  @Override
  public void onClick(View v) {
    // This runs before the state is read, so it happens on every click whatever the auth state.
    MainActivity.handleMenuClick(activity);
    int auth_status = activity.firebaseService.getAuthState();
    switch (auth_status) {
      case 2: {
        activity.doLogin();
        break;
      }
      // The login dialog receives its title and the current user name through its arguments
      // bundle, and it is shown under the tag "login".
      case 1: {
        FragmentManager manager = activity.getSupportFragmentManager();
        String curuser = activity.firebaseService.getUserName();
        LoginDialog dialog = new LoginDialog();
        Bundle args = new Bundle();
        args.putString("title", "Login");
        args.putString("username", curuser);
        dialog.setArguments(args);
        dialog.show(manager, "login");
        break;
      }
      case 3: {
        activity.showMessage(activity.getString(R.string.main_54));
        break;
      }
      // The message is the user name with the main_55 text appended directly, with no separator
      // added here.
      case 4: {
        String un = activity.firebaseService.getUserName();
        un = un + activity.getString(R.string.main_55);
        activity.showMessage(un);
        break;
      }
      // Unknown state codes are ignored, so the click then has no effect beyond the menu handling.
      default:
        break;
    }
  }

}  // closes SignInClickListener
