/*
 * Asks for a file name to save the drawing under, letting in only letters and digits. It also
 * offers two options: whether the user's layer goes on top, which can be changed only in a network
 * session, and whether to remove alpha. newInstance packs the title, the current name and both
 * flags into the arguments read in onViewCreated. OK and Gallery are enabled only while the name
 * field has text, and both call onSave, differing only in the toGallery flag. Cancel, the back key
 * and an outside touch each report onSaveCancelled once.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class SaveFileDialog extends AppCompatDialogFragment {

    //views
    public TextView fileNameField;
    public Button okButton;
    public Button cancelButton;
    public Button galleryButton;
    public CheckBox layerOnTopCheck;
    public CheckBox removeAlphaCheck;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * data has to travel in the arguments set by newInstance.
     */
    public SaveFileDialog()
    {
    }

    /**
     * Keys written here ("title", "curfilename", "isnetworksesh", "mylayerontop") must match the
     * ones read in onViewCreated.
     */
    public static SaveFileDialog newInstance(String title, String curFileName, boolean isNetworkSesh, boolean myLayerOnTop)
    {
        SaveFileDialog dlg = new SaveFileDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("curfilename", curFileName);
        args.putBoolean("isnetworksesh", isNetworkSesh);
        args.putBoolean("mylayerontop", myLayerOnTop);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.savefiledialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        //title
        String title = getArguments().getString("title", "Savefile");
        getDialog().setTitle(title);
        // An outside touch cancels the dialog, which goes to onCancel and reports onSaveCancelled.
        getDialog().setCanceledOnTouchOutside(true);
        // With no current name the field stays empty, so OK and Gallery stay disabled until the
        // user types.
        String fileName = getArguments().getString("curfilename", null);
        boolean isNetworkSesh = getArguments().getBoolean("isnetworksesh", false);
        boolean myLayerOnTop = getArguments().getBoolean("mylayerontop", true);

        //other views
        fileNameField = (TextView)rootView.findViewById(R.id.filename);;
        okButton = (Button)rootView.findViewById(R.id.savebtnok);
        cancelButton = (Button)rootView.findViewById(R.id.savebtncan);
        galleryButton = (Button)rootView.findViewById(R.id.savebtngallery);
        layerOnTopCheck = (CheckBox)rootView.findViewById(R.id.mylayertop);
        removeAlphaCheck = (CheckBox)rootView.findViewById(R.id.removealpha);
        // Both start disabled; the text watcher below is the only thing that enables them.
        galleryButton.setEnabled(false);
        okButton.setEnabled(false);
        layerOnTopCheck.setChecked(myLayerOnTop);
        // The checkbox always shows the passed value, but the user can change it only when
        // isNetworkSesh is true; otherwise onSave reports the value it was given.
        layerOnTopCheck.setEnabled(isNetworkSesh);

        //filter input to alphanumeric only
        fileNameField.setRawInputType(fileNameField.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE); //remove flag
        // Returns only the letters and digits from the typed range source[start, end), which
        // replaces that range. For example, typing "my file!" leaves "myfile".
        // Character.isLetterOrDigit also accepts non-ASCII letters such as "é".
        InputFilter alphaNum = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String keepChars = "";
                for (int i = start; i < end; i++)
                {
                    char c = source.charAt(i);
                    if (Character.isLetterOrDigit(c))
                    {
                        keepChars += c;
                    }
                }
                return keepChars;
            }
        };
        // The new filter is appended rather than replacing the array, so any filters the field
        // already has keep working; the else branch handles a null array.
        InputFilter[] oldFilters = fileNameField.getFilters();
        InputFilter[] newFilters;
        if (oldFilters != null)
        {
            newFilters = new InputFilter[oldFilters.length + 1];
            System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        }
        else
        {
            newFilters = new InputFilter[1];
        }
        // The last slot holds the new filter, whether the array was copied or freshly made with a
        // single slot.
        newFilters[newFilters.length - 1] = alphaNum;
        fileNameField.setFilters(newFilters);

        //text watcher to enable ok button when there is text present
        TextWatcher watch = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            // Uses the field's whole current length, not count, so deleting the last character
            // disables both buttons again.
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (fileNameField.getText().length() > 0)
                {
                    galleryButton.setEnabled(true);
                    okButton.setEnabled(true);
                }
                else
                {
                    galleryButton.setEnabled(false);
                    okButton.setEnabled(false);
                }
            }

        };
        // The watcher is added before the current name is set below, so a prefilled name enables
        // OK and Gallery right away.
        fileNameField.addTextChangedListener(watch);

        // The prefilled name also passes through the alphanumeric filter, so any other characters
        // in it are removed.
        if (fileName != null)
        {
            fileNameField.setText(fileName);
        }

        //listeners
        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SaveListener listener = (SaveListener)getActivity();
                if (listener != null)
                {
                    // toGallery is true here and false for OK; the other arguments are read from
                    // the same views in both handlers.
                    listener.onSave(fileNameField.getText().toString(), true, layerOnTopCheck.isChecked(), removeAlphaCheck.isChecked());
                }
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SaveListener listener = (SaveListener)getActivity();
                if (listener != null)
                {
                    listener.onSave(fileNameField.getText().toString(), false, layerOnTopCheck.isChecked(), removeAlphaCheck.isChecked());
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reports the cancellation, then dismisses. dismiss() does not trigger onCancel,
                // so the host gets onSaveCancelled only once.
                SaveListener listener = (SaveListener)getActivity();
                if (listener != null)
                {
                    listener.onSaveCancelled();
                }
                dismiss();
            }
        });

        //set keyboard focus on filename edit form
        fileNameField.requestFocus();
        // Focus is requested first so the keyboard shown here types into the file name field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Covers the back key and outside touches; the Cancel button reports on its own path
        // instead.
        SaveListener listener = (SaveListener)getActivity();
        if (listener != null)
        {
            listener.onSaveCancelled();
        }
    }

    /**
     * fileName has only letters and digits and no extension; the three flags come from the button
     * pressed and the two checkboxes.
     */
    public static interface SaveListener
    {
        public void onSave(String fileName, boolean toGallery, boolean myLayerOnTop, boolean removeAlpha);
        public void onSaveCancelled();
    }
}
