// Stand-in for the media library's timed-text style: optional color, bold and font size.
package t0;

/** A text style whose values are each either set or unset (null). */
public class g_2 {
    public Integer color;
    public Boolean bold;
    public Float fontSize;

    public g_2() {
    }

    /** Takes every value that {@code other} sets; a null style sets nothing. */
    public void a(g_2 other) {
        if (other == null) {
            return;
        }
        if (other.color != null) {
            color = other.color;
        }
        if (other.bold != null) {
            bold = other.bold;
        }
        if (other.fontSize != null) {
            fontSize = other.fontSize;
        }
    }
}
