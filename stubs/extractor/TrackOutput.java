// Stand-in for the media library's track output; the callers only pass it on.
package extractor;

/** The output of one track. */
public interface TrackOutput {
}
