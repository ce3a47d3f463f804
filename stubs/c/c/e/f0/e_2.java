// Stand-in for Firebase Remote Config's setConfigSettingsAsync job (c.c.e.f0.e_2): stores the settings.
package c.c.e.f0;

import java.util.concurrent.Callable;

public class e_2 implements Callable<Void> {

  private final g_2 config;
  private final h_2 settings;

  public e_2(g_2 config, h_2 settings) {
    this.config = config;
    this.settings = settings;
  }

  @Override
  public Void call() {
    config.f.h.a.edit().putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds).commit();
    return null;
  }
}
