/*
 * Lets the user pick or type a username to invite and reports the outcome to the host activity,
 * which must implement InviteListener. onViewCreated reads the title, a suggested name and a
 * serialized ContactList from the arguments. It fills a spinner with the contacts, pre-fills the
 * field from the suggestion, then attaches listeners. The spinner copies the picked contact into
 * the text field. The text watcher then works out from that field which buttons are enabled:
 * invite needs at least 5 characters, and delete needs an exact contact match.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.ContactList;
import com.jallelio.drawportal.R;

import java.util.ArrayList;

public class InviteDialog extends AppCompatDialogFragment {
    public interface InviteListener {
        void onDialogCancelled();

        void onInviteUser(String username);

        void onEmailInvite(String username);

        void onContactDelete(String username);
    }

    public TextView usernameLabel;
    public EditText usernameField;
    public Spinner contactSpinner;
    public Button okButton;
    public Button deleteButton;
    public Button cancelButton;
    public Button emailButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invitedialog, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        String title = getArguments().getString("title", "Invite");
        // "last" is the name offered by default. It may be null, in which case nothing is
        // pre-filled.
        final String suggestion = getArguments().getString("last", null);
        final ContactList contacts = (ContactList) getArguments().getSerializable("contacts");

        getDialog().setTitle(title);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        usernameLabel = view.findViewById(R.id.usernamelabel);
        usernameField = view.findViewById(R.id.inviteusername);
        emailButton = view.findViewById(R.id.inviteemail);
        contactSpinner = view.findViewById(R.id.invitespinner);
        okButton = view.findViewById(R.id.invitebtnok);
        deleteButton = view.findViewById(R.id.invitebtndelete);
        cancelButton = view.findViewById(R.id.invitebtncan);

        // Both buttons start disabled and are turned on only by a matching suggestion below or
        // later by the text watcher.
        okButton.setEnabled(false);
        deleteButton.setEnabled(false);

        if (contacts != null) {

            ArrayList<ContactList.Contact> list = contacts.getContacts();

            ArrayAdapter<ContactList.Contact> adapt = new ArrayAdapter<ContactList.Contact>(getDialog().getContext(), android.R.layout.simple_list_item_1, list);
            contactSpinner.setAdapter(adapt);

            // A suggestion that names a contact selects that contact and enables invite, email and
            // delete together. The loop stops at the first equal name.
            if (suggestion != null) {

                final int listsz = contactSpinner.getCount();

                for (int item = 0; item < listsz; item++) {

                    String name = contactSpinner.getItemAtPosition(item).toString();
                    if (suggestion.equals(name)) {

                        contactSpinner.setSelection(item);
                        usernameField.setText(suggestion);
                        okButton.setEnabled(true);
                        emailButton.setEnabled(true);
                        deleteButton.setEnabled(true);

                        break;
                    }
                }
            }
        }

        // A suggestion of 5 or more characters goes into the field even when it matched no
        // contact. A shorter suggestion shows only if it matched a contact above. These setText
        // calls run before the text watcher is attached, so they do not trigger it.
        if (suggestion != null && !suggestion.isEmpty()) {
            if (suggestion.length() >= 5) {
                usernameField.setText(suggestion);
                okButton.setEnabled(true);
            }
        }

        // The keepSuggestion initializer runs once, when this listener is created, so it sees the
        // pre-filled state. It is true only when the field holds a suggestion that did not enable
        // delete, meaning a name that is not a contact.
        contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // the spinner's own first selection leaves a suggested name that is not a contact in place
            boolean keepSuggestion = usernameField.length() > 0 && !deleteButton.isEnabled();

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (keepSuggestion) {
                    keepSuggestion = false;
                    return;
                }
                // Each row comes from simple_list_item_1, which is a TextView. The null check
                // leaves the field unchanged when no row view is given.
                TextView itemView = (TextView) view;
                if (itemView != null) {

                    CharSequence item = itemView.getText();
                    // Setting the text fires the text watcher, which then enables delete because
                    // the text now equals a contact.
                    usernameField.setText(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Clearing the multi-line flag makes the field accept the name as a single line.
        usernameField.setRawInputType(usernameField.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Reads the whole field rather than the callback arguments. Delete is switched off
                // first and switched back on only for an exact, case-sensitive match with a
                // spinner item.
                String text = usernameField.getText().toString();
                deleteButton.setEnabled(false);

                if (!text.isEmpty() && contactSpinner.getCount() > 0) {

                    final int listsz = contactSpinner.getCount();

                    for (int item = 0; item < listsz; item++) {
                        String name = contactSpinner.getItemAtPosition(item).toString();

                        if (text.equals(name)) {
                            deleteButton.setEnabled(true);
                        }
                    }
                }

                // For example, "abcde" (5 characters) enables invite and email, while "abcd"
                // disables invite.
                if (usernameField.getText().length() >= 5) {
                    okButton.setEnabled(true);
                    emailButton.setEnabled(true);

                } else {
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InviteListener listener = (InviteListener) getActivity();
                if (listener != null) listener.onEmailInvite("");

                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String text = usernameField.getText().toString();

                // The length is checked again on click. Under 5 or over 320 characters, a message
                // appears in the label and the dialog stays open; a 321-character name, for
                // example, is refused here.
                if (text.length() < 5) {

                    text = getString(R.string.dialoginvite_1);
                    usernameLabel.setText(text);

                } else if (text.length() > 320) {

                    text = getString(R.string.dialoginvite_2);
                    usernameLabel.setText(text);

                } else {

                    InviteListener listener = (InviteListener) getActivity();
                    if (listener != null) listener.onInviteUser(text);

                    dismiss();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InviteListener listener = (InviteListener) getActivity();
                if (listener != null) listener.onContactDelete(usernameField.getText().toString());

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling rather than dismissing goes through onCancel, so the activity
                // receives onDialogCancelled.
                getDialog().cancel();
            }
        });

        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        InviteListener listener = (InviteListener) getActivity();
        if (listener != null) listener.onDialogCancelled();
    }
}
