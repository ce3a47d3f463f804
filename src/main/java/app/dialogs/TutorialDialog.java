package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import b.b.k.r;

import com.jallelio.drawportal.R;

public class TutorialDialog extends r {

    public interface TutorialListener{

        void onOkClicked(boolean donotshowagain);

        void onNoClicked(boolean donotshowagain);
    }

    public CheckBox doNotShowAgain;

    @Override
    public View J(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorialdialog, container);
    }

    @Override
    public void T(View view, Bundle savedInstanceState) {

        String title = i_3.getString("title", "Show Tutorial");

        f0.setTitle(title);

        TextView messageLabel = view.findViewById(R.id.tutoriallabel);
        messageLabel.setText(i_3.getString("message"));

        doNotShowAgain = view.findViewById(R.id.donotshowagain2);

        View okbutton = view.findViewById(R.id.tutbtnok);
        okbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                TutorialListener listener = (TutorialListener) k();

                if (listener != null){
                    listener.onOkClicked(doNotShowAgain.isChecked());
                }

                m0(false, false);
            }
        });

        View nobutton = view.findViewById(R.id.tutbtnno);
        nobutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                TutorialListener listener = (TutorialListener) k();

                if (listener != null){
                    listener.onNoClicked(doNotShowAgain.isChecked());
                }

                m0(false, false);
            }
        });
    }
}
