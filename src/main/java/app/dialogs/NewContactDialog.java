/*
 * Collects a new contact name and hands it to the host activity, which must implement
 * NewContactListener. The submit button stays disabled until the name has at least 5 characters;
 * on click it passes the text and dismisses. Cancel, back press and touch outside close the dialog
 * without a callback. On opening, the name field gets focus and the soft keyboard is shown.
 */
package app.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class NewContactDialog extends AppCompatDialogFragment {
    public interface NewContactListener {
        void onContactSubmit(String name);
    }

    public TextView nameView;
    public Button okButton;
    public Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newcontactdialog, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // There is no default here, so a missing "title" gives a null title.
        String title = getArguments().getString("title");
        getDialog().setTitle(title);
        getDialog().setCancelable(true);

        getDialog().setCanceledOnTouchOutside(true);

        nameView = view.findViewById(R.id.contactname);
        okButton = view.findViewById(R.id.contactbtnok);
        cancelButton = view.findViewById(R.id.contactbtncan);

        // Starts disabled because the empty field is under the 5-character minimum. The watcher
        // below keeps it in step with the text.
        okButton.setEnabled(false);

        nameView.setRawInputType(nameView.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        nameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // For example, "abcd" keeps OK disabled and "abcde" enables it. No upper length
                // limit is checked here.
                if (nameView.getText().length() >= 5) {
                    okButton.setEnabled(true);

                } else {
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NewContactListener listener = (NewContactListener) getActivity();
                if (listener != null) listener.onContactSubmit(nameView.getText().toString());

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Focus plus the visible input mode opens the keyboard on the name field as the dialog
        // appears.
        nameView.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
