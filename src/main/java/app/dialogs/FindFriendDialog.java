/*
 * Shows a yes/no prompt with a "do not show again" checkbox, taking its title and message from the
 * fragment arguments. Each button passes the checkbox state to the host activity through
 * FindFriendListener and then dismisses the dialog.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class FindFriendDialog extends AppCompatDialogFragment {

    /**
     * Kept as a field so both click handlers read the same checkbox. It is assigned in
     * onViewCreated, so it is null until the view exists.
     */
    public CheckBox doNotShowAgainCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.findfrienddialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        //title
        String title = getArguments().getString("title", "Find friend");
        // "Find friend" is used only when the "title" key is absent. Arguments must be set before
        // the dialog is shown, because getArguments() is used without a check.
        getDialog().setTitle(title);

        //message
        TextView message = (TextView)rootView.findViewById(R.id.findfriendlabel);
        message.setText(getArguments().getString("message"));

        doNotShowAgainCheck = (CheckBox)rootView.findViewById(R.id.donotshowagain4);

        //buttons
        rootView.findViewById(R.id.findfriendbtnok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The cast requires the hosting activity to implement FindFriendListener. The null
                // check covers a fragment that currently has no activity.
                FindFriendListener listener = (FindFriendListener)getActivity();
                if (listener != null)
                {
                    // The checkbox state is reported whichever button is pressed, so a "yes" can
                    // also carry a request not to be asked again.
                    listener.onYes(doNotShowAgainCheck.isChecked());
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.findfriendbtnno).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FindFriendListener listener = (FindFriendListener)getActivity();
                if (listener != null)
                {
                    listener.onNo(doNotShowAgainCheck.isChecked());
                }
                dismiss();
            }
        });
    }

    /**
     * Both methods receive the checkbox state at the moment of the click, so the host gets the
     * same flag on either answer.
     */
    public static interface FindFriendListener
    {
        public void onYes(boolean doNotShowAgain);
        public void onNo(boolean doNotShowAgain);

    }
}
