// Stand-in for the media library's transformer session: its requests and its callback holder.
package app.transform;

import app.media.CallbackHolder;

/** A transformer session. */
public final class TransformerSessionImpl {

    public final TransformRequest[] requests;
    public final CallbackHolder holder;

    public TransformerSessionImpl(TransformRequest[] requests, CallbackHolder holder) {
        this.requests = requests;
        this.holder = holder;
    }
}
