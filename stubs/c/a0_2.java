// Stand-in for the media library's clipping settings, made from a clipping builder.
package c;

/** Fixed clip bounds, in microseconds. */
public final class a0_2 {

    public final long startUs;
    public final long endUs;

    public a0_2(z_2 builder) {
        this.startUs = builder.a;
        this.endUs = builder.b;
    }

    /** A builder holding these bounds. */
    public z_2 a() {
        z_2 copy = new z_2();
        copy.a = startUs;
        copy.b = endUs;
        return copy;
    }
}
