// Stand-in for Firebase Remote Config's ConfigMetadataClient (unnamed in the code): the stored settings.
package c.c.e.f0.n;

import android.content.SharedPreferences;

public class ConfigMetadataClient {

  public final SharedPreferences a;

  public ConfigMetadataClient(SharedPreferences preferences) {
    a = preferences;
  }
}
