/*
 * Runs one of two jobs, chosen by kind. With kind 0 it polls the transcode manager's current
 * compress job, updates its progress, speed and ETA, refreshes the progress notification, and
 * reposts itself every 500 ms while a job exists. With any other kind it tears down a transformer
 * session by cancelling its requests and clearing its pending work and callback.
 */
package app.compress;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.debug.MediaUtilsKt;

import app.media.CallbackHolder;
import app.media.MediaTransformer;
import app.media.TransformPipeline;
import app.media.TransformProgress;

import com.nateke.videoshrink.KeepAliveService;

import app.transform.TransformRequest;
import app.transform.TransformerSessionImpl;

import app.task.Disposable;

public final class CompressNotifier implements Runnable {

    // Progress state reported while a transformation is running.
    private static final int PROGRESS_STATE_AVAILABLE = 2;

    public final int kind;
    /**
     * Cast to TranscodeManager when kind is 0 and to TransformerSessionImpl otherwise, so a
     * mismatched target throws ClassCastException in run.
     */
    public final Object target;

    public CompressNotifier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {

            case 0: {
                TranscodeManager holder = (TranscodeManager) target;
                Job job = holder.currentJob;
                if (job == null) return;

                MediaTransformer transformer = job.encoder;
                if (job.kind.equals("compress") && transformer != null && job.status.equals("running")) {
                    TransformProgress progress = holder.progress;
                    // The transformer may only be queried from a thread whose looper is its
                    // application looper.
                    if (Looper.myLooper() != transformer.applicationLooper) {
                        throw new IllegalStateException("Transformer is accessed on the wrong thread.");
                    }
                    TransformPipeline pipeline = transformer.pipeline;
                    int progressState = pipeline != null ? pipeline.getProgress(progress) : 0;
                    if (progressState == PROGRESS_STATE_AVAILABLE) {
                        // Clamps the percentage to the range 0 to 0.99, so 150 becomes 0.99 and -5
                        // becomes 0.
                        job.progress = Math.max(0, Math.min(0.99, progress.percent / 100.0));
                        double elapsedSec = (System.currentTimeMillis() - job.startedAt) / 1000.0;
                        // Speed is media seconds processed per wall-clock second. For example,
                        // progress 0.5 of a 120 s video after 30 s gives speed 2 and ETA 60 / 2 =
                        // 30 s.
                        if (elapsedSec > 1 && job.progress > 0.01) {
                            job.speed = (job.progress * job.getInfo().durationS) / elapsedSec;
                            job.eta = ((1 - job.progress) * job.getInfo().durationS) / job.speed;
                        }
                        Context app = holder.app;
                        String name = job.meta.optString("name");
                        int percent = (int) (job.progress * 100);
                        // A notification failure is swallowed so that polling continues.
                        try {
                            app.getSystemService(NotificationManager.class)
                                    .notify(KeepAliveService.keepAliveId, MediaUtilsKt.buildProgressNotification(app, name, percent));
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Keep polling while a job is active.
                if (holder.currentJob != null) holder.handler.postDelayed(this, 500L);
                return;
            }

            default: {
                TransformerSessionImpl sessionImpl = (TransformerSessionImpl) target;

                TransformRequest[] trArr = sessionImpl.requests;
                // Cancels each request, and if it has an API handler, tells the handler to skip
                // its ref and then drops the handler and task.
                for (TransformRequest tr : trArr) {
                    tr.cancel(true);
                    if (tr.apiHandler != null) {
                        tr.apiHandler.skip(tr.ref);
                        tr.apiHandler = null;
                        tr.apiTask = null;
                    }
                }
                CallbackHolder callbackHolder = sessionImpl.holder;
                Disposable pending = callbackHolder.pending;
                // Disposes the pending work once and nulls it so a second run does not dispose it
                // again.
                if (pending != null) {
                    pending.dispose();
                    callbackHolder.pending = null;
                }
                callbackHolder.callback = null;
                return;
            }
        }
    }
}
