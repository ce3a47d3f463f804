/*
 * Callback given a Void result; its only effect is passing a fixed defaults-success message to
 * activity.logger.c.
 */
package app.drawing;

import com.jallelio.drawportal.MainActivity;

public class DefaultsSuccessListener implements c.c.b.b.m.e_2<Void> {
    public final MainActivity activity;

    public DefaultsSuccessListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void b(Void aVoid) {

        activity.logger.c("LoadConfigs - setdefaults success.");
    }
}
