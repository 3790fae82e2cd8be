// Stand-in for the media library's local configuration of a media item: where its bytes are.
package c;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** The source of a media item. Only the URI and MIME type are kept. */
public final class e0_2 {

    public final Uri uri;
    public final String mimeType;

    /**
     * The DRM settings, stream keys, subtitle tracks and image duration are not used by a plain
     * file copy.
     */
    public e0_2(Uri uri, String mimeType, Object drm, List<?> streamKeys, ImmutableList<?> tracks, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
