package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import c.c.e.m.a0.t0;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** Signed in means a user with a nickname the auth listener has taken on; a guest without one and an
     *  unverified e-mail user are not, and signing out ends it. The nickname goes into the registry. */
    @Test
    public void whoCountsAsSignedIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        AccountManager am = new AccountManager(c.c.e.f0.g_2.b(), null);
        am.attach(Robolectric.buildActivity(Activity.class).setup().get(), null);
        AuthStateListener listener = new AuthStateListener(am);

        t0 guest = auth.signInAnonymously();
        listener.onAuthStateChanged(auth);
        assertFalse(am.isLoggedIn());
        assertEquals(4, am.getAuthState());

        guest.S(new c.c.e.m.y("Painter", null, false, false));
        listener.onAuthStateChanged(auth);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(am.isLoggedIn());
        assertEquals(1, am.getAuthState());
        assertEquals(guest.e.d, am.userId);
        assertEquals("Painter", AccountManager.getDatabase().b("registry").j(guest.e.d).snapshot().a.d.getValue());

        am.signOut();
        auth.signOut();
        listener.onAuthStateChanged(auth);
        assertFalse(am.isLoggedIn());
        assertEquals(2, am.getAuthState());

        t0 unverified = auth.signInWithEmailLink("ann@example.com", "https://example.com/?mode=signIn&oobCode=x");
        unverified.emailVerified = false;
        listener.onAuthStateChanged(auth);
        assertFalse(am.isLoggedIn());
    }
}
