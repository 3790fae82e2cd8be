// Stand-in for the media library's frame-rate effect.
package j;

/** Caps the output frame rate. The stand-in transformer copies bytes, so it does not apply it. */
public final class l0_2 {

    public final float fps;

    public l0_2(float fps) {
        this.fps = fps;
    }
}
