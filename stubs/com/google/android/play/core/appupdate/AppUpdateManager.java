// Stand-in for Play Core's AppUpdateManager, the members the code calls by their real names; c.c.b.d.a.a.b_2 implements it.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.InstallStateUpdatedListener;

public interface AppUpdateManager {
  void completeUpdate();

  void unregisterListener(InstallStateUpdatedListener listener);
}
