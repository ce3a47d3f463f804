/*
 * Shows a mailbox dialog with two pickers: one for friends and one for received drawings. Both
 * lists come from the arguments bundle under "contacts", "lastcontact" and "drawings", and the
 * title comes from "title". Every action button starts disabled and is enabled by the data that is
 * present and by spinner selection. Each button reads the current spinner item and forwards it to
 * the hosting activity, which must implement MailboxListener. The delete and delete-all actions
 * leave the dialog open, while the other actions dismiss it after the callback.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.ContactList;
import com.jallelio.drawportal.ContactList.Contact;
import com.jallelio.drawportal.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MailboxDialog extends AppCompatDialogFragment {

    /**
     * A drawing entry held in the drawing spinner. It is Serializable so a list of these can
     * travel in the arguments bundle. The name and details must not be null, but the key may be
     * null.
     */
    public static class DrawingDetails implements Serializable {
        public DrawingDetails(String name, String details, String key) {
            if (name == null) throw new IllegalArgumentException("DrawingDetails - name is null");
            if (details == null) throw new IllegalArgumentException("DrawingDetails - details is null");
            this.name = name;
            this.details = details;
            this.key = key;
        }

        /**
         * The ArrayAdapter uses toString to render each row, so the spinner shows the drawing's
         * name.
         */
        @Override
        public String toString() {
            return name;
        }

        public String name;
        public String details;
        public String key;
    }

    // ===========================================================================================
    public interface MailboxListener {
        void addContact();

        void messageFriend(String friendName, String friendUid);
        void deleteDrawing(String key);
        void openDrawing(String key);
        void deleteAllDrawings();
        void sendDrawing(String friendName, String friendUid);
    }

    /**
     * Constructor
     */
    public MailboxDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        View v = inflater.inflate(R.layout.mailboxdialog, vg);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Bundle args = getArguments();
        // Falls back to "Invite" when no title was supplied, whereas a missing contacts,
        // lastcontact or drawings entry gives null and is handled below.
        String dtitle = args.getString("title", "Invite");
        ContactList contacts = (ContactList) args.getSerializable("contacts");
        Contact lastContact = (Contact) args.getSerializable("lastcontact");
        ArrayList<DrawingDetails> drawings = (ArrayList<DrawingDetails>) args.getSerializable("drawings");

        getDialog().setTitle(dtitle);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        detailsText = view.findViewById(R.id.mailboxdrawingdetails);
        openButton = view.findViewById(R.id.mailboxopen);
        friendSpinner = view.findViewById(R.id.mailfriendspinner);
        messageButton = view.findViewById(R.id.mailboxmessage);
        deleteButton = view.findViewById(R.id.mailboxdelete);
        deleteAllButton = view.findViewById(R.id.mailboxdeleteall);
        drawingSpinner = view.findViewById(R.id.maildrawingspinner);
        sendButton = view.findViewById(R.id.mailboxsendrawing);

        // All actions start disabled, so no handler can run before a matching spinner item exists.
        deleteButton.setEnabled(false);
        messageButton.setEnabled(false);
        openButton.setEnabled(false);
        sendButton.setEnabled(false);
        deleteAllButton.setEnabled(false);

        // get the contacts and if there was a last recipient selected, then select them by default
        if (contacts != null) {
            ArrayList<Contact> lContacts = contacts.getContacts();

            friendSpinner.setAdapter(new ArrayAdapter<Contact>(getDialog().getContext(),
                    android.R.layout.simple_list_item_1, lContacts));

            if (lastContact != null) {
                // The match is made by name rather than by object identity, because the
                // deserialized lastcontact is a different instance from the list entries. For
                // example, if the last contact is named "Bo" and sits at index 2, the spinner
                // selects position 2 and both friend buttons are enabled.
                if (contacts.hasContact(lastContact.getName())) {
                    for (int ii = 0; ii < lContacts.size(); ii++) {
                        Contact c = lContacts.get(ii);
                        if (c.getName().equals(lastContact.getName())) {
                            friendSpinner.setSelection(ii);
                            messageButton.setEnabled(true);
                            sendButton.setEnabled(true);
                            break;
                        }
                    }
                }
            }
        }

        // get the list of drawings and arrange them in the drawings spinner
        if (drawings != null) {
            drawingSpinner.setAdapter(new ArrayAdapter<DrawingDetails>(getDialog().getContext(),
                    android.R.layout.simple_list_item_1, drawings));
            // Delete-all is enabled only when at least one drawing was passed.
            deleteAllButton.setEnabled(drawings.size() > 0);
        }

        // A Spinner reports its selection through onItemSelected, including its initial selection.
        // A non-empty contact list therefore enables message and send even when no last contact
        // was given.
        friendSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                messageButton.setEnabled(true);
                sendButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                messageButton.setEnabled(false);
                sendButton.setEnabled(false);
            }
        });

        // Selecting a drawing enables open and delete and copies that drawing's details text into
        // the details label. With nothing selected, the label keeps its last text.
        drawingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                deleteButton.setEnabled(true);
                openButton.setEnabled(true);
                DrawingDetails dd = (DrawingDetails) drawingSpinner.getItemAtPosition(i);
                detailsText.setText(dd.details);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                deleteButton.setEnabled(false);
                openButton.setEnabled(false);
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The friend's display name comes from Contact.toString, and the uid comes from
                // the same selected item.
                MailboxListener listener = (MailboxListener) getActivity();
                if (listener != null)
                    listener.messageFriend(friendSpinner.getSelectedItem().toString(),
                            ((Contact) friendSpinner.getSelectedItem()).getUid());
                dismiss();
            }
        });

        // This button is wired like the message button, but it calls sendDrawing instead of
        // messageFriend.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailboxListener listener = (MailboxListener) getActivity();
                if (listener != null)
                    listener.sendDrawing(friendSpinner.getSelectedItem().toString(),
                            ((Contact) friendSpinner.getSelectedItem()).getUid());
                dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after a single delete, so the user can keep working in it.
                MailboxListener listener = (MailboxListener) getActivity();
                if (listener != null)
                    listener.deleteDrawing(((DrawingDetails) drawingSpinner.getSelectedItem()).key);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailboxListener listener = (MailboxListener) getActivity();
                if (listener != null)
                    listener.openDrawing(((DrawingDetails) drawingSpinner.getSelectedItem()).key);
                dismiss();
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button is not dismissed either, and it is enabled only when the drawing
                // list passed in was non-empty.
                MailboxListener listener = (MailboxListener) getActivity();
                if (listener != null)
                    listener.deleteAllDrawings();
            }
        });

        // The new-contact button has no field and no enable rule; it is always clickable and
        // closes the dialog after asking the host to add a contact.
        View ncButton = view.findViewById(R.id.mailboxnewcontact);
        ncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailboxListener listener = (MailboxListener) getActivity();
                if (listener != null)
                    listener.addContact();
                dismiss();
            }
        });

        // hide the soft keyboard when the dialog opens
        Window wdw = getDialog().getWindow();
        wdw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * These widget references are public, are assigned in onViewCreated and stay null until then.
     */
    public TextView detailsText;
    public Spinner friendSpinner;
    public Spinner drawingSpinner;
    public Button messageButton;
    public Button sendButton;
    public Button deleteButton;
    public Button openButton;
    public Button deleteAllButton;
}
