// Stand-in for Play Core's InstallStateUpdatedListener; c.c.b.d.a.d.b_2 is it under its minified name.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
}
