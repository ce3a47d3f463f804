// Stand-in for Play Core's AppUpdateInfo (c.c.b.d.a.a.a_2): what an update check answers.
package c.c.b.d.a.a;

public abstract class a_2 {
}
