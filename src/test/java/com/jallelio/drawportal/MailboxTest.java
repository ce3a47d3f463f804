/*
 * Tests contacts, the mailbox of drawings and private messages between several signed-in users,
 * each with its own activity. It reuses signedIn and the dialog helpers of PartnerTest. Calling
 * onConfirm with code 7 and a nick and uid puts that user in the contacts, as accepting confirm7
 * does in findContactByNickname. Each step idles the main looper so posted work has run before
 * anything is asserted.
 */
package com.jallelio.drawportal;

import static com.jallelio.drawportal.AccountFlowTest.signedIn;
import static com.jallelio.drawportal.PartnerTest.click;
import static com.jallelio.drawportal.PartnerTest.dialog;
import static com.jallelio.drawportal.PartnerTest.shown;
import static com.jallelio.drawportal.PartnerTest.type;
import static com.jallelio.drawportal.PartnerTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Contacts, the mailbox of drawings and private messages, each run from the activity's own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailboxTest {

    /**
     * Counts private files whose names start with the user's id followed by "mail". For user nedd
     * that means files beginning with neddmail. Idling first lets pending mailbox work finish.
     */
    static long mails(MainActivity a) {
        ShadowLooper.idleMainLooper();
        return Arrays.stream(a.fileList()).filter(f -> f.startsWith(a.firebaseService.userId + "mail")).count();
    }

    static void send(MainActivity from, MainActivity to) {
        // The drawing is addressed by the recipient's user name and id, and idling lets the
        // delivery run.
        from.sendDrawing(to.firebaseService.getUserName(), to.firebaseService.userId);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void findContactByNickname() {
        signedIn("kimb", "Kimberly");
        MainActivity jon = user("jona", "Jonathan");
        // The full route goes through the mailbox, the new contact button, the find dialog and the
        // confirm7 dialog.
        jon.findViewById(R.id.mailbox).performClick();
        click(jon, "Mailbox", R.id.mailboxnewcontact);
        type(jon, "findcontact", R.id.contactname, "Kimberly");
        click(jon, "findcontact", R.id.contactbtnok);
        click(jon, "confirm7", DialogInterface.BUTTON_POSITIVE);
        assertTrue(jon.contactList.hasContact("Kimberly"));
        assertTrue(signedIn("jona", "Jonathan").contactList.hasContact("Kimberly")); // read back at the next start
    }

    @Test
    public void deleteContactFromInviteDialog() {
        MainActivity lois = signedIn("lois", "Loislane");
        lois.onConfirm(7, "Clarkent", "clark", null);
        lois.findViewById(R.id.connect).performClick();
        click(lois, "confirm3", DialogInterface.BUTTON_POSITIVE);
        type(lois, "invite", R.id.inviteusername, "Clarkent");
        click(lois, "invite", R.id.invitebtndelete);
        click(lois, "confirm13", DialogInterface.BUTTON_POSITIVE);
        assertFalse(lois.contactList.hasContact("Clarkent"));
    }

    @Test
    public void sendFromMailboxAndOpenIt() {
        MainActivity lee = signedIn("leer", "Leeroy");
        MainActivity may = signedIn("mayb", "Maybelle");
        lee.onConfirm(7, "Maybelle", "mayb", null);
        may.onConfirm(7, "Leeroy", "leer", null);
        // May's front layer is filled red. Lee's back layer is cleared to 0 before opening, so red
        // at (3, 3) can only come from the received drawing.
        may.canvasView.frontBitmap.eraseColor(0xffff0000);
        may.findViewById(R.id.mailbox).performClick();
        click(may, "Mailbox", R.id.mailboxsendrawing);
        lee.findViewById(R.id.mailbox).performClick();
        // The mailbox's spinner must list exactly the one drawing sent.
        assertEquals(1, ((Spinner) dialog(lee, "Mailbox").findViewById(R.id.maildrawingspinner)).getCount());
        lee.canvasView.backBitmap.eraseColor(0);
        click(lee, "Mailbox", R.id.mailboxopen);
        assertEquals(0xffff0000, lee.canvasView.backBitmap.getPixel(3, 3));
    }

    @Test
    public void deleteOneDrawingThenAll() throws InterruptedException {
        MainActivity ned = signedIn("nedd", "Neddie");
        MainActivity ora = signedIn("orah", "Orahh");
        ned.onConfirm(7, "Orahh", "orah", null);
        for (int i = 0; i < 3; i++) {
            send(ora, ned);
            // The 2 ms sleep keeps the three sends out of the same millisecond.
            Thread.sleep(2);
        }
        ned.findViewById(R.id.mailbox).performClick();
        assertEquals(3, mails(ned));
        // Deleting one drawing goes through confirm14 and leaves 2. Deleting all goes through
        // confirm15 and leaves 0.
        click(ned, "Mailbox", R.id.mailboxdelete);
        click(ned, "confirm14", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, mails(ned));
        click(ned, "Mailbox", R.id.mailboxdeleteall);
        click(ned, "confirm15", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, mails(ned));
    }

    @Test
    public void privateMessageReachesTheFriend() {
        MainActivity pia = signedIn("piap", "Piapia");
        MainActivity rex = signedIn("rexr", "Rexrex");
        pia.onConfirm(7, "Rexrex", "rexr", null);
        pia.findViewById(R.id.mailbox).performClick();
        click(pia, "Mailbox", R.id.mailboxmessage);
        type(pia, "privatemessage", R.id.messagetext, "nice picture");
        click(pia, "privatemessage", R.id.messagebtnok);
        // Rex's dialog arguments must hold the text prefixed with the sender's nick. The shown
        // text doubles as the failure message.
        assertTrue(shown(rex), shown(rex).contains("message=Piapia: nice picture"));
    }

    /** A drawing from someone not in the contacts is not kept; a full mailbox is reported to the sender and its owner. */
    @Test
    public void strangersDrawingIsDroppedAndFullMailboxReported() {
        MainActivity sid = signedIn("sidd", "Siddie");
        MainActivity tom = signedIn("tomt", "Tommie");
        // Sid's only contact is Ursula, so Tom is a stranger. Opening the mailbox must keep
        // nothing and show processmail2.
        sid.onConfirm(7, "Ursula", "ursu", null);
        send(tom, sid);
        sid.showMailboxDialog();
        assertEquals(0, mails(sid));
        assertTrue(shown(sid), shown(sid).contains(sid.getString(R.string.processmail2)));

        // Path segments users, sidd, drawings and 0, with a map holding drawingIndex 11. This sets
        // up the state in which Tom's next send is expected to find the mailbox full.
        FirebaseFirestore.getInstance().a("users").d("sidd").b("drawings").d("0")
                .e(Collections.singletonMap("drawingIndex", 11L));
        ShadowLooper.idleMainLooper();
        send(tom, sid);
        // The sender sees senddrawing3 followed by the owner's nick, and the owner gets a message
        // naming the sender.
        assertTrue(shown(tom).contains(tom.getString(R.string.senddrawing3) + " Siddie"));
        assertTrue(shown(sid).contains("Tommie tried to send you a drawing, but your mailbox is full."));
    }

    /** A sender signed out while the drawing is on its way writes nothing: not the index, when signed out before
     *  it is read, and no drawing, when signed out once a new mailbox's index is set or a mailbox's index raised. */
    @Test
    public void signedOutSenderWritesNoDrawing() {
        MainActivity vic = signedIn("vicv", "Victor");
        vic.onConfirm(7, "Wesley", "wesw", null);
        // One-element arrays let the listener lambda read a sender that is swapped later and
        // record what it last saw, since a lambda can only capture effectively final locals.
        MainActivity[] sender = {signedIn("wesw", "Wesley")};
        Long[] seen = {null};
        c.c.e.v.f_2 index = FirebaseFirestore.getInstance().a("users").d("vicv").b("drawings").d("0");
        // Runnable::run runs each callback on the calling thread as soon as it is handed over. The
        // listener records drawingIndex and signs the current sender out the moment it reads 2.
        index.a(Runnable::run, new c.c.e.v.f0.r.a_2(), null, snapshot -> {
            seen[0] = snapshot.getLong("drawingIndex");
            if (Long.valueOf(2).equals(seen[0]))
                sender[0].firebaseService.signOut();
        });
        ShadowLooper.idleMainLooper();
        // The value seen after idling is the baseline. A send followed at once by sign-out must
        // leave it unchanged.
        Long untouched = seen[0];
        sender[0].sendDrawing("Victor", "vicv");
        sender[0].firebaseService.signOut();
        ShadowLooper.idleMainLooper();
        assertEquals(untouched, seen[0]);

        // Two rounds, first with no index and then with index 1. Each round signs a new Wesley in,
        // and the listener signs that sender out once it reads 2. Either way Victor's mailbox must
        // stay empty.
        for (Long before : new Long[] {null, 1L}) {
            if (before == null)
                index.c();
            else
                index.e(Collections.singletonMap("drawingIndex", before));
            // The array is updated, so the listener signs out this newest sender and not the one
            // from the round before.
            sender[0] = signedIn("wesw", "Wesley");
            send(sender[0], vic);
            vic.showMailboxDialog();
            assertEquals(0, mails(vic));
        }
    }
}
