package app.compress;

import b1.d1_2;
import b1.g1_2;
import b1.l2;
import b1.o_2;

import kotlin.jvm.internal.Intrinsics;

/** Starts publishing a finished export, or reports its failure. */
public final class CompositionCallback implements l2 {

    public final TranscodeManager service;
    public final Job job;

    public CompositionCallback(TranscodeManager service, Job job) {
        this.service = service;
        this.job = job;
    }

    @Override
    public void a(o_2 composition, g1_2 event, d1_2 error) {
        Intrinsics.checkNotNullParameter(composition, "composition");
        // Every failure goes straight to onJobError, whatever the job's status is.
        this.service.onJobError(this.job, error);
    }

    @Override
    public void b(o_2 composition, g1_2 event) {
        Intrinsics.checkNotNullParameter(composition, "composition");
        final Job job = this.job;
        // Only a job that is still running is published. A job that was stopped meanwhile is left
        // as it is.
        if (job.status.equals("running")) {
            job.message = "saving";
            final TranscodeManager service = this.service;
            // The export runs on its own thread so this callback does not wait on it.
            new Thread(new JobTask(service, job, 2), "publish").start();
        }
    }
}
