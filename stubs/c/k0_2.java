// Stand-in for the media library's media metadata (title and the like); only the empty one is used.
package c;

/** Descriptive metadata of a media item. */
public final class k0_2 {

    /** No metadata. */
    public static final k0_2 C = new k0_2();

    private k0_2() {
    }
}
