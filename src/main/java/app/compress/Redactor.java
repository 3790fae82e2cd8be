package app.compress;

import java.util.List;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

/** Strips identifying bits (paths, uris, e-mails, tokens) from text. */
public abstract class Redactor {

    /**
     * Rules run in list order, each on the previous rule's output. Drive-letter paths ending in an
     * extension are matched before the broader drive-letter rule. The catch-all token rule comes
     * last, so it only sees text the earlier rules left.
     */
    public static final List rules = CollectionsKt.listOf(new Pair[] {
        new Pair(new Regex("(?<!\\w)[A-Za-z]:[\\\\/](?:[^\\\\/:*?\"<>|\\r\\n]+[\\\\/])*[^\\\\/:*?\"<>|\\r\\n]*?\\.\\w{1,5}(?=[^\\w]|$)"), "<path>"),
        new Pair(new Regex("(?<!\\w)[A-Za-z]:[\\\\/][^\\s\"'<>|]*"), "<path>"),
        new Pair(new Regex("(?<![\\w:/.])/(?:[\\w.\\-~@+]+/)+[\\w.\\-~@+]+"), "<path>"),
        new Pair(new Regex("content://[^\\s\"']+"), "<uri>"),
        new Pair(new Regex("[\\w.+\\-]+@[\\w\\-]+(?:\\.[\\w\\-]+)+"), "<email>"),
        new Pair(new Regex("(https?://[^\\s/?#\"']+)[^\\s\"']*"), "$1/…"),
        new Pair(new Regex(Pattern.compile("[^\\s\"'<>|:*?\\\\/]+\\.(?:mp4|mov|m4v|mkv|avi|webm|mts|m2ts|3gp|wmv|insv|lrv|jpe?g|png|json|env|key)\\b",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)), "< file>"),
        new Pair(new Regex("(?:\\bya29\\.|\\b1//|\\bAIza|\\bGOCSPX-)[\\w\\-.]{6,}"), "<secret>"),
        new Pair(new Regex("\\b[A-Za-z0-9_\\-]{28,}\\b"), "<token>")
    });

    public static String sanitize(int maxLength, String src) {
        if (src == null) src = "";
        for (Pair r : (List<Pair>) rules) {
            Regex re = (Regex) r.getFirst();
            String rep = (String) r.getSecond();
            // The URL rule keeps scheme and host through $1 and replaces the rest of the URL with
            // "/…".
            src = re.toPattern().matcher(src).replaceAll(rep);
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
