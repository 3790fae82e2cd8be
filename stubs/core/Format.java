// Stand-in for the media library's track format; the callers only pass it on.
package core;

/** The format of a track. */
public final class Format {
}
