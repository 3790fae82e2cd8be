/*
 * A single-method listener through which a running job hands on each progress value.
 */
package app.progress;

/** Receives a job's progress as a fraction from 0 to 1. */
public interface ProgressCallback {
    void onProgress(double progress);
}
