// Stand-in for Firebase core's FirebaseApp (c.c.e.c_2): the default app of the running application.
package c.c.e;

import android.app.Application;
import android.content.Context;

public class c_2 {

  private static c_2 instance;

  /** The options read from the app's resources. */
  public final FirebaseOptions c_4;
  private final Context context;

  private c_2(Context context) {
    this.context = context;
    c_4 = new FirebaseOptions(context);
  }

  /** getInstance(): the default app, made for the current application (as the init provider would). */
  public static synchronized c_2 c() {
    Application application = currentApplication();
    if (instance == null || instance.context != application) {
      instance = new c_2(application);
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

  /** checkNotDeleted(): this app is never deleted. */
  public void a() {
  }

  public Context getApplicationContext() {
    return context;
  }
}
