package app.compress;

import java.util.Comparator;

import org.json.JSONObject;

/** Newest first. */
public final class JobComparator implements Comparator {

    public final int kind;

    public JobComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                // The operands are swapped so larger values sort first.
                return Double.compare(((Job) obj2).created, ((Job) obj).created);
            }
            case 1: {
                // optLong drops fractions, so entries created within the same second compare
                // equal. A missing key reads as 0 and sorts last.
                return Long.compare(((JSONObject) obj2).optLong("created"), ((JSONObject) obj).optLong("created"));
            }
            default: {
                return Long.compare(((JSONObject) obj2).optLong("added"), ((JSONObject) obj).optLong("added"));
            }
        }
    }
}
