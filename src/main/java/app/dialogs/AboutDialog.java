/*
 * Shows an about box whose buttons each pass one choice to the hosting activity and then close the
 * dialog. onCreateView inflates the layout. onViewCreated then sets the title from the arguments,
 * fills in the fixed description and wires every button. The host activity must implement
 * AboutListener, because each click casts getActivity() to it; the null check only covers a
 * fragment that is no longer attached. The exit button closes the dialog without any callback.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class AboutDialog extends AppCompatDialogFragment {
    /**
     * Callbacks the host activity receives, one per button. Each click calls exactly one of them
     * and then dismisses this dialog, so an implementation should not count on the dialog still
     * being on screen.
     */
    public interface AboutListener {
        void onSupport();

        void onBilling();

        void onReport();

        void onTermsOfService();

        void onPrivacy();

        void onTutorial();

        void onWebsite();
    }

    /**
     * These public view references are assigned only in onViewCreated, so they stay null until the
     * view exists.
     */
    public TextView descView;
    public Button supportButton;
    public Button billingButton;

    /**
     * The fragment framework needs this public no-argument constructor to re-create the dialog
     * after a configuration change.
     */
    public AboutDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aboutdialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The caller must set the arguments bundle before showing the dialog, or this line throws.
        // A bundle without "title" gives the default "Info".
        String title = getArguments().getString("title", "Info");
        getDialog().setTitle(title);

        descView = view.findViewById(R.id.aboutdesc);
        supportButton = view.findViewById(R.id.aboutbtnsupport);
        billingButton = view.findViewById(R.id.aboutbtnbilling);

        // The description is fixed here rather than read from the arguments, so changing it means
        // editing this string.
        descView.setText("Draw Portal V 1.0.8\n\u00a9 2020, Northwind Pixel Works\nClip art from pixabay.com, openclipart.org and stockio.com");

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast throws ClassCastException if the activity does not implement
                // AboutListener. getActivity() returns null only once the fragment is detached.
                AboutListener listener = (AboutListener) getActivity();
                if (listener != null) listener.onSupport();

                dismiss();
            }
        });

        billingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AboutListener listener = (AboutListener) getActivity();
                if (listener != null) listener.onBilling();

                dismiss();
            }
        });

        View btn = view.findViewById(R.id.aboutbtnrep);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AboutListener listener = (AboutListener) getActivity();
                if (listener != null) listener.onReport();

                dismiss();
            }
        });

        btn = view.findViewById(R.id.aboutbtntos);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AboutListener listener = (AboutListener) getActivity();
                if (listener != null) listener.onTermsOfService();

                dismiss();
            }
        });

        btn = view.findViewById(R.id.aboutbtnprivacy);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AboutListener listener = (AboutListener) getActivity();
                if (listener != null) listener.onPrivacy();

                dismiss();
            }
        });

        btn = view.findViewById(R.id.showtutorial);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AboutListener listener = (AboutListener) getActivity();
                if (listener != null) listener.onTutorial();

                dismiss();
            }
        });

        btn = view.findViewById(R.id.aboutbtnsite);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AboutListener listener = (AboutListener) getActivity();
                if (listener != null) listener.onWebsite();

                dismiss();
            }
        });

        // Unlike every other button here, this one closes the dialog without notifying the
        // activity.
        view.findViewById(R.id.aboutbtnexit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
