// Stand-in for Play Core's review service (c.c.b.d.a.g.g_2): there is no store to ask, so requests run at once on the device.
package c.c.b.d.a.g;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class g_2 {

  public static final Logger c = new Logger("PlayCore");

  /** Runs the requests to the review service. */
  public final Connection a = new Connection();
  /** The package name of the app asking. */
  public final String b;

  public g_2(Context context) {
    b = context.getPackageName();
  }

  public static final class Logger {
    private final String tag;

    Logger(String tag) {
      this.tag = tag;
    }

    public void b(int priority, String format, Object[] args) {
      Log.println(priority, tag, String.format(Locale.US, format, args));
    }
  }

  public static final class Connection {
    public void a(e_2 request) {
      request.run();
    }
  }
}
