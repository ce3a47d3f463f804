// Stand-in for Firebase core's FirebaseApp: the default app of the running application.
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {

  private static FirebaseApp instance;

  /** The options read from the app's resources. */
  private final FirebaseOptions options;
  private final Context context;

  private FirebaseApp(Context context) {
    this.context = context;
    options = new FirebaseOptions(context);
  }

  /** The default app, made for the current application (as the init provider would). */
  public static synchronized FirebaseApp getInstance() {
    Application application = currentApplication();
    if (instance == null || instance.context != application) {
      instance = new FirebaseApp(application);
    }
    return instance;
  }

  private static Application currentApplication() {
    try {
      return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Default FirebaseApp is not initialized in this process", e);
    }
  }

  /** This app is never deleted. */
  public void checkNotDeleted() {
  }

  public FirebaseOptions getOptions() {
    return options;
  }

  public Context getApplicationContext() {
    return context;
  }
}
