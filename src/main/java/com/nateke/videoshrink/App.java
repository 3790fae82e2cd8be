/*
 * Application subclass that builds the shared objects once in onCreate and exposes them. The
 * activity and tests reach router and manager through the public fields, and the store and
 * telemetry through getters.
 */
package com.nateke.videoshrink;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import app.compress.ApiHandler;
import app.compress.JobStore;
import app.compress.TranscodeManager;

import telemetry.TelemetryClient;

/** Creates the app's parts once: the job queue, the store, telemetry and the API router. */
public class App extends Application {

    public TranscodeManager manager;
    public ApiHandler router;
    private JobStore jobStore;
    private TelemetryClient telemetry;

    @Override
    public void onCreate() {
        super.onCreate();
        telemetry = new TelemetryClient();
        jobStore = new JobStore(this);
        // The router takes the manager in its constructor, so the manager has to be built first.
        manager = new TranscodeManager(this);
        router = new ApiHandler(this, manager);
        // The progress notification posts on this channel.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("compress", getString(R.string.notif_title), NotificationManager.IMPORTANCE_LOW));
    }

    public JobStore getJobStore() {
        return jobStore;
    }

    public TelemetryClient getTelemetry() {
        return telemetry;
    }
}
