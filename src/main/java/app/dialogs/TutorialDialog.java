/*
 * Shows a dialog whose title and message come from the fragment arguments, with a "do not show
 * again" checkbox and two buttons. Either button passes the checkbox state to the hosting activity
 * through TutorialListener and then dismisses the dialog, so the activity alone decides what to do
 * with the choice.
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

public class TutorialDialog extends AppCompatDialogFragment {

    /**
     * Callbacks the hosting activity must implement; each receives whether the checkbox was ticked
     * at the moment the button was pressed.
     */
    public interface TutorialListener{

        void onOkClicked(boolean donotshowagain);

        void onNoClicked(boolean donotshowagain);
    }

    public CheckBox doNotShowAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorialdialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Falls back to "Show Tutorial" when no title argument was supplied.
        String title = getArguments().getString("title", "Show Tutorial");

        getDialog().setTitle(title);

        TextView messageLabel = view.findViewById(R.id.tutoriallabel);
        messageLabel.setText(getArguments().getString("message"));

        doNotShowAgain = view.findViewById(R.id.donotshowagain2);

        View okbutton = view.findViewById(R.id.tutbtnok);
        okbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The host activity must implement TutorialListener or this cast throws; when the
                // fragment has no activity the callback is skipped but the dialog still closes.
                TutorialListener listener = (TutorialListener) getActivity();

                if (listener != null){
                    listener.onOkClicked(doNotShowAgain.isChecked());
                }

                dismiss();
            }
        });

        View nobutton = view.findViewById(R.id.tutbtnno);
        nobutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                TutorialListener listener = (TutorialListener) getActivity();

                if (listener != null){
                    listener.onNoClicked(doNotShowAgain.isChecked());
                }

                dismiss();
            }
        });
    }
}
