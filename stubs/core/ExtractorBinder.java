// Stand-in for the media library's extractor binder, shared through DEFAULT and prepared before use.
package core;

/** A binder that is prepared once before extractors use it. */
public final class ExtractorBinder {

    /** The shared binder. */
    public static final ExtractorBinder DEFAULT = new ExtractorBinder();

    /** Whether prepare() has run. */
    public boolean prepared;

    /** Marks the binder as prepared. */
    public void prepare() {
        this.prepared = true;
    }
}
