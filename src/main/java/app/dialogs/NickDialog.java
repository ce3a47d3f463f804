/*
 * Asks the user for a nickname and reports the result to the hosting activity through
 * NickListener. An input filter keeps only letters and digits as text is entered. A text watcher
 * enables OK once the field holds at least 5 characters. On click, the name is checked for '@',
 * length and repeated characters, and the first failed check writes its message into the label and
 * keeps the dialog open. A name that passes goes to nickChosen, and a cancel calls nickCancelled
 * from onCancel.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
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

public class NickDialog extends AppCompatDialogFragment {

    // ===========================================================================================
    public interface NickListener {
        void nickChosen(String newName);
        void nickCancelled();
    };

    /**
     * Constructor
     */
    public NickDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        View v = inflater.inflate(R.layout.nickdialog, vg);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Bundle args = getArguments();
        // There is no default here: without a "title" argument, null is passed to setTitle. An
        // "errormsg" argument, when present, replaces the label's layout text.
        String dtitle = args.getString("title");
        String errorMsg = args.getString("errormsg");

        getDialog().setTitle(dtitle);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        nickLabel = (TextView) view.findViewById(R.id.nicklabel);
        if (errorMsg != null)
            nickLabel.setText(errorMsg);

        nickField = (TextView) view.findViewById(R.id.nickname);
        okButton = (Button) view.findViewById(R.id.nickbtnok);
        cancelButton = (Button) view.findViewById(R.id.nickbtncan);

        okButton.setEnabled(false);

        // set input type (but remove the multi-line flag)
        int it = nickField.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        nickField.setRawInputType(it);

        // Filter out any characters not numeric or alphabetic
        InputFilter strict = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
                String trimmed = "";
                for (int ii = start; ii < end; ii++) {
                    char c = charSequence.charAt(ii);
                    if (Character.isLetterOrDigit(c))
                        trimmed += c;
                }
                return trimmed;
            }
        };

        // Appends the strict filter to any filters the field already has, so existing filters keep
        // working.
        InputFilter[] filters = nickField.getFilters();
        InputFilter[] newFilter;
        if (filters != null) {
            // The field already had filters - so create a longer array and copy them all across
            newFilter = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilter, 0, filters.length);
        } else {
            // create a new filter
            newFilter = new InputFilter[1];
        }
        // set the last filter in the list to be the strict filter
        newFilter[newFilter.length - 1] = strict;
        nickField.setFilters(newFilter);

        // add a text listener for the nickname field. When nickname changes, check it's acceptable
        nickField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start , int before, int count) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start , int before, int count) {
                // Reads the whole field rather than the change arguments, so deletions below 5
                // characters disable OK again.
                if (nickField.getText().length() >= 5)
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
                NickDialog dg = NickDialog.this;
                String nn = dg.nickField.getText().toString();
                // The checks run in order and only the first failure's message is shown; the
                // dialog is dismissed only after every check passes.
                if (nn.contains("@")) {
                    String msg = getString(R.string.dnickname_1);
                    dg.nickLabel.setText(msg);
                } else if (nn.length() < 5) {
                    String msg = getString(R.string.dnickname_2);
                    dg.nickLabel.setText(msg);
                }
                else if (nn.length() > 20) {
                    String msg = getString(R.string.dnickname_3);
                    dg.nickLabel.setText(msg);
                } else {
                    // Check there aren't too many repeated letters.
                    // Count every pair of equal characters; if that exceeds 81% of the length, don't accept it
                    int count = 0;
                    for (int ii = 0; ii < nn.length() - 1; ii++) {
                        for (int jj = ii + 1; jj < nn.length(); jj++) {
                            if (nn.charAt(ii) == nn.charAt(jj))
                                count++;
                        }
                    }
                    if (count > nn.length() * 0.81f) {
                        String msg = getString(R.string.dnickname_4);
                        dg.nickLabel.setText(msg);
                    }
                    else {
                        NickListener listener = (NickListener)getActivity();
                        if (listener != null)
                            listener.nickChosen(nn);

                        dismiss();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling lets onCancel notify the host, which is the same path a touch outside
                // takes.
                getDialog().cancel();
            }
        });

        nickField.requestFocus();
        Window wdw = getDialog().getWindow();
        wdw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onCancel(final DialogInterface iface) {
        // Only a cancel reaches this method; a successful dismiss after nickChosen does not.
        NickListener listener = (NickListener)getActivity();
        if (listener != null)
            listener.nickCancelled();
    }

    /**
     * These widget references are public and set in onViewCreated; they are null before it runs.
     */
    public TextView nickLabel;
    public TextView nickField;
    public Button okButton;
    public Button cancelButton;
}
