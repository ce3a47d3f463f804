/*
 * Shows the signed-in username and offers logout, change user and delete account. Each choice
 * reaches the host activity as an action code through the single onAccountAction method. The host
 * must implement LoginListener. Each action button calls the listener once and then dismisses,
 * while cancel only dismisses.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class LoginDialog extends AppCompatDialogFragment {
    public interface LoginListener {
        void onAccountAction(int action);
    }

    /**
     * These are the action codes passed to onAccountAction. A listener tells them apart by value,
     * so they must stay distinct.
     */
    public static final int ACTION_LOGOUT = 1;
    public static final int ACTION_CHANGEU = 2;
    public static final int ACTION_DELACCT = 3;

    public TextView loginLabel;
    public Button logoutButton;
    public Button cancelButton;
    public Button changeUserButton;
    public Button deleteAccountButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logindialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments bundle must be set; the title defaults to "Account" when missing.
        String title = getArguments().getString("title", "Account");
        getDialog().setTitle(title);

        // A missing "username" argument shows "No user" instead.
        String username = getArguments().getString("username", "No user");

        loginLabel = view.findViewById(R.id.loginlabel);
        logoutButton = view.findViewById(R.id.logoutbtn);
        cancelButton = view.findViewById(R.id.logincancelbtn);
        changeUserButton = view.findViewById(R.id.changeuserbtn);
        deleteAccountButton = view.findViewById(R.id.deleteaccntbtn);

        String msg;
        // The label reads the dialoglogin_1 string, a space and then the username.
        msg = getString(R.string.dialoglogin_1);
        msg += " " + username;

        loginLabel.setText(msg);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginListener listener = (LoginListener) getActivity();
                if (listener != null) listener.onAccountAction(ACTION_LOGOUT);

                dismiss();
            }
        });

        changeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginListener listener = (LoginListener) getActivity();
                if (listener != null) listener.onAccountAction(LoginDialog.ACTION_CHANGEU);

                dismiss();
            }
        });

        // This dialog asks for no further confirmation before reporting the delete action.
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginListener listener = (LoginListener) getActivity();
                if (listener != null) listener.onAccountAction(LoginDialog.ACTION_DELACCT);

                dismiss();
            }
        });

        // Closes without a callback, so the activity sees no action.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
    }
}
