/*
 * Shows a two-button prompt about notifications with a "do not show again" checkbox, taking its
 * title and message from the fragment arguments. Each button reports its choice and the checkbox
 * state to the host activity through NotifyListener and then dismisses the dialog.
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

public class NotifyDialog extends AppCompatDialogFragment {

    /**
     * Assigned in onViewCreated before the click handlers are attached, and read by both handlers
     * when a button is clicked.
     */
    public CheckBox doNotShowAgainCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.notifydialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        //title
        String title = getArguments().getString("title", "Show Notifications");
        getDialog().setTitle(title);

        //message
        TextView message = (TextView)rootView.findViewById(R.id.notifylabel);
        // A missing "message" key returns null, which leaves the label empty.
        message.setText(getArguments().getString("message"));

        //buttons
        doNotShowAgainCheck = (CheckBox)rootView.findViewById(R.id.donotshowagain3);
        rootView.findViewById(R.id.notebtnok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The hosting activity must implement NotifyListener or this cast throws. A null
                // activity simply skips the callback, but the dialog is still dismissed.
                NotifyListener listener = (NotifyListener)getActivity();
                if (listener != null)
                {
                    listener.onOk(doNotShowAgainCheck.isChecked());
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.notebtnno).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NotifyListener listener = (NotifyListener)getActivity();
                if (listener != null)
                {
                    listener.onNotifyNo(doNotShowAgainCheck.isChecked());
                }
                dismiss();
            }
        });
    }

    /**
     * The decline method is named onNotifyNo rather than onNo, so an activity that implements both
     * this and FindFriendListener gets separate handlers for the two dialogs.
     */
    public static interface NotifyListener
    {
        public void onOk(boolean doNotShowAgain);
        public void onNotifyNo(boolean doNotShowAgain);

    }
}
