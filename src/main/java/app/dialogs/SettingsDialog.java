/*
 * Shows five preference checkboxes, each set from a boolean argument that defaults to true when
 * missing. OK reports all five current states to the host activity through SettingsListener.onOk.
 * The notification button calls onNotify instead. Both then dismiss, while Cancel only dismisses,
 * so changes to the boxes are dropped.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class SettingsDialog extends AppCompatDialogFragment {

    /**
     * These fields are read only when OK is pressed, so they reflect the user's edits, not the
     * argument values.
     */
    public CheckBox analyticsCheck;
    public CheckBox showBinCheck;
    public CheckBox tooltipsCheck;
    public CheckBox crashCheck;
    public CheckBox leftyCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.settingsdialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        //title
        String title = getArguments().getString("title", "Settings");
        getDialog().setTitle(title);

        //get values to check
        boolean tooltips = getArguments().getBoolean("tooltips", true);
        // A missing key leaves its box checked. The analytics value is stored under the key "anal"
        // and show-bin under "showbin"; callers must use exactly these keys.
        boolean crashes = getArguments().getBoolean("crashes", true);
        boolean lefty = getArguments().getBoolean("lefty", true);
        boolean analytics = getArguments().getBoolean("anal", true);
        boolean showBin = getArguments().getBoolean("showbin", true);

        crashCheck = (CheckBox)rootView.findViewById(R.id.settingcrash);
        leftyCheck = (CheckBox)rootView.findViewById(R.id.settinglefty);
        tooltipsCheck = (CheckBox)rootView.findViewById(R.id.settingtooltips);
        analyticsCheck = (CheckBox)rootView.findViewById(R.id.settinganalytics);
        showBinCheck = (CheckBox)rootView.findViewById(R.id.settingshowbin);

        // The boxes show the passed values and can be edited freely; nothing is reported until OK
        // is pressed.
        crashCheck.setChecked(crashes);
        leftyCheck.setChecked(lefty);
        tooltipsCheck.setChecked(tooltips);
        analyticsCheck.setChecked(analytics);
        showBinCheck.setChecked(showBin);

        //buttons
        rootView.findViewById(R.id.setbtnok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                SettingsListener listener = (SettingsListener)getActivity();
                if (listener != null)
                {
                    // The argument order is showBin, analytics, tooltips, crash, lefty, which
                    // differs from the order the values were read, so any change must keep
                    // matching the interface positions.
                    listener.onOk(showBinCheck.isChecked(), analyticsCheck.isChecked(), tooltipsCheck.isChecked(), crashCheck.isChecked(), leftyCheck.isChecked());
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.settingsnotify).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                SettingsListener listener = (SettingsListener)getActivity();
                if (listener != null)
                {
                    // Only onNotify is sent, so checkbox changes made before this button is
                    // pressed are not passed on.
                    listener.onNotify();
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.setbtncan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses without a callback, so the host learns nothing and all edits are
                // discarded.
                dismiss();
            }
        });
    }
    /**
     * onOk carries every setting on each call, so the host can store all five values at once.
     */
    public static interface SettingsListener
    {
        public void onOk(boolean showBin, boolean analytics, boolean tooltips, boolean crash, boolean lefty);
        public void onNotify();
    }
}
