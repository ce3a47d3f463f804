/*
 * Gives the shared helpers for tests in which two users, each with the activity onCreate builds,
 * invite each other, draw and chat live. dialog finds a shown DialogFragment by tag, click presses
 * one of its views or AlertDialog buttons, and shown joins the tags and arguments of all fragments
 * for text checks. invite and pair connect two activities directly, while pencil, frames and inked
 * serve the merge test. Most steps idle the main looper so posted and delivered work has run
 * before assertions.
 */
package com.jallelio.drawportal;

import static com.jallelio.drawportal.AccountFlowTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.drawing.AccountManager;
import app.drawing.ChatList;

import c.c.e.m.a0.t0;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.concurrent.TimeUnit;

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
        // Idles first so a dialog shown by the previous step is committed. The assertion names the
        // missing tag, and the fragment's Dialog is what is returned.
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", f);
        return f.getDialog();
    }

    // a view of the dialog, or a button of an AlertDialog (negative ids)
    static void click(MainActivity a, String tag, int id) {
        Dialog d = dialog(a, tag);
        // DialogInterface button constants are negative and resource ids are positive, so the sign
        // tells an AlertDialog button from a view.
        View v = id < 0 ? ((AlertDialog) d).getButton(id) : d.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only sets the text. It neither idles nor presses anything.
     */
    static void type(MainActivity a, String tag, int id, String text) {
        ((TextView) dialog(a, tag).findViewById(id)).setText(text);
    }

    // the arguments of every dialog the activity shows
    static String shown(MainActivity a) {
        ShadowLooper.idleMainLooper();
        StringBuilder s = new StringBuilder();
        // Each fragment adds a line with its tag and its argument Bundle as text, "null" when it
        // has none. Tests search this for pieces such as key=value.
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
        // The invited side accepts directly with the inviter's name, id and shard, without going
        // through the accept dialog.
        to.onAccept(from.firebaseService.getUserName(), from.firebaseService.userId, from.firebaseService.shard);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void inviteFromConnectButtonAndAccept() {
        MainActivity hank = signedIn("hank", "Hankie1");
        MainActivity iris = signedIn("iris", "Irises1");
        // The full UI route: connect, confirm3, the invite dialog, then OK. Iris's accept label
        // must begin with the inviter's nick and a space.
        hank.findViewById(R.id.connect).performClick();
        click(hank, "confirm3", DialogInterface.BUTTON_POSITIVE);
        type(hank, "invite", R.id.inviteusername, "Irises1");
        click(hank, "invite", R.id.invitebtnok);
        assertTrue(((TextView) dialog(iris, "accept").findViewById(R.id.acceptlabel)).getText().toString()
                .startsWith("Hankie1 "));
        click(iris, "accept", R.id.acceptyes);
        // Both sides must have a partner, and the chat button must appear.
        assertTrue(hank.firebaseService.hasPartner() && iris.firebaseService.hasPartner());
        assertEquals(View.VISIBLE, iris.findViewById(R.id.chatbtn).getVisibility());
    }

    /** The invite dialog offers the name last invited, also one that is not among the contacts. */
    @Test
    public void inviteDialogOffersTheLastName() {
        MainActivity hugo = signedIn("hugo", "Hugoboss");
        hugo.onConfirm(7, "Zedzed", "zedz", null);
        // Nobody1 is not a contact. After reopening through connect and confirm3, the invite
        // dialog must still offer it.
        type(hugo, "invite", R.id.inviteusername, "Nobody1");
        click(hugo, "invite", R.id.invitebtnok);
        hugo.findViewById(R.id.connect).performClick();
        click(hugo, "confirm3", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nobody1", ((TextView) dialog(hugo, "invite").findViewById(R.id.inviteusername)).getText().toString());
    }

    @Test
    public void declineTellsTheInviter() {
        MainActivity jack = signedIn("jack", "Jackie2");
        MainActivity kate = signedIn("kate", "Kates2");
        invite(jack, kate);
        // Declining must show the inviter a message with the invitee's nick.
        click(kate, "accept", R.id.acceptno);
        assertTrue(shown(jack), shown(jack).contains("Kates2 can't draw now."));
    }

    @Test
    public void laterTellsTheInviterAndOffersTheContact() {
        MainActivity liam = signedIn("liam", "Liams3");
        MainActivity mona = user("mona", "Monas3");
        invite(liam, mona);
        // Later tells the inviter, and the invitee is then asked through confirm7 to keep the
        // inviter as a contact.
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
        // Saving first opens the save dialog. After the file is written, the accept dialog must
        // come back with the inviter's uid, nick, as its useruid argument.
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
        // IME_ACTION_SEND sends the line. Rita's last message must hold the text and be marked
        // incoming.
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
        // A line of 151 x's is one over the limit and must not arrive.
        box.setText(new String(new char[151]).replace('\0', 'x'));
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // 55 lines pass the 50 slots, so the ring wraps. Exactly 55 messages in order shows that
        // none was lost or repeated and that the long line never arrived.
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
        // A 200 × 150 canvas made by Uma must give Vic a back layer of that size and the same
        // drawing number.
        uma.findViewById(R.id.newcanvas).performClick();
        type(uma, "newcanvas", R.id.sizewidth, "200");
        type(uma, "newcanvas", R.id.sizeheight, "150");
        click(uma, "newcanvas", R.id.sizebtnok);
        assertEquals(200, vic.canvasView.backBitmap.getWidth());
        assertEquals(150, vic.canvasView.backBitmap.getHeight());
        assertEquals(uma.canvasView.getDrawingNum(), vic.canvasView.getDrawingNum());
    }

    // a pencil stroke on the activity's canvas
    static void pencil(MainActivity a, float x0, float y0, float x1, float y1) {
        // Opens the tool panel and picks the pencil. It then sends a down, ten moves at tenths of
        // the way, and an up, each 1 ms apart. Example: from x = 20 to 220, the moves land at 40,
        // 60, …, 220.
        a.findViewById(R.id.curtool).performClick();
        a.findViewById(R.id.pencil).performClick();
        long t = SystemClock.uptimeMillis();
        a.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++)
            a.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        a.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    // a frame of each screen, after the senders had their time
    static void frames(MainActivity... all) throws InterruptedException {
        // The 50 ms real sleep gives the senders time before the looper runs. Each canvas view is
        // then drawn once into a fresh bitmap of its size, which fails if the view has no size.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        for (MainActivity a : all)
            a.canvasView.draw(new Canvas(Bitmap.createBitmap(a.canvasView.getWidth(), a.canvasView.getHeight(),
                    Bitmap.Config.ARGB_8888)));
    }

    // paint on the right half of row y (or the lower half of column x)
    static boolean inked(Bitmap b, boolean row, int at) {
        // Scans from the middle to the end of row at (or column at) and reports any pixel with
        // nonzero alpha. Walt's line runs along row h/3 and Xena's along column w/3. The right
        // half of row h/3 misses column w/3, and the lower half of column w/3 misses row h/3, so
        // each check sees only one user's line.
        for (int i = row ? b.getWidth() / 2 : b.getHeight() / 2; i < (row ? b.getWidth() : b.getHeight()); i++)
            if ((b.getPixel(row ? i : at, row ? at : i) >>> 24) != 0)
                return true;
        return false;
    }

    /** Merge layers from the controls: both sides' strokes, the last still in the tools, end in the partner's one layer. */
    @Test
    public void mergeFlattensThePartnersLayers() throws InterruptedException {
        MainActivity walt = signedIn("walt", "Walter8");
        MainActivity xena = signedIn("xena", "Xenas8");
        pair(walt, xena);
        int w = walt.canvasView.getWidth(), h = walt.canvasView.getHeight();
        pencil(walt, 20, h / 3f, w - 20, h / 3f);
        pencil(xena, w / 3f, 20, w / 3f, h - 20);
        // Up to 100 rounds of frames plus Walt's merge button, until Walt's line shows in Xena's
        // back layer.
        for (int i = 0; i < 100 && !inked(xena.canvasView.backBitmap, true, h / 3); i++) {
            frames(walt, xena);
            walt.findViewById(R.id.curlayer).performClick();
            walt.findViewById(R.id.complayers).performClick();
            ShadowLooper.idleMainLooper();
        }
        CanvasView x = xena.canvasView;
        assertTrue(inked(x.backBitmap, true, h / 3) && inked(x.backBitmap, false, w / 3));
        // Walt's line must also be in Xena's front layer and must not be in her inet layer. Walt's
        // own two layers must keep none of it on that row.
        assertTrue(inked(x.frontBitmap, true, h / 3) && !inked(x.inetBitmap, true, h / 3));
        assertFalse(inked(walt.canvasView.backBitmap, true, h / 3) || inked(walt.canvasView.frontBitmap, true, h / 3));
    }

    /** The same account signed in on another device replaces this one's session: a warning, then the app closes. */
    @Test
    public void secondDeviceIsWarnedThenClosed() {
        MainActivity yara = signedIn("yara", "Yaras10");
        long own = yara.firebaseService.session.timestamp;
        // A session value one above this device's timestamp must bring up main_8 without closing
        // the app. A second, higher value followed by 5 s of idling must finish the activity.
        AccountManager.getDatabase().b("users").j("yara").j("session").m(own + 1);
        assertTrue(shown(yara).contains(yara.getString(R.string.main_8)));
        assertFalse(yara.isFinishing());
        AccountManager.getDatabase().b("users").j("yara").j("session").m(own + 2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(yara.isFinishing());
    }

    /** The invite dialog refuses a short name; the invite refuses the own name and reports an unknown one. */
    @Test
    public void inviteRefusesShortOwnAndUnknownNames() {
        MainActivity yuri = signedIn("yuri", "Yurii9");
        yuri.showInviteDialog();
        // "Yuri" has 4 characters and is refused in the dialog with dialoginvite_1. The own nick
        // must give main_92, and an unknown nick must give cfs_5 followed by the name. In both
        // cases state must stay 0.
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
