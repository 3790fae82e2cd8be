// Stand-in for the media library's request handler that a transform request was queued on.
package app.transform;

/** Runs queued transform requests. */
public interface RequestHandler {

    /** Drops the request known by ref, so it is not run or answered. */
    void skip(Object ref);
}
