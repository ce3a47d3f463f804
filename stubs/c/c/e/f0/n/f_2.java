// Stand-in for Firebase Remote Config's ConfigContainer (c.c.e.f0.n.f_2): a set of string values and when they were fetched.
package c.c.e.f0.n;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class f_2 {

  public final JSONObject configs;
  public final Date fetchTime;

  public f_2(JSONObject configs, Date fetchTime, JSONArray abtExperiments, JSONObject personalization)
      throws JSONException {
    this.configs = configs;
    this.fetchTime = fetchTime;
  }

  /** newBuilder(). */
  public static b_2 b() {
    return new b_2();
  }

  /** Builder: the defaults carry the epoch as their fetch time. */
  public static class b_2 {
    public JSONObject a = new JSONObject();
    public Date b = new Date(0L);
    public JSONArray c_4 = new JSONArray();
    public JSONObject d = new JSONObject();
  }
}
