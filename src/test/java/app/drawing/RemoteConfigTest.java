/*
 * Writes a RemoteConfig with eight fields set into a Parcel and rebuilds it through CREATOR,
 * expecting each field back unchanged.
 */
package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /** The session's database config is kept across a restart through a Parcel: every field comes back. */
    @Test
    public void parcelRoundTripKeepsEveryField() {
        RemoteConfig config = new RemoteConfig();
        config.ei = 30;
        config.mXv = 40;
        config.s_iq = 7;
        config.pckg = "com.jallelio.drawportal";
        config.src = "store";
        config.afr = 0.25;
        config.sc = true;
        config.safr = true;
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds to the start so CREATOR reads what writeToParcel wrote; left at the end, the
        // read would begin past the data.
        parcel.setDataPosition(0);
        RemoteConfig back = RemoteConfig.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after back is built, so the asserts below never
        // touch it.
        parcel.recycle();
        assertEquals(30, back.ei);
        assertEquals(40, back.mXv);
        assertEquals(7, back.s_iq);
        assertEquals("com.jallelio.drawportal", back.pckg);
        assertEquals("store", back.src);
        assertEquals(0.25, back.afr, 0);
        assertTrue(back.sc);
        assertTrue(back.safr);
        // si is left unset and is expected back false.
        assertFalse(back.si);
    }
}
