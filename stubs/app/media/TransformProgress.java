// Stand-in for the media library's progress holder, filled in by a transformer's progress query.
package app.media;

/** Holds the percent a progress query reports. */
public final class TransformProgress {

    /** Percent done, 0 to 100; valid after a query that returned "available". */
    public int percent;
}
