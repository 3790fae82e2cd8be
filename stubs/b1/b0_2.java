// Stand-in for the media library's encoder factory and its builder (one class serves both).
package b1;

import android.content.Context;

/** Chooses encoders for an export; carries the requested video encoder settings. */
public final class b0_2 {

    public final Context context;

    /** Requested video encoder settings, or null for defaults. */
    public t2 e;

    public b0_2(Context context) {
        this.context = context;
    }

    /** Builds a factory from a builder's values. */
    public b0_2(b0_2 builder) {
        this.context = builder.context;
        this.e = builder.e;
    }
}
