// Stand-in for the media library's edited media item builder.
package b1;

import java.util.Collections;

import c.h0_2;

/** Builds an edited item: a media item plus its effects. */
public final class i0_2 {

    public final h0_2 item;

    /** The effects; none by default. */
    public q0_2 f_3 = new q0_2(Collections.emptyList(), Collections.emptyList());

    /**
     * Whether to drop the sound track. The stand-in transformer copies bytes and cannot drop a
     * track, so it does not read this.
     */
    public boolean b;

    public i0_2(h0_2 item) {
        this.item = item;
    }
}
