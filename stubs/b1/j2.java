// Stand-in for the media library's transformer builder.
package b1;

import android.content.Context;

import app.media.MediaTransformer;

import java.util.ArrayList;
import java.util.List;

/** Collects an export's settings and listeners and builds the transformer. */
public final class j2 {

    public final Context context;

    /** Video output MIME type. */
    public String c_3;

    /** Audio output MIME type; the stand-in copies the source's sound as it is. */
    public String b;

    /** Encoder factory, or null for defaults. */
    public b0_2 l;

    /** The listeners the built transformer reports to. */
    public final Listeners i = new Listeners();

    public j2(Context context) {
        this.context = context;
    }

    /** Builds a transformer bound to the calling thread's looper (the main looper if it has none). */
    public MediaTransformer a() {
        return new MediaTransformer(context, c_3, l, i.list);
    }

    /** An ordered set of listeners. */
    public static final class Listeners {

        final List<l2> list = new ArrayList<>();

        public void a(l2 listener) {
            if (!list.contains(listener)) list.add(listener);
        }
    }
}
