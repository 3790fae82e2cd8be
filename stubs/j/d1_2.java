// Stand-in for the media library's scale effect.
package j;

/** Scales the video to a size; the stand-in transformer checks this size against the encoders. */
public final class d1_2 {

    public final int width;
    public final int height;

    private d1_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Scales to exactly width x height. */
    public static d1_2 f(int width, int height) {
        return new d1_2(width, height);
    }
}
