// Stand-in for the media library's cue track: sample times, each with the cues shown from it
// until the next sample.
package o0;

import java.util.ArrayList;
import java.util.List;

/** A cue track: sorted sample times and the cues active from each sample to the next. */
public class b_2 {
    private final long[] timesUs;
    private final List<? extends List<?>> cues;

    /**
     * @param timesUs sample times in µs, ascending
     * @param cues per sample, the cues active from its time until the next sample's time (the
     *     last sample's cues stay active to the end)
     */
    public b_2(long[] timesUs, List<? extends List<?>> cues) {
        if (timesUs.length != cues.size()) {
            throw new IllegalArgumentException("times: " + timesUs.length + ", cue lists: " + cues.size());
        }
        for (int i = 1; i < timesUs.length; i++) {
            if (timesUs[i] < timesUs[i - 1]) {
                throw new IllegalArgumentException("times not ascending at " + i);
            }
        }
        this.timesUs = timesUs.clone();
        this.cues = cues;
    }

    /** Time in µs of sample {@code index}. */
    public long f(int index) {
        return timesUs[index];
    }

    /** Sample count. */
    public int p() {
        return timesUs.length;
    }

    /** The cues active at {@code timeUs}: those of the last sample at or before it; none before the first. */
    public ArrayList l(long timeUs) {
        int index = lastAtOrBefore(timeUs);
        return index < 0 ? new ArrayList<>() : new ArrayList<>(cues.get(index));
    }

    /**
     * Index of the first sample after {@code timeUs}, or -1 when no sample comes after it. A
     * sample exactly at the time is not counted; callers step back to it themselves.
     */
    public int a(long timeUs) {
        int index = lastAtOrBefore(timeUs) + 1;
        return index < timesUs.length ? index : -1;
    }

    // index of the last sample whose time is <= timeUs, or -1
    private int lastAtOrBefore(long timeUs) {
        int low = 0;
        int high = timesUs.length - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (timesUs[mid] <= timeUs) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }
}
