// Stand-in for the media library's edited media item.
package b1;

import c.h0_2;

/** A media item with its effects, as given to the transformer. */
public final class j0_2 {

    public final h0_2 item;
    public final q0_2 effects;

    public j0_2(i0_2 builder) {
        this.item = builder.item;
        this.effects = builder.f_3;
    }
}
