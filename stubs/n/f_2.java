// Stand-in for the media library's checked exception for a failed decoder query.
package n;

/** The platform's codec list could not be read. */
public class f_2 extends Exception {
    public f_2(Throwable cause) {
        super(cause);
    }
}
