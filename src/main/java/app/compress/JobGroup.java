package app.compress;

import java.util.ArrayList;
import java.util.HashMap;

public final class JobGroup {

    public final ArrayList files;
    public final int capacity;
    public final boolean allowHevc;
    /**
     * Both maps are keyed by piece key and start empty. ProgressListener adds to them as each
     * piece finishes.
     */
    public final HashMap weightByKey;
    public final HashMap bytesByKey;

    // Pieces finished so far; group progress is count / files.size().
    public int count;

    public JobGroup(ArrayList files, int capacity, boolean allowHevc) {
        this.files = files;
        this.capacity = capacity;
        this.allowHevc = allowHevc;
        this.bytesByKey = new HashMap<>();
        this.weightByKey = new HashMap<>();
    }
}
