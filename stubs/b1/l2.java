// Stand-in for the media library's transformer listener: told when an export ends.
package b1;

/** Receives the end of an export on the transformer's application looper. */
public interface l2 {

    /** The export failed with the given error. */
    void a(o_2 composition, g1_2 result, d1_2 exception);

    /** The export finished and the output file is complete. */
    void b(o_2 composition, g1_2 result);
}
