/*
 * Handles the chat box's editor action. It decides whether the key or IME action means send, shows
 * the message locally in the chat list and, when a partner is set, writes it through the database
 * named by partnerShard under a cycling slot number. Returning true consumes the action and
 * empties the field; returning false leaves the text in place.
 */
package app.drawing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jallelio.drawportal.MainActivity;

public class ChatSendListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public ChatSendListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean send = true;
        // Only the action bits of actionId are compared, so extra flags do not stop a match.
        // Unspecified, Go, Send, Next and Done all count as send.
        boolean sendAction = (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED
                || (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_GO
                || (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND
                || (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT
                || (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE;
        // A hardware Enter key-down always sends. For any other or absent key event, the decision
        // falls back to the IME action.
        if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            send = sendAction;
        }
        // Outside a network session nothing is sent and false is returned, so the typed text stays
        // in the box.
        if (!send || !this.activity.canvasView.isNetworkSession()) {
            return false;
        }
        String message = textView.getText().toString();
        // Accepted lengths are 1 to 150 characters. An empty or 151-character message is dropped,
        // but the box is still cleared below.
        if (!((message.length() <= 0) || (message.length() >= 151))) {
            ChatList chatList = this.activity.chatAdapter;

            // The message is appended locally before any network write, so it shows even when no
            // partner is set.
            chatList.messages.add(new ChatList.ChatMessage(message, false));
            chatList.adapter.notifyDataSetChanged();

            AccountManager firebaseService = this.activity.firebaseService;
            if (message.length() != 0 && firebaseService.isLoggedIn() && firebaseService.hasPartner()) {
                String dbName = firebaseService.partnerShard;
                if (dbName != null) {
                    // The keys are users, the partner's presence uid, partners, the own userId,
                    // msgs, then the slot number, with the message as the value.
                    AccountManager.getDatabase(dbName).b("users").j(firebaseService.session.presence.uid).j("partners")
                            .j(firebaseService.userId).j("msgs").j(String.valueOf(firebaseService.messageIndex)).m(message)
                            .d(firebaseService.activityRef.get(), new SendMessageListener(firebaseService));
                    // Message slots are reused in a ring of 50.
                    if (++firebaseService.messageIndex > 49) {
                        // For example, after slot 49 is used the counter becomes 50 and is set
                        // back to 0. The counter moves only when a write was issued.
                        firebaseService.messageIndex = 0;
                    }
                }
            }
        }
        textView.setText("");
        return true;
    }
}
