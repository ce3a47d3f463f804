/*
 * On an Exception, passes a message with the exception's text to activity.logger.c, then throws a
 * Utils.RemoteConfigException, so the failure escapes this callback to whoever invoked it.
 */
package app.drawing;

import com.jallelio.drawportal.MainActivity;
import com.jallelio.drawportal.Utils;

public class SetDefaultsFailureListener implements c.c.b.b.m.d_2 {

    public final MainActivity activity;

    public SetDefaultsFailureListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void c(Exception e) {

        activity.logger.c("LoadConfigs - failed to set defaults: " + e);

        throw new Utils.RemoteConfigException("Failed to register defaults.");
    }
}
