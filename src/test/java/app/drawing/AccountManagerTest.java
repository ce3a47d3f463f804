/*
 * The test signs out, attaches an AccountManager to a Robolectric-built activity and signs in by
 * e-mail link. It then clears the verified flag and passes the auth state to an AuthStateListener
 * before asserting that isLoggedIn is false.
 */
package app.drawing;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import c.c.e.m.a0.t0;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** An e-mail user who has not verified the address is not signed in (guests and sign-out: AccountTest). */
    @Test
    public void unverifiedEmailUserIsNotSignedIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signing out first ensures no earlier signed-in user is still current when the manager
        // attaches.
        auth.signOut();
        AccountManager am = new AccountManager(c.c.e.f0.g_2.b(), null);
        am.attach(Robolectric.buildActivity(Activity.class).setup().get(), null);
        t0 unverified = auth.signInWithEmailLink("ann@example.com", "https://example.com/?mode=signIn&oobCode=x");
        unverified.emailVerified = false;
        // The listener is called directly, so the manager's state is settled before the assertion
        // runs.
        new AuthStateListener(am).onAuthStateChanged(auth);
        assertFalse(am.isLoggedIn());
    }
}
