/*
 * A started service that cannot be bound. On every start command it puts itself in the foreground
 * with notification id 7 and a notification from buildProgressNotification. START_NOT_STICKY means
 * the system does not restart it after killing the process.
 */
package com.nateke.videoshrink;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.debug.MediaUtilsKt;

/** Foreground service that keeps the process alive while a compress job runs. */
public class KeepAliveService extends Service {

    /** The ongoing notification's id, which CompressNotifier updates with the progress. */
    public static final int keepAliveId = 7;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(keepAliveId, MediaUtilsKt.buildProgressNotification(this, "", -1));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
