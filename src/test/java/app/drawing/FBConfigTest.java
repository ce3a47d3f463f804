/*
 * Checks that FBConfig, built from a remote config holding four keys, reads them back through
 * loadConfig, with true passed as its second argument for the subscriber case.
 */
package app.drawing;

import static org.junit.Assert.assertEquals;

import c.c.e.f0.g_2;
import c.c.e.f0.n.f_2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBConfigTest {

    /** A subscriber gets the s_ values from remote config, each kept within its limits; afr is read as a double. */
    @Test
    public void subscriberValuesAreReadAndClamped() throws Exception {
        Map<String, String> defaults = new HashMap<>();
        defaults.put("s_bw", "98");
        defaults.put("s_cut", "30000");
        defaults.put("afr", "0.9");
        defaults.put("ndb", "8");
        g_2 remoteConfig = g_2.b();
        remoteConfig.e.e(new f_2(new JSONObject(defaults), new Date(0L), null, null));

        FBConfig config = new FBConfig(remoteConfig);
        config.loadConfig(remoteConfig, true);

        assertEquals(98, config.brushWidth.get());
        // 30000 is expected back as 25000, so the test fixes 25000 as the upper limit for s_cut;
        // afr's 0.9 likewise comes back as 0.75.
        assertEquals(25000, config.cutThreshold.get());
        assertEquals(0.75, config.adRate, 0);
        assertEquals(8, config.numDB);
    }
}
