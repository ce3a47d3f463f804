/*
 * Presents an incoming invite and reports the user's answer to the hosting activity, which must
 * implement AcceptListener. onViewCreated reads the inviter's name, id and shard and the time
 * since the invite from the arguments, builds the label, and wires four buttons. Each button calls
 * one listener method and then dismisses. The id is also kept in userUid so that cancelling by
 * back press or touch outside can still report a decline through onCancel.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class AcceptDialog extends AppCompatDialogFragment {
    public interface AcceptListener {
        void onAccept(String username, String user, String shard);

        void onDecline(String user);

        void onLater(String username, String user);

        void onSave();
    }

    public TextView labelView;
    public Button yesButton;
    public Button noButton;
    /**
     * A copy of the "useruid" argument, kept for onCancel because that method cannot reach the
     * local uid captured by the click handlers.
     */
    public String userUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acceptdialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String text;

        String title = getArguments().getString("title", "Invite");
        getDialog().setTitle(title);

        final String username = getArguments().getString("username", "!Error!");
        final String uid = getArguments().getString("useruid", null);
        userUid = uid;
        final String shard = getArguments().getString("usershard", null);
        // The elapsed time arrives in milliseconds, and dividing by 60000 gives whole minutes. A
        // missing key reads as 0.
        long elapsed = getArguments().getLong("timeelapsed") / 60000;

        String pstLabel;
        // Integer division picks the largest unit that fits. 3000 minutes is over 1440, giving 2
        // with dialogaccept_3. 150 minutes gives 2 with dialogaccept_4, and 45 gives 45 with
        // dialogaccept_5. Because the tests are strict, exactly 60 stays in minutes and exactly
        // 1440 shows as 24 with dialogaccept_4. Zero or less leaves the part out.
        if (elapsed > 60 * 24) {
            pstLabel = " " + (elapsed / (60 * 24)) + " " + getString(R.string.dialogaccept_3);

        } else if (elapsed > 60) {
            pstLabel = " " + (elapsed / 60) + " " + getString(R.string.dialogaccept_4);

        } else if (elapsed > 0) {
            pstLabel = " " + elapsed + " " + getString(R.string.dialogaccept_5);

        } else {
            pstLabel = "";
        }

        getDialog().setCanceledOnTouchOutside(true);

        labelView = view.findViewById(R.id.acceptlabel);
        yesButton = view.findViewById(R.id.acceptyes);
        noButton = view.findViewById(R.id.acceptno);

        // The label is the inviter's name, dialogaccept_1, the optional age part and then
        // dialogaccept_2, with no space added before the last string.
        text = username + " " + getString(R.string.dialogaccept_1) + pstLabel + getString(R.string.dialogaccept_2);
        labelView.setText(text);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcceptListener listener = (AcceptListener) getActivity();
                if (listener != null) listener.onAccept(username, uid, shard);

                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AcceptListener listener = (AcceptListener) getActivity();
                if (listener != null) listener.onDecline(uid);

                dismiss();
            }
        });

        View btn = view.findViewById(R.id.acceptsave);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcceptListener listener = (AcceptListener) getActivity();
                if (listener != null) listener.onSave();

                dismiss();
            }
        });

        btn = view.findViewById(R.id.acceptlater);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcceptListener listener = (AcceptListener) getActivity();
                if (listener != null) listener.onLater(username, uid);

                dismiss();
            }
        });
    }

    /**
     * Runs only when the dialog is cancelled, so back press or touch outside counts as a decline.
     * The button handlers call dismiss(), which does not reach here.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        AcceptListener listener = (AcceptListener) getActivity();
        if (listener != null) listener.onDecline(userUid);
    }
}
