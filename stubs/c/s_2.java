// Stand-in for the media library's format builder (only the MIME type is used).
package c;

/** Builds a {@link t_2}. */
public class s_2 {
    /** Sample MIME type. */
    public String o;

    public s_2() {
    }
}
