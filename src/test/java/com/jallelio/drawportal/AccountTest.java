package com.jallelio.drawportal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.DialogFragment;
import app.dialogs.LoginDialog;
import app.dialogs.NickDialog;
import app.drawing.AccountManager;
import com.google.firebase.auth.FirebaseAuth;
import com.firebase.ui.auth.KickoffActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    static void answerSignIn(MainActivity activity) {
        ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, req.requestCode);
        ActivityController<KickoffActivity> c = Robolectric.buildActivity(KickoffActivity.class, req.intent).setup();
        shadowOf(activity).receiveResult(req.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static <T> T dialog(MainActivity a, String tag) {
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static MainActivity guest(String nick) {
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.signin).performClick();
        System.out.println("s0 " + activity.firebaseService.getAuthState());
        answerSignIn(activity);
        System.out.println("s1 " + activity.firebaseService.getAuthState());
        NickDialog nd = dialog(activity, "nickname");
        nd.nickField.setText(nick);
        nd.okButton.performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void explore() {
        MainActivity a = guest("Explorer1");
        System.out.println("state " + a.firebaseService.getAuthState());
        a.findViewById(R.id.signin).performClick();
        ShadowLooper.idleMainLooper();
        LoginDialog ld = dialog(a, "login");
        System.out.println("login " + ld);
        ld.logoutButton.performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("after logout state " + a.firebaseService.getAuthState() + " user " + FirebaseAuth.getInstance().f);

        a = guest("Explorer2");
        String uid = a.firebaseService.userId;
        a.findViewById(R.id.signin).performClick();
        ShadowLooper.idleMainLooper();
        ((LoginDialog) dialog(a, "login")).changeUserButton.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("after switch state " + a.firebaseService.getAuthState() + " user " + FirebaseAuth.getInstance().f);
        System.out.println("next " + shadowOf(a).peekNextStartedActivityForResult());

        a = guest("Explorer3");
        uid = a.firebaseService.userId;
        a.findViewById(R.id.signin).performClick();
        ShadowLooper.idleMainLooper();
        ((LoginDialog) dialog(a, "login")).deleteAccountButton.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment conf = dialog(a, "confirm6");
        System.out.println("confirm " + conf);
        ((AlertDialog) conf.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("after delete state " + a.firebaseService.getAuthState() + " user " + FirebaseAuth.getInstance().f);
        System.out.println("registry " + AccountManager.getDatabase().b("registry").j(uid).snapshot().a.d.getValue());

        // email link
        FirebaseAuth.getInstance().signOut();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://drawportal.example/?mode=signIn&oobCode=abc&email=lin@example.com")).putExtra("x", 1);
        a = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("next " + shadowOf(a).peekNextStartedActivityForResult());
        answerSignIn(a);
        System.out.println("after link state " + a.firebaseService.getAuthState() + " name " + a.firebaseService.getUserName() + a.getSupportFragmentManager().getFragments());
    }
}
