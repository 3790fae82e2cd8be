// Stand-in for the media library's rewinder: holds the extractor wrapper it was made for.
package util;

/** A rewinder over one extractor wrapper. */
public final class Rewinder {

    public final Object target;

    public Rewinder(Object target) {
        this.target = target;
    }
}
