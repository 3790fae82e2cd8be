// Stand-in for the media library's cue output options: where to start and whether to wrap around.
package o0;

/** Start time of the cue output and whether it wraps around to the cues before it. */
public class e_2 {
    /** Start time in µs; -9223372036854775807 means unset (start at the first sample). */
    public final long a;
    /** Whether the cues before the start follow after the last one. */
    public final boolean b;

    public e_2(long a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
