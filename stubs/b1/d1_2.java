// Stand-in for the media library's export exception: an error code plus its readable name.
package b1;

import java.util.HashMap;
import java.util.Map;

/** Why an export failed. */
public final class d1_2 extends Exception {

    public static final int UNSPECIFIED = 1;
    /** Reading the source or writing the output failed. */
    public static final int IO = 2;
    /** The source could not be read as media (for example its duration is unknown). */
    public static final int SOURCE = 3;
    /** No encoder on the device takes the requested settings. */
    public static final int ENCODER_CONFIG = 4;

    /** The names of the codes. */
    public static final Codes b = new Codes();

    /** The error code. */
    public final int a;

    public d1_2(String message, Throwable cause, int code) {
        super(message, cause);
        this.a = code;
    }

    /** Maps error codes to their names; {@code h.get(code)} is null for an unknown code. */
    public static final class Codes {

        public final Map<Integer, String> h = new HashMap<>();

        private Codes() {
            h.put(UNSPECIFIED, "unspecified");
            h.put(IO, "io_failed");
            h.put(SOURCE, "source_unreadable");
            h.put(ENCODER_CONFIG, "encoder_config_failed");
        }
    }
}
