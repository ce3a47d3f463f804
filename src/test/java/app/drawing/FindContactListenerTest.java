package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindContactListenerTest {

    /** Finding a contact: the registry query by nickname finds that user's uid, the UI is asked to add it and the timeout goes. */
    @Test
    public void nicknameInRegistryGivesItsUid() {
        List<String> added = new ArrayList<>();
        ServiceCallbacks callbacks = (ServiceCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServiceCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateDrawing"))
                        added.add(args[0] + " " + args[1]);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        AccountManager service = new AccountManager(c.c.e.f0.g_2.b(), callbacks);
        service.userId = "uid-me";
        service.session = new SessionInfo(true, "me@example.com");
        service.listeners.active = true;
        AccountManager.getDatabase().b("registry").j("uid-al").m("alice");
        AccountManager.getDatabase().b("registry").j("uid-bob").m("bobby");

        // as MainActivity.onContactSubmit("bobby") starts it
        c.c.e.p.p query = AccountManager.getDatabase().b("registry").e().b("bobby").d(1);
        service.listeners.addListener(new ListenerRegistry.QueryListener("FindContactQuery",
                new FindContactListener(service, "bobby"), query, 10000L, new ContactQueryCallback(service, "bobby")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("bobby uid-bob"), added);
        assertFalse(service.listeners.hasListener("FindContactQuery"));
    }
}
