// Stand-in for the media library's seek map: a stream's duration and whether it can seek.
package extractor;

/** Tells how a stream can be sought. */
public interface SeekMap {

    /**
     * Unlike the media library's seek map, this stub has no getSeekPoints method.
     */
    long getDurationUs();

    boolean isSeekable();
}
