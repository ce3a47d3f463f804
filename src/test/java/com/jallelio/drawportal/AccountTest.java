/*
 * Drives MainActivity through the account screens as a user would, most cases starting from a
 * fresh activity after a sign-out. Taps go through real views and through dialog buttons found by
 * fragment tag. The sign-in screen that the activity starts for a result is run as its own
 * activity, and answerSignIn hands its result back. After each step the main looper is idled, so
 * posted work runs before the asserts. Outcomes are read from the auth state number, the fragments
 * shown, the preferences and the database chains keyed by "registry" and "users".
 */
package com.jallelio.drawportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.dialogs.CrashReportDialog;
import app.dialogs.LoginDialog;
import app.dialogs.NickDialog;
import app.drawing.AccountManager;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in, nickname, sign-out, switch user, delete account and crash-report consent, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /** Runs the sign-in screen the activity started for request 100 and hands its result back. */
    static void answerSignIn(MainActivity activity, boolean backOut) {
        // Takes, and so consumes, the next activity the app started for a result; it must carry
        // request code 100.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        ActivityController<KickoffActivity> screen = Robolectric.buildActivity(KickoffActivity.class, request.intent);
        // Backing out only creates the sign-in screen and then presses back; otherwise setup runs
        // it through create, start and resume.
        if (backOut) screen.create().get().onBackPressed(); else screen.setup();
        ShadowActivity shadow = shadowOf(screen.get());
        // Whatever result code and intent the sign-in screen set are delivered to the app as the
        // answer to its request.
        shadowOf(activity).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity activity, String tag) {
        // Returns null when no fragment has that tag; the unchecked cast fails only where the
        // caller assigns the result to the wrong type.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Works only for dialog fragments whose dialog is an androidx AlertDialog; button is one of
     * the DialogInterface.BUTTON_ constants.
     */
    static void press(MainActivity activity, String tag, int button) {
        ((AlertDialog) ((DialogFragment) shown(activity, tag)).getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A signed-out user starts the app, taps sign in, signs in as a guest and is asked for a nickname. */
    static MainActivity guestAtNickname() {
        // Signs out first, so the app starts signed out whatever an earlier test left behind.
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.signin).performClick();
        answerSignIn(activity, false);
        return activity;
    }

    static void chooseNickname(MainActivity activity, String nick) {
        NickDialog dialog = shown(activity, "nickname");
        dialog.nickField.setText(nick);
        dialog.okButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    static MainActivity guest(String nick) {
        MainActivity activity = guestAtNickname();
        chooseNickname(activity, nick);
        return activity;
    }

    static void openLoginDialog(MainActivity activity) {
        activity.findViewById(R.id.signin).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guestSignsInWithNickname() {
        MainActivity activity = guest("Painter7");
        AccountManager am = activity.firebaseService;
        assertEquals(1, am.getAuthState());
        // The chain keyed by "registry" and this user's id must yield the nickname just chosen.
        assertEquals("Painter7", AccountManager.getDatabase().b("registry").j(am.userId).snapshot().a.d.getValue());
        // Once the user is signed in, the sign-in button opens the "login" dialog.
        openLoginDialog(activity);
        assertNotNull(shown(activity, "login"));
    }

    /** The nickname dialog refuses what its code refuses, and a taken nickname asks again. */
    @Test
    public void nicknameRules() {
        MainActivity activity = guestAtNickname();
        NickDialog dialog = shown(activity, "nickname");
        dialog.nickField.setText("");
        assertFalse(dialog.okButton.isEnabled());
        // The @ is dropped as it is typed, so the field reads Abcd, and OK stays disabled for that
        // four-letter name too.
        dialog.nickField.setText("Ab@cd");
        assertEquals("Abcd", dialog.nickField.getText().toString());
        assertFalse(dialog.okButton.isEnabled());
        // The first name is 21 letters long and the second has six a's in a row; each must show
        // its own refusal text, paired by index with reasons, while the auth state stays 4.
        String[] refused = {"Abcdefghijklmnopqrstu", "aaaaaab"};
        int[] reasons = {R.string.dnickname_3, R.string.dnickname_4};
        for (int i = 0; i < refused.length; i++) {
            dialog.nickField.setText(refused[i]);
            dialog.okButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(reasons[i]), dialog.nickLabel.getText().toString());
            assertEquals(4, activity.firebaseService.getAuthState());
        }

        // Another id takes TakenName through the chain keyed by "registry" before this user picks
        // it.
        AccountManager.getDatabase().b("registry").j("someoneelse").m("TakenName");
        chooseNickname(activity, "TakenName");
        NickDialog again = shown(activity, "nickname");
        // A taken name brings the nickname dialog back with cfs_11 as its label, and the user
        // stays logged out.
        assertEquals(activity.getString(R.string.cfs_11), again.nickLabel.getText().toString());
        assertFalse(activity.firebaseService.isLoggedIn());
    }

    /** Yes to the find-friend prompt at the menu's first opening asks a signed-out user to sign in, as the connect button does. */
    @Test
    public void findFriendYesAsksToSignIn() {
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the menu the first time brings up the dialog tagged "findfriend".
        activity.findViewById(R.id.menu).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) shown(activity, "findfriend")).getDialog().findViewById(R.id.findfriendbtnok).performClick();
        ShadowLooper.idleMainLooper();
        // Yes on the "confirm12" dialog must start sign-in for a result with request code 100.
        press(activity, "confirm12", DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** The running app is handed an e-mail sign-in link for that address. */
    static MainActivity emailUser(String email) {
        FirebaseAuth.getInstance().signOut();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Uri link = Uri.parse("https://drawportal.example/?mode=signIn&oobCode=c0de&email=" + email);
        // newIntent hands the link to the activity that is already running, not to a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link).putExtra("from", "mail"));
        answerSignIn(controller.get(), false);
        return controller.get();
    }

    @Test
    public void emailLinkSignsIn() {
        MainActivity activity = emailUser("lin@example.com");
        assertEquals(1, activity.firebaseService.getAuthState());
        assertEquals("lin@example.com", activity.firebaseService.getUserName());
    }

    /** Backing out of the sign-in screen leaves the user signed out, with no error shown. */
    @Test
    public void cancelledSignInLeavesSignedOut() {
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.signin).performClick();
        // The state reads 3 while the sign-in screen is still open, and 2 once the user backs out
        // of it.
        assertEquals(3, activity.firebaseService.getAuthState());
        answerSignIn(activity, true);
        assertEquals(2, activity.firebaseService.getAuthState());
        assertNull(shown(activity, "error"));
    }

    static void logout(MainActivity activity) {
        openLoginDialog(activity);
        ((LoginDialog) shown(activity, "login")).logoutButton.performClick();
        // Advances the looper clock two seconds, so work posted with a delay of up to that long
        // also runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(FirebaseAuth.getInstance().f);
        assertEquals(2, activity.firebaseService.getAuthState());
    }

    /** Signing out removes a guest's account, as the code does for anonymous users; an e-mail user keeps theirs. */
    @Test
    public void signOut() {
        MainActivity guest = guest("Leaver01");
        // Taken before logout, because the same field read through getInstance() afterwards is
        // expected to be null.
        c.c.e.m.a0.t0 guestUser = (c.c.e.m.a0.t0) FirebaseAuth.getInstance().f;
        logout(guest);
        // The guest's object must be flagged deleted after the logout.
        assertTrue(guestUser.deleted);
        MainActivity member = emailUser("stay@example.com");
        String uid = member.firebaseService.userId;
        logout(member);
        // Signing in again with the same address must bring back the same user id, showing that
        // the account outlived the logout.
        assertEquals(uid, emailUser("stay@example.com").firebaseService.userId);
    }

    /** An account deleted elsewhere signs the app out with a notice. */
    @Test
    public void accountDeletedElsewhere() {
        MainActivity member = emailUser("gone@example.com");
        // The delete call is made straight on the FirebaseAuth instance, outside the app's own
        // screens, and the app must react to it.
        FirebaseAuth.getInstance().delete((c.c.e.m.a0.t0) FirebaseAuth.getInstance().f);
        ShadowLooper.idleMainLooper();
        assertEquals(2, member.firebaseService.getAuthState());
        // Exactly one message is expected: the address followed by the cfs_27 text.
        assertEquals(List.of("gone@example.com" + member.getString(R.string.cfs_27)), PurchaseTest.messages(member));
    }

    @Test
    public void switchUserOpensSignInAgain() {
        MainActivity activity = guest("Switcher1");
        openLoginDialog(activity);
        ((LoginDialog) shown(activity, "login")).changeUserButton.performClick();
        // Two seconds again, as in logout.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(FirebaseAuth.getInstance().f);
        // A second sign-in through the screen the button started lands on the nickname dialog.
        answerSignIn(activity, false);
        assertNotNull(shown(activity, "nickname"));
    }

    @Test
    public void deleteAccountRemovesItsData() {
        MainActivity activity = guest("Deleter1");
        String uid = activity.firebaseService.userId;
        openLoginDialog(activity);
        ((LoginDialog) shown(activity, "login")).deleteAccountButton.performClick();
        ShadowLooper.idleMainLooper();
        // The deletion waits for yes on the "confirm6" dialog.
        press(activity, "confirm6", DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The chains for the old id under "registry" and under "users" must both report false
        // after the deletion.
        assertFalse(AccountManager.getDatabase().b("registry").j(uid).snapshot().a());
        assertFalse(AccountManager.getDatabase().b("users").j(uid).snapshot().a());
        assertNull(FirebaseAuth.getInstance().f);
        assertEquals(2, activity.firebaseService.getAuthState());
    }

    /** With crash reporting off, held reports bring up the consent dialog; OK sends them and keeps "do not show again". */
    @Test
    public void crashReportConsent() {
        // A first activity turns crash reporting off in the preferences with commit, which writes
        // at once, before the activity under test is built.
        Robolectric.buildActivity(MainActivity.class).setup().get()
                .canvasPrefs.prefs.edit().putBoolean("EnableCrashReporting", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            // An exception is passed to logger.d before the activity is paused and resumed.
            activity.logger.d(new IllegalStateException("held report"));
            // Pausing and resuming runs onResume again, where the crashreport dialog is expected
            // to appear.
            controller.pause().resume();
            ShadowLooper.idleMainLooper();
            CrashReportDialog dialog = shown(activity, "crashreport");
            dialog.doNotShowCheck.setChecked(true);
            dialog.getDialog().findViewById(R.id.repbtnok).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.canvasPrefs.prefs.getBoolean("DoNotShow", false));
            assertFalse(activity.logger.a().m());
        } finally {
            // logger.e(true) runs in finally, so it happens even when an assert above fails.
            activity.logger.e(true);
        }
    }
}
