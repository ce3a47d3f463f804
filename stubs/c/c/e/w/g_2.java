// Stand-in for Cloud Functions' FirebaseFunctions (c.c.e.w.g_2): the callables are the server's purchase checks, which find no verifiable purchase here.
package c.c.e.w;

import c.c.b.b.m.d0;
import c.c.b.b.m.h_2;

import com.google.firebase.functions.FirebaseFunctionsException;

public class g_2 {

  private static g_2 instance;

  /** providerInstalled: there is no security provider to install, so it is ready at once. */
  public static final h_2<Void> h = new h_2<>();

  static {
    h.b(null);
  }

  public static synchronized g_2 a() {
    if (instance == null) {
      instance = new g_2();
    }
    return instance;
  }

  /**
   * call(name, data, options) after the context step. The callables ("checkSub", "checkProduct") verify a purchase
   * token with the store; with no store server behind them no token verifies, so every call answers "not valid".
   */
  public static c.c.b.b.m.g_2<Object> b(g_2 functions, String name, Object data, l options, c.c.b.b.m.g_2<?> context) {
    d0<Object> result = new d0<>();
    result.setException(new n("The purchase could not be verified.", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
    return result;
  }
}
