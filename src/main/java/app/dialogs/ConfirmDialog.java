/*
 * Builds a two-button confirm box from its arguments and sends the answer to the host activity,
 * which must implement ConfirmListener. onCreateDialog copies the code and three string arguments
 * into public fields that ConfirmClickListener reads later, so those fields are valid only after
 * the dialog is created. Confirming calls onConfirm. The cancel button, back press and touch
 * outside all cancel the dialog and end in onDismissed with the same code.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class ConfirmDialog extends AppCompatDialogFragment {

    public interface ConfirmListener {
        void onConfirm(int resultCode, String firstArg, String secondArg, String thirdArg);

        void onDismissed(int resultCode);
    }

    public int resultCode;
    public String firstArg;
    public String secondArg;
    public String thirdArg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");

        String okButtonText = getArguments().getString("okbtn");
        String cancelButtonText = getArguments().getString("canbtn");
        // getInt returns 0 when "code" is absent, so a missing code cannot be told apart from an
        // explicit 0.
        resultCode = getArguments().getInt("code");

        firstArg = getArguments().getString("arg1");
        secondArg = getArguments().getString("arg2");
        thirdArg = getArguments().getString("arg3");

        // A missing or empty label falls back to a string resource; for example, "" becomes
        // R.string.okbtn.
        if (okButtonText == null || okButtonText.isEmpty()) {
            okButtonText = getString(R.string.okbtn);
        }

        if (cancelButtonText == null || cancelButtonText.isEmpty()) {
            cancelButtonText = getString(R.string.canbtn);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        String message = getArguments().getString("message");
        builder.setMessage(message);

        ConfirmClickListener onconfirmClick = new ConfirmClickListener(this);

        builder.setPositiveButton(okButtonText, onconfirmClick);
        builder.setCancelable(true);

        CancelClickListener oncancelClick = new CancelClickListener(this);
        builder.setNegativeButton(cancelButtonText, oncancelClick);

        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);

        return dlg;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        ConfirmListener listener = (ConfirmListener) getActivity();
        if (listener != null) listener.onDismissed(resultCode);
    }
}
