package com.jallelio.drawportal;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.drawing.TaskRunner;

/*
 * The bound service behind a socket session (MainActivity.socketService). No code binds it and it
 * has no socket of its own, so it never connects: the activity chooses it only while connected,
 * and the live session runs through AccountManager.
 */
public class CanvasSocketService extends Service implements TaskRunner {

    public class LocalBinder extends Binder {
        public CanvasSocketService getService() {
            return CanvasSocketService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    // held while the service changes its state; the activity waits on it after binding
    public final Object lock = new Object();

    // connected: a partner is on the socket; active: the own layer is being sent;
    // localTop: the own layer is drawn above the partner's
    public volatile boolean connected, active, localTop = true;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void start() {
        active = connected;
    }

    @Override
    public void stop() {
        active = false;
    }

    // canvas event n would go to the partner over the socket; there is none to send it on
    @Override
    public void setDelay(int n) {
    }

    @Override
    public boolean isFinished() {
        return !active;
    }

    @Override
    public boolean isRunning() {
        return connected && active;
    }

    @Override
    public void reset() {
        active = false;
    }
}
