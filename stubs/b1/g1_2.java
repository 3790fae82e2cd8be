// Stand-in for the media library's export result.
package b1;

/** What an export wrote. */
public final class g1_2 {

    /** Bytes written to the output so far. */
    public final long bytes;

    public g1_2(long bytes) {
        this.bytes = bytes;
    }
}
