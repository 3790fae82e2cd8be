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
                final Comparable a = ((Job) obj2).created;
                Comparable b = ((Job) obj).created;
                return a == b ? 0 : a.compareTo(b);
            }
            case 1: {
                // optLong drops fractions, so entries created within the same second compare
                // equal. A missing key reads as 0 and sorts last.
                final Comparable a2 = ((JSONObject) obj2).optLong("created");
                Comparable b2 = ((JSONObject) obj).optLong("created");
                return a2 == b2 ? 0 : a2.compareTo(b2);
            }
            default: {
                final Comparable a3 = ((JSONObject) obj2).optLong("added");
                Comparable b3 = ((JSONObject) obj).optLong("added");
                return a3 == b3 ? 0 : a3.compareTo(b3);
            }
        }
    }
}
