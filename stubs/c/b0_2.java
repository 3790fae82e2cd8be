// Stand-in for the media library's clipping of a media item.
package c;

/** The part of a media item to use, in microseconds. */
public final class b0_2 {

    public final long startUs;
    public final long endUs;

    public b0_2(z_2 builder) {
        this.startUs = builder.a;
        this.endUs = builder.b;
    }
}
