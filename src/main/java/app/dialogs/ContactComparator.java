package app.dialogs;

import java.util.Comparator;

public class ContactComparator implements Comparator {

    public ContactComparator(MailboxDialog dialog) {
    }

    @Override
    public int compare(Object user1, Object user2) {

        MailboxDialog.DrawingDetails u1 = (MailboxDialog.DrawingDetails) user1;
        MailboxDialog.DrawingDetails u2 = (MailboxDialog.DrawingDetails) user2;

        // Reverse, case-insensitive order by name
        return (u1.name.compareToIgnoreCase(u2.name) * -1);
    }
}
