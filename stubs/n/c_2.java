// Stand-in for the media library's codec selector: lists the platform's decoders for a MIME type.
package n;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/** Picks decoders for a MIME type from {@link MediaCodecList}. */
public class c_2 {
    /** The default selector: every decoder of the platform's full codec list, in list order. */
    public static final c_2 c = new c_2();

    /** The decoders of {@code mime}; with {@code secure}, only those that support secure playback. */
    List<b_2> select(String mime, boolean secure) throws f_2 {
        List<b_2> decoders = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder() || !supports(info, mime)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mime);
                if (secure && (capabilities == null || !capabilities.isFeatureSupported(
                        MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))) {
                    continue;
                }
                decoders.add(new b_2(capabilities));
            }
        } catch (RuntimeException e) {
            throw new f_2(e);
        }
        return decoders;
    }

    private static boolean supports(MediaCodecInfo info, String mime) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }
}
