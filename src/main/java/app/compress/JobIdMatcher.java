package app.compress;

import org.json.JSONObject;

/** One matcher for the "does this entry carry the same id" lookups. */
public final class JobIdMatcher implements p1.a_2 {

    public final int mode;
    public final JSONObject target;

    public JobIdMatcher(JSONObject target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Both branches compare ids the same way, as strings read with optString. Any mode other than
     * 0 takes the default branch.
     */
    @Override
    public Object b_4(Object obj) {
        switch (this.mode) {
            case 0: {
                JSONObject entry = (JSONObject) obj;
                q1.a_2.e(entry, "it");
                return q1.a_2.a(entry.optString("id"), this.target.optString("id"));
            }
            default: {
                JSONObject entry2 = (JSONObject) obj;
                q1.a_2.e(entry2, "it");
                return q1.a_2.a(entry2.optString("id"), this.target.optString("id"));
            }
        }
    }
}
