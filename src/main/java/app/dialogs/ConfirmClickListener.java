/*
 * Handles the positive button of ConfirmDialog. It passes the dialog's stored result code and
 * three arguments to the host activity's onConfirm, then dismisses, so onDismissed is not called
 * on this path.
 */
package app.dialogs;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ConfirmDialog dialog;

    public ConfirmClickListener(ConfirmDialog aDialog) {
        this.dialog = aDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        ConfirmDialog.ConfirmListener listener = (ConfirmDialog.ConfirmListener) dialog.getActivity();
        if (listener != null) listener.onConfirm(dialog.resultCode, dialog.firstArg, dialog.secondArg, dialog.thirdArg);

        dialog.dismiss();
    }
}
