// Stand-in for the media library's media format (only the MIME type is used).
package c;

/** A media format built from a {@link s_2}. */
public class t_2 {
    /** Sample MIME type, or null. */
    public final String p;

    public t_2(s_2 builder) {
        this.p = builder.o;
    }
}
