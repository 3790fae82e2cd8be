// Stand-in for the media library's clipping builder: start and end of a clip.
package c;

/** Clip bounds being built, in microseconds. */
public final class z_2 {

    /** Start time in microseconds. */
    public long a;

    /** End time in microseconds; Long.MIN_VALUE or -9223372036854775807L for the source's end. */
    public long b = Long.MIN_VALUE;
}
