// Stand-in for Firebase's FirebaseInstanceId (never named in the code): this installation's id and messaging token, made on the device.
package c.c.e.d0;

import c.c.b.b.h.i.ij;
import c.c.b.b.m.g_2;

import java.util.UUID;

public class FirebaseInstanceId {

  /** InstanceIdResult: the token. */
  public static class Result {
    public final String token;

    Result(String token) {
      this.token = token;
    }
  }

  private Result result;

  /** getInstanceId(): made once, then the same for the process. */
  public synchronized g_2<Result> f() {
    if (result == null) {
      String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
      result = new Result(id + ":" + UUID.randomUUID().toString().replace("-", ""));
    }
    return ij.H0(result);
  }
}
