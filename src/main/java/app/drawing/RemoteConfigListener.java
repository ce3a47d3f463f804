/*
 * Handles one reply to the config read registered as ConfigListener, and both outcomes remove that
 * registration. A cancellation is only logged. When a() is true, a non-null RemoteConfig result
 * replaces accountManager.remoteConfig and applyConfig then runs.
 */
package app.drawing;

import com.jallelio.drawportal.Utils;

public class RemoteConfigListener implements c.c.e.p.v {
    public final AccountManager accountManager;

    public RemoteConfigListener(AccountManager manager) {
        this.accountManager = manager;
    }

    @Override
    public void a(c.c.e.p.d_2 error) {
        this.accountManager.listeners.removeListener("ConfigListener");
        this.accountManager.logger.c("DBConfig listener cancelled: " + error);
    }

    @Override
    public void b(c.c.e.p.c_2 dataSnapshot) {
        // The registration is removed before the data is examined, so it goes even when a() is
        // false or the result is null.
        this.accountManager.listeners.removeListener("ConfigListener");

        if (dataSnapshot.a()) {
            RemoteConfig snapshot = c.c.e.p.z.z0.n.a_2.b(dataSnapshot.a.d.getValue(), new c.c.e.p.l<RemoteConfig>() {
            });
            // A null result leaves the previous config in place, and a DBConfigException is handed
            // to the logger.
            if (snapshot == null) {
                this.accountManager.logger.c("DBConfig returned null snapshot");
                this.accountManager.logger.d(new Utils.DBConfigException("Null snapshot"));
            } else {
                this.accountManager.logger.c("DBConfig acquired");
                this.accountManager.remoteConfig = snapshot;
                this.accountManager.applyConfig();
            }
        }
    }
}
