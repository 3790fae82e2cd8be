/*
 * Checks Redactor.sanitize(limit, text): each kind of pattern becomes its placeholder, surrounding
 * whitespace is trimmed, and the result is cut to the limit.
 */
package app.compress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RedactorTest {

    @Test
    public void rulesRunInOrderThenTrimAndCut() {
        assertEquals("<path> failed", Redactor.sanitize(100, "C:\\Users\\bob\\Videos\\trip.mp4 failed"));
        assertEquals("at <path> dir", Redactor.sanitize(100, "at D:/data/cache dir"));
        assertEquals("open <path>: denied", Redactor.sanitize(100, "open /storage/emulated/0/DCIM/a.bin: denied"));
        assertEquals("<uri>", Redactor.sanitize(100, "content://com.android.providers/document/12"));
        assertEquals("mail <email>", Redactor.sanitize(100, "mail jane.doe+x@mail.example.org"));
        // A web URL keeps its scheme and host, and the path and query become an ellipsis.
        assertEquals("https://host.example/…", Redactor.sanitize(100, "https://host.example/a/b?token=1"));
        assertEquals("< file> gone", Redactor.sanitize(100, "trip.MOV gone"));
        assertEquals("key <secret>", Redactor.sanitize(100, "key AIzaSyA-12345"));
        assertEquals("id <token>", Redactor.sanitize(100, "id abcdefghijklmnopqrstuvwxyz0123"));
        // The trim also removes Unicode spaces such as no-break and em space, not only ASCII ones.
        assertEquals("x y", Redactor.sanitize(100, "\u00a0\t x y \u2003\n"));
        // Null text and whitespace-only text both give an empty string.
        assertEquals("", Redactor.sanitize(100, null));
        assertEquals("", Redactor.sanitize(100, " \u00a0 "));
        // The cut counts the placeholder text, after the rules and the trim.
        assertEquals("<uri", Redactor.sanitize(4, "  content://x/very/long/document/path"));
    }
}
