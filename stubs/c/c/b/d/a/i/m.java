// Stand-in for Play Core's TaskCompletionSource (c.c.b.d.a.i.m): completes its task.
package c.c.b.d.a.i;

public class m<T> {

  public final p<T> a = new p<>();

  public void setResult(T result) {
    a.setResult(result);
    a.e();
  }
}
