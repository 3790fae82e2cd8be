package app.compress;

import java.util.concurrent.ThreadFactory;

/** Creates daemon threads named "telemetry". */
public final class TelemetryThreadFactory implements ThreadFactory {
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "telemetry");
        // Daemon threads do not keep the process alive on exit.
        t.setDaemon(true);
        return t;
    }
}
