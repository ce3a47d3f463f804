/*
 * Asks whether to send crash reports and passes the state of the "do not show again" checkbox to
 * the host activity, which must implement CrashReportListener. Both buttons report the checkbox
 * state and then dismiss. Closing by back press or touch outside sends no callback, since onCancel
 * is not overridden.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class CrashReportDialog extends AppCompatDialogFragment {
    public interface CrashReportListener {
        void onReportOk(boolean doNotAskAgain);

        void onDismiss(boolean doNotAskAgain);
    }

    /**
     * The checkbox is read at click time, so the value passed is whatever the user left ticked,
     * not its state when the dialog opened.
     */
    public CheckBox doNotShowCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crashreportdialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a "title" argument the default title is used, but the arguments bundle itself
        // must be set.
        String title = getArguments().getString("title", "Crash reporting");
        getDialog().setTitle(title);

        doNotShowCheck = view.findViewById(R.id.donotshowagain);

        view.findViewById(R.id.repbtnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashReportListener listener = (CrashReportListener) getActivity();
                if (listener != null) listener.onReportOk(doNotShowCheck.isChecked());

                dismiss();
            }
        });

        view.findViewById(R.id.repbtncan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CrashReportListener listener = (CrashReportListener) getActivity();
                if (listener != null) listener.onDismiss(doNotShowCheck.isChecked());

                dismiss();
            }
        });
    }
}
