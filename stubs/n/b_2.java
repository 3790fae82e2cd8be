// Stand-in for the media library's decoder entry: one codec's capabilities for one MIME type.
package n;

import android.media.MediaCodecInfo;

/** A decoder found for a MIME type. */
public class b_2 {
    /** The codec's capabilities for that MIME type, or null when it gave none. */
    public final MediaCodecInfo.CodecCapabilities d_3;

    public b_2(MediaCodecInfo.CodecCapabilities capabilities) {
        this.d_3 = capabilities;
    }
}
