package com.jallelio.drawportal;

import static com.jallelio.drawportal.AccountFlowTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.drawing.ChatList;

import c.c.e.m.a0.t0;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Two users, each with the activity that onCreate builds, invite each other, draw and chat live. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerTest {

    // a signed-in user who is also the auth service's current user (the one whose name updateDrawing reads)
    static MainActivity user(String uid, String nick) {
        t0 account = new t0(uid, null, true);
        account.e.f = nick;
        FirebaseAuth.getInstance().f = account;
        return signedIn(uid, nick);
    }

    static Dialog dialog(MainActivity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", f);
        return f.getDialog();
    }

    // a view of the dialog, or a button of an AlertDialog (negative ids)
    static void click(MainActivity a, String tag, int id) {
        Dialog d = dialog(a, tag);
        View v = id < 0 ? ((AlertDialog) d).getButton(id) : d.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(MainActivity a, String tag, int id, String text) {
        ((TextView) dialog(a, tag).findViewById(id)).setText(text);
    }

    // the arguments of every dialog the activity shows
    static String shown(MainActivity a) {
        ShadowLooper.idleMainLooper();
        StringBuilder s = new StringBuilder();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            s.append(f.getTag()).append(f.getArguments()).append('\n');
        return s.toString();
    }

    static void invite(MainActivity from, MainActivity to) {
        from.onInviteUser(to.firebaseService.getUserName());
        ShadowLooper.idleMainLooper();
    }

    static void pair(MainActivity from, MainActivity to) {
        invite(from, to);
        to.onAccept(from.firebaseService.getUserName(), from.firebaseService.userId, from.firebaseService.shard);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void inviteFromConnectButtonAndAccept() {
        MainActivity hank = signedIn("hank", "Hankie1");
        MainActivity iris = signedIn("iris", "Irises1");
        hank.findViewById(R.id.connect).performClick();
        click(hank, "confirm3", DialogInterface.BUTTON_POSITIVE);
        type(hank, "invite", R.id.inviteusername, "Irises1");
        click(hank, "invite", R.id.invitebtnok);
        assertTrue(((TextView) dialog(iris, "accept").findViewById(R.id.acceptlabel)).getText().toString()
                .startsWith("Hankie1 "));
        click(iris, "accept", R.id.acceptyes);
        assertTrue(hank.firebaseService.hasPartner() && iris.firebaseService.hasPartner());
        assertEquals(View.VISIBLE, iris.findViewById(R.id.chatbtn).getVisibility());
    }

    @Test
    public void declineTellsTheInviter() {
        MainActivity jack = signedIn("jack", "Jackie2");
        MainActivity kate = signedIn("kate", "Kates2");
        invite(jack, kate);
        click(kate, "accept", R.id.acceptno);
        assertTrue(shown(jack), shown(jack).contains("Kates2 can't draw now."));
    }

    @Test
    public void laterTellsTheInviterAndOffersTheContact() {
        MainActivity liam = signedIn("liam", "Liams3");
        MainActivity mona = user("mona", "Monas3");
        invite(liam, mona);
        click(mona, "accept", R.id.acceptlater);
        assertTrue(shown(liam).contains("Monas3 will draw with you later."));
        click(mona, "confirm7", DialogInterface.BUTTON_POSITIVE);
        assertTrue(mona.contactList.hasContact("Liams3"));
    }

    @Test
    public void saveFirstThenTheInviteComesBack() {
        MainActivity nick = signedIn("nick", "Nicks4");
        MainActivity olga = signedIn("olga", "Olgas4");
        invite(nick, olga);
        click(olga, "accept", R.id.acceptsave);
        type(olga, "savefile", R.id.filename, "beforeinvite");
        click(olga, "savefile", R.id.savebtnok);
        assertTrue(new File(olga.getFilesDir(), "beforeinvite.png").length() > 0);
        dialog(olga, "accept");
        assertEquals("nick", olga.getSupportFragmentManager().findFragmentByTag("accept").getArguments().getString("useruid"));
    }

    @Test
    public void chatLineReachesThePartner() {
        MainActivity paul = signedIn("paul", "Pauls5");
        MainActivity rita = signedIn("rita", "Ritas5");
        pair(paul, rita);
        paul.findViewById(R.id.chatbtn).performClick();
        EditText box = paul.findViewById(R.id.edittext_chatbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText("hello rita");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ShadowLooper.idleMainLooper();
        ChatList.ChatMessage line = rita.chatAdapter.messages.get(rita.chatAdapter.messages.size() - 1);
        assertEquals("hello rita", line.text);
        assertTrue(line.incoming);
    }

    /** Chat rules: a line over 150 characters is not sent; the ring of 50 slots hands on every line in order. */
    @Test
    public void chatRefusesLongLinesAndKeepsOrderAroundTheRing() {
        MainActivity sam = signedIn("sam", "Sammy6");
        MainActivity tina = signedIn("tina", "Tinas6");
        pair(sam, tina);
        EditText box = sam.findViewById(R.id.edittext_chatbox);
        box.setText(new String(new char[151]).replace('\0', 'x'));
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        for (int i = 0; i < 55; i++) {
            box.setText("line " + i);
            box.onEditorAction(EditorInfo.IME_ACTION_SEND);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(55, tina.chatAdapter.messages.size());
        for (int i = 0; i < 55; i++)
            assertEquals("line " + i, tina.chatAdapter.messages.get(i).text);
    }

    @Test
    public void partnersNewCanvasTakesItsSize() {
        MainActivity uma = signedIn("uma", "Umaumas7");
        MainActivity vic = signedIn("vic", "Victor7");
        pair(uma, vic);
        uma.findViewById(R.id.newcanvas).performClick();
        type(uma, "newcanvas", R.id.sizewidth, "200");
        type(uma, "newcanvas", R.id.sizeheight, "150");
        click(uma, "newcanvas", R.id.sizebtnok);
        assertEquals(200, vic.canvasView.backBitmap.getWidth());
        assertEquals(150, vic.canvasView.backBitmap.getHeight());
        assertEquals(uma.canvasView.getDrawingNum(), vic.canvasView.getDrawingNum());
    }

    @Test
    public void mergeFlattensThePartnersLayers() throws InterruptedException {
        MainActivity walt = signedIn("walt", "Walter8");
        MainActivity xena = signedIn("xena", "Xenas8");
        pair(walt, xena);
        for (int i = 0; i < 200 && !(walt.firebaseService.isFinished() && xena.firebaseService.isFinished()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Walt's stroke as it shows on Xena's partner layer, and one of Xena's own
        xena.canvasView.inetBitmap.setPixel(5, 5, 0xff00ff00);
        xena.canvasView.backBitmap.setPixel(9, 9, 0xff0000ff);
        walt.canvasView.backBitmap.setPixel(5, 5, 0xff00ff00);
        walt.findViewById(R.id.complayers).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xff00ff00, xena.canvasView.backBitmap.getPixel(5, 5));
        assertEquals(0xff0000ff, xena.canvasView.backBitmap.getPixel(9, 9));
        assertEquals(0, xena.canvasView.inetBitmap.getPixel(5, 5));
        assertEquals(0, walt.canvasView.backBitmap.getPixel(5, 5));
    }

    /** The invite dialog refuses a short name; the invite refuses the own name and reports an unknown one. */
    @Test
    public void inviteRefusesShortOwnAndUnknownNames() {
        MainActivity yuri = signedIn("yuri", "Yurii9");
        yuri.showInviteDialog();
        type(yuri, "invite", R.id.inviteusername, "Yuri");
        dialog(yuri, "invite").findViewById(R.id.invitebtnok).performClick();
        assertEquals(yuri.getString(R.string.dialoginvite_1),
                ((TextView) dialog(yuri, "invite").findViewById(R.id.usernamelabel)).getText().toString());
        yuri.onInviteUser("Yurii9");
        yuri.onInviteUser("Nobody99");
        String shown = shown(yuri);
        assertTrue(shown, shown.contains(yuri.getString(R.string.main_92)));
        assertTrue(shown, shown.contains(yuri.getString(R.string.cfs_5) + " Nobody99"));
        assertEquals(0, yuri.firebaseService.state.get());
    }
}
