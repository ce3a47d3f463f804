package com.jallelio.drawportal;

import static com.jallelio.drawportal.AccountFlowTest.signedIn;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.drawing.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerTest {

    static Dialog dialog(MainActivity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", f);
        return f.getDialog();
    }

    static void click(MainActivity a, String tag, int id) {
        Dialog d = dialog(a, tag);
        View v = id < 0 ? ((AlertDialog) d).getButton(id) : d.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void log(Object o) {
        try { java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/pt/log.txt"), (o + "\n").getBytes(),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND); } catch (Exception e) { }
    }

    static void dump(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            log(a.firebaseService.userId + " " + f.getTag() + " " + f.getArguments());
    }

    // x invites y from the connect button; y's accept dialog is up
    static void invite(MainActivity x, MainActivity y) {
        x.findViewById(R.id.connect).performClick();
        click(x, "confirm3", DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog(x, "invite").findViewById(R.id.inviteusername)).setText(y.firebaseService.getUserName());
        click(x, "invite", R.id.invitebtnok);
    }

    @Test
    public void inviteAndAcceptThroughDialogs() {
        MainActivity hank = signedIn("ahank", "Hanka1");
        MainActivity iris = signedIn("airis", "Irisa1");
        invite(hank, iris);
        click(iris, "accept", R.id.acceptyes);
        dump(hank); dump(iris);
        log(hank.firebaseService.state + " " + iris.firebaseService.state + " chat " + hank.findViewById(R.id.chatbtn).getVisibility() + " " + iris.findViewById(R.id.chatbtn).getVisibility());
    }

    @Test
    public void declineLaterSaveFirst() {
        MainActivity hank = signedIn("dhank", "Hankd1");
        MainActivity iris = signedIn("diris", "Irisd1");
        invite(hank, iris);
        click(iris, "accept", R.id.acceptno);
        dump(hank);
        log("---later");
        invite(hank, iris);
        click(iris, "accept", R.id.acceptlater);
        dump(hank); dump(iris);
        log("---save first");
        invite(hank, iris);
        click(iris, "accept", R.id.acceptsave);
        dump(iris);
        ((TextView) dialog(iris, "savefile").findViewById(R.id.filename)).setText("before");
        click(iris, "savefile", R.id.savebtnok);
        dump(iris);
        log(java.util.Arrays.toString(iris.fileList()));
    }

    static void pair(MainActivity x, MainActivity y) {
        x.onInviteUser(y.firebaseService.getUserName());
        ShadowLooper.idleMainLooper();
        y.onAccept(x.firebaseService.getUserName(), x.firebaseService.userId, x.firebaseService.shard);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chat() {
        MainActivity hank = signedIn("chank", "Hankc1");
        MainActivity iris = signedIn("ciris", "Irisc1");
        pair(hank, iris);
        hank.findViewById(R.id.chatbtn).performClick();
        EditText box = hank.findViewById(R.id.edittext_chatbox);
        box.setText("hello iris");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ShadowLooper.idleMainLooper();
        log("hank chat " + hank.chatAdapter.messages.size() + " iris chat " + iris.chatAdapter.messages.size());
    }

    @Test
    public void newCanvasAndMerge() {
        MainActivity hank = signedIn("nhank", "Hankn1");
        MainActivity iris = signedIn("niris", "Irisn1");
        pair(hank, iris);
        hank.findViewById(R.id.newcanvas).performClick();
        Dialog size = dialog(hank, "newcanvas");
        ((TextView) size.findViewById(R.id.sizewidth)).setText("200");
        ((TextView) size.findViewById(R.id.sizeheight)).setText("150");
        click(hank, "newcanvas", R.id.sizebtnok);
        ShadowLooper.idleMainLooper();
        log("iris " + iris.canvasView.backBitmap.getWidth() + "x" + iris.canvasView.backBitmap.getHeight() + " num " + iris.canvasView.getDrawingNum() + " hank num " + hank.canvasView.getDrawingNum());
        iris.canvasView.backBitmap.eraseColor(0xff0000ff);
        hank.canvasView.backBitmap.eraseColor(0xff00ff00);
        hank.findViewById(R.id.complayers).performClick();
        ShadowLooper.idleMainLooper();
        log("iris back " + Integer.toHexString(iris.canvasView.backBitmap.getPixel(5,5)) + " inet " + Integer.toHexString(iris.canvasView.inetBitmap.getPixel(5,5)));
        log("hank back " + Integer.toHexString(hank.canvasView.backBitmap.getPixel(5,5)) + " inet " + Integer.toHexString(hank.canvasView.inetBitmap.getPixel(5,5)));
        dump(hank);
    }
}
