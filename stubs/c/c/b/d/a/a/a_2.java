// Stand-in for Play Core's AppUpdateInfo under its minified name (c.c.b.d.a.a.a_2).
package c.c.b.d.a.a;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public abstract class a_2 extends AppUpdateInfo {
}
