package app.compress;

import java.util.List;
import java.util.regex.Pattern;

/** Strips identifying bits (paths, uris, e-mails, tokens) from text. */
public abstract class Redactor {

    /**
     * Rules run in list order, each on the previous rule's output. Drive-letter paths ending in an
     * extension are matched before the broader drive-letter rule. The catch-all token rule comes
     * last, so it only sees text the earlier rules left.
     */
    public static final List rules = l1.h_2.J(new k1.b_2[] {
        new k1.b_2(new u1.c_2("(?<!\\w)[A-Za-z]:[\\\\/](?:[^\\\\/:*?\"<>|\\r\\n]+[\\\\/])*[^\\\\/:*?\"<>|\\r\\n]*?\\.\\w{1,5}(?=[^\\w]|$)"), "<path>"),
        new k1.b_2(new u1.c_2("(?<!\\w)[A-Za-z]:[\\\\/][^\\s\"'<>|]*"), "<path>"),
        new k1.b_2(new u1.c_2("(?<![\\w:/.])/(?:[\\w.\\-~@+]+/)+[\\w.\\-~@+]+"), "<path>"),
        new k1.b_2(new u1.c_2("content://[^\\s\"']+"), "<uri>"),
        new k1.b_2(new u1.c_2("[\\w.+\\-]+@[\\w\\-]+(?:\\.[\\w\\-]+)+"), "<email>"),
        new k1.b_2(new u1.c_2("(https?://[^\\s/?#\"']+)[^\\s\"']*"), "$1/…"),
        new k1.b_2(new u1.c_2(Pattern.compile("[^\\s\"'<>|:*?\\\\/]+\\.(?:mp4|mov|m4v|mkv|avi|webm|mts|m2ts|3gp|wmv|insv|lrv|jpe?g|png|json|env|key)\\b",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)), "< file>"),
        new k1.b_2(new u1.c_2("(?:\\bya29\\.|\\b1//|\\bAIza|\\bGOCSPX-)[\\w\\-.]{6,}"), "<secret>"),
        new k1.b_2(new u1.c_2("\\b[A-Za-z0-9_\\-]{28,}\\b"), "<token>")
    });

    public static String sanitize(int maxLength, String src) {
        if (src == null) src = "";
        for (k1.b_2 r : (List<k1.b_2>) rules) {
            u1.c_2 re = (u1.c_2) r.a;
            String rep = (String) r.b;
            // The URL rule keeps scheme and host through $1 and replaces the rest of the URL with
            // "/…".
            src = re.a.matcher(src).replaceAll(rep);
        }
        // Trim both ends, counting Unicode space characters as blank too.
        int start = 0;
        int end = src.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            // Before the first non-blank char is found, the start is scanned. After that, the scan
            // walks back from the end.
            char ch = src.charAt(startFound ? end : start);
            // isSpaceChar also catches no-break spaces, which isWhitespace does not count as
            // blank.
            boolean blank = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!blank) {
                break;
            }
            end--;
        }
        // All-blank input leaves start at end + 1, which gives an empty string.
        String trimmed = src.subSequence(start, end + 1).toString();
        // The cut happens after redaction and trimming, so maxLength counts placeholder text, not
        // the original.
        if (trimmed.length() > maxLength) {
            return trimmed.substring(0, maxLength);
        }
        return trimmed;
    }
}
