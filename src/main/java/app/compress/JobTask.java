package app.compress;

import android.net.Uri;
import android.os.Handler;

import org.json.JSONObject;

import kotlin.Triple;

public final class JobTask implements Runnable {

    public final int kind;
    public final Job job;
    public final TranscodeManager service;

    public JobTask(TranscodeManager service, Job job, int kind) {
        this.kind = kind;
        this.service = service;
        this.job = job;
    }

    @Override
    public void run() {
        // Kinds 0 and 1 both append the job to the pending queue and try to start the next one.
        // Any other kind publishes a finished job.
        switch (this.kind) {
            case 0: {
                Job queued = this.job;
                TranscodeManager manager = this.service;
                manager.pendingJobs.addLast(queued);
                manager.startNext();
                return;
            }
            case 1: {
                Job queued = this.job;
                TranscodeManager manager = this.service;
                manager.pendingJobs.addLast(queued);
                manager.startNext();
                return;
            }
            default: {
                Handler handler = this.service.handler;
                Job finished = this.job;
                try {
                    // This runs on a worker thread, so results and failures are posted back
                    // through the manager's handler.
                    Triple exported = this.service.exportToMediaStore(finished);
                    final Uri uri = (Uri) exported.getFirst();
                    String s = (String) exported.getSecond();
                    long v = ((Number) exported.getThird())
                            .longValue();

                    final JSONObject result = TranscodeManager.buildResultJson(finished, uri, s, v);
                    // The result is stored before the done task is posted, so the saved entry
                    // exists when the job is reported done.
                    this.service.app.getJobStore().save(result);

                    handler.post(new CompressDoneTask(finished, this.service, result, v));
                } catch (Exception ex) {
                    handler.post(() -> this.service.onJobError(finished, ex));
                }
                return;
            }
        }
    }
}
