// Stand-in for the media library's request metadata of a media item; only the empty one is used.
package c;

/** Request metadata of a media item. */
public final class f0_2 {

    /** No request metadata. */
    public static final f0_2 a = new f0_2();

    private f0_2() {
    }
}
