package app.drawing;

import com.jallelio.drawportal.R;

// a chat line could not be written to the partner's database
public class SendMessageListener implements c.c.b.b.m.d_2 {
    public final AccountManager owner;

    public SendMessageListener(AccountManager parent) {
        this.owner = parent;
    }

    @Override
    public void c(Exception e) {
        owner.logger.c("CFS - Error - chat message not sent: " + e);
        owner.showError(owner.getString(R.string.chat_not_sent));
    }
}
