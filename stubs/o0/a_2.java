// Stand-in for the media library's cue group: cues shown together over one time span.
package o0;

import java.util.ArrayList;

/** Cues shown together from {@code startUs} for {@code durationUs}. */
public class a_2 {
    public final ArrayList cues;
    public final long startUs;
    public final long durationUs;

    public a_2(ArrayList cues, long startUs, long durationUs) {
        this.cues = cues;
        this.startUs = startUs;
        this.durationUs = durationUs;
    }
}
