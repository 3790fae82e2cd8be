// Stand-in for the media library's transform request of a transformer session.
package app.transform;

import java.util.concurrent.Future;

/** One request of a session: its key, the handler it is queued on and its running task. */
public final class TransformRequest {

    /** The key the handler knows this request by. */
    public final Object ref;

    /** The handler the request is queued on, or null once it was skipped there. */
    public RequestHandler apiHandler;

    /** The task doing the request, or null. */
    public Future<?> apiTask;

    public TransformRequest(Object ref, RequestHandler apiHandler, Future<?> apiTask) {
        this.ref = ref;
        this.apiHandler = apiHandler;
        this.apiTask = apiTask;
    }

    /** Cancels the request's task, interrupting it if mayInterrupt. */
    public void cancel(boolean mayInterrupt) {
        Future<?> task = apiTask;
        if (task != null) task.cancel(mayInterrupt);
    }
}
