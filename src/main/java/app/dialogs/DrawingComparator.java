/*
 * Orders MailboxDialog.DrawingDetails entries by name, case-insensitively, from Z to A.
 */
package app.dialogs;

import java.util.Comparator;

public class DrawingComparator implements Comparator {

    public DrawingComparator(MailboxDialog dialog) {
    }

    @Override
    public int compare(Object drawing1, Object drawing2) {

        // Raw Comparator: an argument that is not a DrawingDetails throws ClassCastException, and
        // a null name throws NullPointerException.
        MailboxDialog.DrawingDetails d1 = (MailboxDialog.DrawingDetails) drawing1;
        MailboxDialog.DrawingDetails d2 = (MailboxDialog.DrawingDetails) drawing2;

        // Reverse, case-insensitive order by name
        return (d1.name.compareToIgnoreCase(d2.name) * -1);
    }
}
