// Stand-in for Firebase core's FirebaseOptions: the API key from the app's resources.
package com.google.firebase;

import android.content.Context;

public class FirebaseOptions {

  /** The API key (resource string google_api_key), or null when the app has none. */
  private final String apiKey;

  FirebaseOptions(Context context) {
    int id = context.getResources().getIdentifier("google_api_key", "string", context.getPackageName());
    apiKey = id == 0 ? null : context.getString(id);
  }

  public String getApiKey() {
    return apiKey;
  }
}
