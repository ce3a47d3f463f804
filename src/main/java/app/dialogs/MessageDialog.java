/*
 * Shows a title and message with one OK button and no callbacks. newInstance stores both strings
 * in the fragment arguments, which the framework keeps across re-creation, and onCreateDialog
 * reads them back.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class MessageDialog extends AppCompatDialogFragment {

    public MessageDialog() {

    }

    static public MessageDialog newInstance(String title, String message) {

        MessageDialog msg = new MessageDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        msg.setArguments(args);

        return msg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        String message = getArguments().getString("message");
        builder.setMessage(message);

        // A null listener is enough here, because the button still closes the dialog.
        builder.setPositiveButton("OK", null);

        return builder.create();
    }
}
