// Stand-in for the media library's MIME type helpers.
package c;

import java.util.Locale;

/** MIME type helpers. */
public final class n0_2 {

    private n0_2() {
    }

    /** The MIME type trimmed and in lower case; null stays null. */
    public static String h(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }

    /** Whether the type is a video type. */
    public static boolean g(String mimeType) {
        return "video".equals(topLevel(mimeType));
    }

    /** Whether the type is an audio type. */
    public static boolean e(String mimeType) {
        return "audio".equals(topLevel(mimeType));
    }

    private static String topLevel(String mimeType) {
        if (mimeType == null) return null;
        int slash = mimeType.indexOf('/');
        return slash < 0 ? null : mimeType.substring(0, slash);
    }
}
