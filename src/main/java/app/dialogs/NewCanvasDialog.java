/*
 * Asks for the width and height of a new canvas, prefilling both fields from the int arguments
 * "NewWidth" and "NewHeight". It also shows a size hint derived from the JVM's maximum heap. Both
 * the OK button and an editor action on the height field run isValidSize before passing the raw
 * field text to createCanvas on the host. An editor action on the width field only moves focus to
 * height. Cancelling, whether by the cancel button or a touch outside, reaches the host through
 * onCancel and onCanvasCancelled.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

public class NewCanvasDialog extends AppCompatDialogFragment {

    // ===========================================================================================
    public interface NewCanvasListener {
        void createCanvas(String width, String height);
        void onCanvasCancelled();
    }

    /**
     * Constructor
     */
    public NewCanvasDialog() {
        super();
    }

    /**
     * Check that the width and height fields are valid
     * @return true if both fields hold a number greater than or equal to 10. False otherwise.
     * If either is invalid (empty or less than 10) then set a warning message in the size label
     */
    public static boolean isValidSize(NewCanvasDialog dialog) {
        int newWidth = 0;
        int newHeight = 0;
        try {
            newWidth = Integer.parseInt(dialog.widthField.getText().toString());
        } catch (NumberFormatException e) {
            // do nothing - value will remain set to zero
        }
        try {
            newHeight = Integer.parseInt(dialog.heightField.getText().toString());
        } catch (NumberFormatException e) {
            // do nothing - value will remain set to zero
        }
        if (newWidth < 10 || newHeight < 10) {
            String msg = dialog.getString(R.string.dnewcanvas_6);
            dialog.sizeLabel.setText(msg);
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        View v = inflater.inflate(R.layout.new_canvas, vg);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        Bundle args = getArguments();
        String dtitle = args.getString("title", "New Canvas");

        getDialog().setTitle(dtitle);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        heightField = (TextView)view.findViewById(R.id.sizeheight);
        // A missing argument reads as 0, so the field shows "0" and fails validation until it is
        // edited.
        heightField.setText(Integer.toString(args.getInt("NewHeight")));
        widthField = (TextView)view.findViewById(R.id.sizewidth);
        widthField.setText(Integer.toString(args.getInt("NewWidth")));
        okButton = (Button)view.findViewById(R.id.sizebtnok);
        cancelButton = (Button)view.findViewById(R.id.sizebtncan);

        // set input type (but remove the multi-line flag)
        int it = heightField.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        heightField.setRawInputType(it);
        it = widthField.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        widthField.setRawInputType(it);

        // find out how much memory is available
        sizeLabel = (TextView)view.findViewById(R.id.sizelabel2);
        Runtime r = Runtime.getRuntime();
        if (r != null) {
            // Works from the maximum heap minus 5000 bytes, takes a fifth of that, then divides by
            // 4 bytes per pixel to get a pixel budget. The square root of that budget is the
            // largest square edge. For example, a maxMemory of 256,000,000 gives 255,995,000, then
            // 51,199,000, then 12,799,750 pixels. The label shows about 12.8 million pixels and an
            // edge of 3577 x 3577.
            long memAvail = r.maxMemory() - 5000L;
            if (memAvail > 0) {
                memAvail /= 5; // use a fifth of the memory available
                memAvail /= 4; // each pixel takes 4 bytes
                long edgeLen = (long) Math.sqrt((double) memAvail);
                String msg = getString(R.string.dnewcanvas_1) + " " + (memAvail / (float) 1000000) + " "
                        + getString(R.string.dnewcanvas_2) + " " + edgeLen + " x " + edgeLen + getString(R.string.dnewcanvas_3);
                sizeLabel.setText(msg);
            }
            else {
                String msg = getString(R.string.dnewcanvas_4);
                sizeLabel.setText(msg);
            }
        } else {
            String msg = getString(R.string.dnewcanvas_5);
            sizeLabel.setText(msg);
        }

        widthField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                // Only the action bits of actionId are compared, so IME option flags do not break
                // the match.
                int action = actionId & EditorInfo.IME_MASK_ACTION;
                if (action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_GO
                        || action == EditorInfo.IME_ACTION_SEND || action == EditorInfo.IME_ACTION_NEXT
                        || action == EditorInfo.IME_ACTION_DONE) {
                    heightField.requestFocus();
                    return true;
                }
                // This covers a hardware Enter key; only ACTION_DOWN counts, so a single press
                // does not act twice.
                if (e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER && e.getAction() == KeyEvent.ACTION_DOWN) {
                    heightField.requestFocus();
                    return true;
                }

                return false;
            }
        });

        heightField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                boolean validAction = false;
                int action = actionId & EditorInfo.IME_MASK_ACTION;
                if (action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_GO
                        || action == EditorInfo.IME_ACTION_SEND || action == EditorInfo.IME_ACTION_NEXT
                        || action == EditorInfo.IME_ACTION_DONE)
                    validAction = true;
                if (e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER && e.getAction() == KeyEvent.ACTION_DOWN)
                    validAction = true;

                if (validAction) {
                    // An invalid size consumes the event and keeps the dialog open with the
                    // warning that isValidSize wrote.
                    if (!isValidSize(NewCanvasDialog.this)) return true;

                    NewCanvasListener listener = (NewCanvasListener)getActivity();
                    if (listener != null)
                        listener.createCanvas(widthField.getText().toString(), heightField.getText().toString());
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isValidSize(NewCanvasDialog.this)) return;

                NewCanvasListener listener = (NewCanvasListener)getActivity();
                if (listener != null)
                    listener.createCanvas(widthField.getText().toString(), heightField.getText().toString());
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the dialog routes through onCancel, so the host hears about it the
                // same way as for a touch outside.
                getDialog().cancel();
            }
        });

        Window wdw = getDialog().getWindow();
        // Shows the soft keyboard straight away so the user can type dimensions.
        wdw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onCancel(final DialogInterface iface) {
        // Dismissing after a successful create does not come through here; only a cancel does.
        NewCanvasDialog.NewCanvasListener listener = (NewCanvasDialog.NewCanvasListener)getActivity();
        if (listener != null)
            listener.onCanvasCancelled();
    }

    public TextView widthField;
    public TextView heightField;
    public TextView sizeLabel;
    public Button okButton;
    public Button cancelButton;
}
