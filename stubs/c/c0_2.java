// Stand-in for the media library's live-playback configuration builder; nothing is set on it.
package c;

/** Builds live-playback settings. */
public final class c0_2 {
}
