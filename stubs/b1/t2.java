// Stand-in for the media library's video encoder settings.
package b1;

/** Video encoder settings; only the bitrate is used by the stand-in transformer. */
public final class t2 {

    /** Target video bitrate in bits per second, or -1 when unset. */
    public final int bitrate;

    /**
     * The bitrate comes first; the other five settings (-1 when unset) tune the encoder, which the
     * stand-in does not run, so they are not kept.
     */
    public t2(int bitrate, int s2, int s3, int s4, int s5, int s6) {
        this.bitrate = bitrate;
    }
}
