// Stand-in for the media library's running transformation: answers progress queries.
package app.media;

/** Progress of one export, shared by the copying worker and the looper that queries it. */
public final class TransformPipeline {

    static final int NOT_RUNNING = 0;
    static final int WAITING = 1;
    static final int AVAILABLE = 2;

    private int state = WAITING;
    private long total;
    private long done;

    TransformPipeline() {
    }

    /**
     * Returns 2 and sets {@code holder.percent} while bytes are being copied, 1 while the source
     * is still being read, and 0 once the export has ended.
     */
    public synchronized int getProgress(TransformProgress holder) {
        if (state == AVAILABLE) holder.percent = total <= 0 ? 100 : (int) (done * 100 / total);
        return state;
    }

    /** Copying of total bytes begins. */
    synchronized void start(long total) {
        if (state != WAITING) return;
        this.total = total;
        state = AVAILABLE;
    }

    synchronized void advance(long bytes) {
        done += bytes;
    }

    /** The export finished, failed or was cancelled. */
    synchronized void end() {
        state = NOT_RUNNING;
    }
}
