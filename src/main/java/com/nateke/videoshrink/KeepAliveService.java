package com.nateke.videoshrink;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.debug.MediaUtilsKt;

/** Foreground service that keeps the process alive while a compress job runs. */
public class KeepAliveService extends Service {

    /** 1 while the service runs, 0 otherwise. */
    public static int state;
    /** The ongoing notification's id, which CompressNotifier updates with the progress. */
    public static int keepAliveId = 7;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        state = 1;
        startForeground(keepAliveId, MediaUtilsKt.buildProgressNotification(this, "", -1));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        state = 0;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
