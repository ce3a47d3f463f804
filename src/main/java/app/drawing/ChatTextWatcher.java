/*
 * Watches edits to the chat box and, while the activity is resumed, asks the chat box view to
 * redraw after each change. The before and after callbacks do nothing.
 */
package app.drawing;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.R;

public class ChatTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public ChatTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
        View editText = this.activity.findViewById(R.id.edittext_chatbox);
        // The view is looked up again on every change, and the redraw is skipped whenever
        // isResumed is false.
        if (this.activity.isResumed) {
            editText.invalidate();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
