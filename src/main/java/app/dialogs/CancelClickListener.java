/*
 * Handles the negative button of ConfirmDialog by cancelling the dialog. That runs the fragment's
 * onCancel, which calls onDismissed.
 */
package app.dialogs;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(ConfirmDialog dialog) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
