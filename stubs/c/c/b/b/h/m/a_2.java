// Stand-in for Play Billing's internal helper (c.c.b.b.h.m.a_2): logging and reading a store answer's bundle.
package c.c.b.b.h.m;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {

  public static void b(String tag, String message) {
    Log.w(tag, message);
  }

  /** The response code in a store answer; an answer without one is an error (6). */
  public static int d(Bundle answer, String tag) {
    if (answer == null || !answer.containsKey("RESPONSE_CODE")) {
      b(tag, "No response code in the answer.");
      return 6;
    }
    return answer.getInt("RESPONSE_CODE");
  }

  /** The debug message in a store answer, or "". */
  public static String e(Bundle answer, String tag) {
    return answer == null ? "" : answer.getString("DEBUG_MESSAGE", "");
  }
}
