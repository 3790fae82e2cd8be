// Stand-in for the media library's media item: a source and the clip of it to use.
package c;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import java.util.Collections;

/** A media item. */
public final class h0_2 {

    public final String id;
    public final b0_2 clipping;
    /** Where the bytes are, or null. */
    public final e0_2 local;

    /** Live settings, metadata and request metadata are taken but not kept. */
    public h0_2(String id, b0_2 clipping, e0_2 local, d0_2 live, k0_2 metadata, f0_2 requestMetadata) {
        this.id = id;
        this.clipping = clipping;
        this.local = local;
    }

    /** An item for the whole of the file at the given URI. */
    public static h0_2 a(Uri uri) {
        e0_2 local = new e0_2(uri, null, null, Collections.emptyList(), ImmutableList.of(), -9223372036854775807L);
        return new h0_2("", new b0_2(new z_2()), local, new d0_2(new c0_2()), k0_2.C, f0_2.a);
    }
}
