package app.compress;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** One matcher for the "does this entry carry the same id" lookups. */
public final class JobIdMatcher implements Function1 {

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
    public Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                JSONObject entry = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(entry, "it");
                return entry.optString("id").equals(this.target.optString("id"));
            }
            default: {
                JSONObject entry2 = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(entry2, "it");
                return entry2.optString("id").equals(this.target.optString("id"));
            }
        }
    }
}
