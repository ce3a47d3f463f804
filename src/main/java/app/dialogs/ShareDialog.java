/*
 * Shows a titled panel of five buttons, titled "Share" unless a "title" argument is given. Four of
 * them each call one ShareListener method on the host activity and then dismiss the dialog; Cancel
 * only dismisses.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class ShareDialog extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sharedialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        //title
        String title = getArguments().getString("title", "Share");
        getDialog().setTitle(title);

        //buttons
        rootView.findViewById(R.id.sharedrawing).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ShareListener listener = (ShareListener)getActivity();
                if (listener != null)
                {
                    // This dialog always passes true; no path here sends false.
                    listener.onDrawing(true);
                }
                dismiss();
            }
        });

        rootView.findViewById(R.id.shareinvite).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ShareListener listener = (ShareListener)getActivity();
                if (listener != null)
                {
                    // As with onDrawing, the flag is always true from this button.
                    listener.onInvite(true);
                }
                dismiss();
            }
        });

        rootView.findViewById(R.id.sharecancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses with no callback, so the host is not told the dialog closed.
                dismiss();
            }
        });

        rootView.findViewById(R.id.sharesite).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareListener listener = (ShareListener)getActivity();
                if (listener != null)
                {
                    listener.onSite();
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.shareyoutube).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareListener listener = (ShareListener)getActivity();
                if (listener != null)
                {
                    listener.onYoutube();
                }
                dismiss();
            }
        });
    }
    /**
     * The host activity must implement this interface or the casts in the click handlers throw;
     * onDrawing and onInvite always receive true from this dialog.
     */
    public static interface ShareListener
    {
        public void onDrawing(boolean selected);
        public void onInvite(boolean selected);
        public void onSite();
        public void onYoutube();
    }
}
