/*
 * Shows a dialog that takes one line of text for a private message and hands it to the hosting
 * activity. onViewCreated reads the "title", "name" and "uid" arguments and wires the views. OK
 * stays disabled until the field holds text. An OK click passes name, uid and text to the activity
 * through MessageListener, then closes the dialog.
 */
package app.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class PrivateMessageDialog extends AppCompatDialogFragment {
    /**
     * Read from the arguments in onViewCreated and passed back unchanged to sendMessage; either
     * may be null if its argument is absent.
     */
    public String recipientName;
    public String recipientUid;

    // ===========================================================================================
    public interface MessageListener {
        /**
         * The hosting activity implements this; it is called once for each OK click, with whatever
         * text is in the field at that moment.
         */
        void sendMessage(String name, String uid, String message);
    };

    /**
     * Constructor
     */
    public PrivateMessageDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        View v = inflater.inflate(R.layout.messagedialog, vg);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // getArguments() must be non-null here, or the next line throws; a missing key yields
        // null, and a null name leaves the label as the layout sets it.
        Bundle args = getArguments();
        String dtitle = args.getString("title");
        recipientName = args.getString("name");
        recipientUid = args.getString("uid");

        getDialog().setTitle(dtitle);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        messageLabel = (TextView) view.findViewById(R.id.messagelabel);
        if (recipientName != null)
            messageLabel.setText(getString(R.string.messagefor, recipientName));
        messageText = (TextView) view.findViewById(R.id.messagetext);
        okButton = (Button) view.findViewById(R.id.messagebtnok);
        cancelButton = (Button) view.findViewById(R.id.messagebtncan);

        // Disabled at first because the field starts empty; the watcher below is what turns it on.
        okButton.setEnabled(false);

        // set input type (but remove the multi-line flag)
        int it = messageText.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        // Only the multi-line flag is cleared from the existing type, so the other input flags set
        // in the layout are kept.
        messageText.setRawInputType(it);

        // add a text listener for the message field. Only enable OK when a message has been entered
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start , int before, int count) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start , int before, int count) {
                // Reads the field's current text, not charSequence; clearing the field back to
                // empty disables OK again.
                if (messageText.getText().length() > 0)
                    okButton.setEnabled(true);
                else
                    okButton.setEnabled(false);
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException if the activity does not implement MessageListener; it
                // is null once the fragment is detached, and then nothing is sent.
                PrivateMessageDialog.MessageListener listener = (PrivateMessageDialog.MessageListener) getActivity();
                if (listener != null)
                    listener.sendMessage(recipientName, recipientUid, messageText.getText().toString());

                // The dialog closes whether or not a listener received the message.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Focus and a visible soft keyboard let the user type as soon as the dialog opens.
        messageText.requestFocus();
        Window wdw = getDialog().getWindow();
        wdw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * These are assigned in onViewCreated and are null before it runs.
     */
    public TextView messageLabel;
    public TextView messageText;
    public Button okButton;
    public Button cancelButton;
}
