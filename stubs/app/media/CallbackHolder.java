// Stand-in for the media library's callback holder of a transformer session.
package app.media;

import app.task.Disposable;

/** A session's callback and the pending work that will deliver to it. */
public final class CallbackHolder {

    /** Pending delivery, or null. */
    public Disposable pending;

    /** Callback to deliver to, or null once the session is torn down. */
    public Object callback;

    public CallbackHolder(Disposable pending, Object callback) {
        this.pending = pending;
        this.callback = callback;
    }
}
