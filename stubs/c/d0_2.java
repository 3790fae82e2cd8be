// Stand-in for the media library's live-playback configuration; a file export has no live part.
package c;

/** Live-playback settings of a media item. */
public final class d0_2 {

    public d0_2(c0_2 builder) {
    }
}
