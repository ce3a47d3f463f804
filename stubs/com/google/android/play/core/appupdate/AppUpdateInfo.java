// Stand-in for Play Core's AppUpdateInfo: what an update check answers.
package com.google.android.play.core.appupdate;

public abstract class AppUpdateInfo {
}
