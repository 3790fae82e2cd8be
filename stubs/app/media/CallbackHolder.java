// Stand-in for the media library's callback holder of a transformer session.
package app.media;

/** A session's callback and the pending work that will deliver to it. */
public final class CallbackHolder {

    /** Pending delivery (an app.task.Disposable), or null. */
    public Object pending;

    /** Callback to deliver to, or null once the session is torn down. */
    public Object callback;

    public CallbackHolder(Object pending, Object callback) {
        this.pending = pending;
        this.callback = callback;
    }
}
