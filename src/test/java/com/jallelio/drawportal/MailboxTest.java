package com.jallelio.drawportal;

import static com.jallelio.drawportal.AccountFlowTest.signedIn;
import static com.jallelio.drawportal.PartnerTest.click;
import static com.jallelio.drawportal.PartnerTest.dialog;
import static com.jallelio.drawportal.PartnerTest.dump;
import static com.jallelio.drawportal.PartnerTest.log;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import c.c.e.m.a0.t0;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailboxTest {

    // the auth service's user, as after the sign-in
    static MainActivity user(String uid, String nick) {
        t0 u = new t0(uid, null, true);
        u.e.f = nick;
        FirebaseAuth.getInstance().f = u;
        return signedIn(uid, nick);
    }

    @Test
    public void findAddAndDeleteContact() {
        signedIn("kimuid", "Kimberly");
        MainActivity jon = user("jonuid", "Jonathan");
        jon.findViewById(R.id.mailbox).performClick();
        click(jon, "Mailbox", R.id.mailboxnewcontact);
        ((TextView) dialog(jon, "findcontact").findViewById(R.id.contactname)).setText("Kimberly");
        click(jon, "findcontact", R.id.contactbtnok);
        dump(jon);
        click(jon, "confirm7", DialogInterface.BUTTON_POSITIVE);
        log("has " + jon.contactList.hasContact("Kimberly"));
        jon.findViewById(R.id.connect).performClick();
        click(jon, "confirm3", DialogInterface.BUTTON_POSITIVE);
        dump(jon);
        ((EditText) dialog(jon, "invite").findViewById(R.id.inviteusername)).setText("Kimberly");
        click(jon, "invite", R.id.invitebtndelete);
        click(jon, "confirm13", DialogInterface.BUTTON_POSITIVE);
        log("has " + jon.contactList.hasContact("Kimberly"));
    }

    @Test
    public void mailbox() throws Exception {
        MainActivity lee = user("leeuid", "Leeroy");
        MainActivity may = signedIn("mayuid", "Maybelle");
        may.canvasView.frontBitmap.eraseColor(0xffff0000);
        lee.addContact("Maybelle", "mayuid");
        may.sendDrawing("Leeroy", "leeuid");
        Thread.sleep(5);
        may.sendDrawing("Leeroy", "leeuid");
        ShadowLooper.idleMainLooper();
        lee.findViewById(R.id.mailbox).performClick();
        ShadowLooper.idleMainLooper();
        dump(lee);
        Spinner sp = dialog(lee, "Mailbox").findViewById(R.id.maildrawingspinner);
        log("drawings " + sp.getCount() + " " + Arrays.toString(lee.fileList()));
        lee.canvasView.backBitmap.eraseColor(0);
        click(lee, "Mailbox", R.id.mailboxopen);
        log("pixel " + Integer.toHexString(lee.canvasView.backBitmap.getPixel(3, 3)));
        dump(lee);
        lee.findViewById(R.id.mailbox).performClick();
        click(lee, "Mailbox", R.id.mailboxdelete);
        click(lee, "confirm14", DialogInterface.BUTTON_POSITIVE);
        log("after delete " + Arrays.toString(lee.fileList()));
        click(lee, "Mailbox", R.id.mailboxdeleteall);
        click(lee, "confirm15", DialogInterface.BUTTON_POSITIVE);
        log("after delete all " + Arrays.toString(lee.fileList()));
        click(lee, "Mailbox", R.id.mailboxmessage);
        dump(lee);
        ((TextView) dialog(lee, "privatemessage").findViewById(R.id.messagetext)).setText("nice picture");
        click(lee, "privatemessage", R.id.messagebtnok);
        dump(may);
    }
}
