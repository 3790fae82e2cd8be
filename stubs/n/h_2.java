// Stand-in for the media library's decoder lookup by format.
package n;

import c.t_2;

import com.google.common.collect.ImmutableList;

/** Decoder lookup. */
public final class h_2 {
    private h_2() {
    }

    /** The decoders {@code selector} gives for the format's MIME type; none when it has no MIME type. */
    public static ImmutableList<b_2> f(c_2 selector, t_2 format, boolean secure) throws f_2 {
        if (format.p == null) {
            return ImmutableList.of();
        }
        return ImmutableList.copyOf(selector.select(format.p, secure));
    }
}
