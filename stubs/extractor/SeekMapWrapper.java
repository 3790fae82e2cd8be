// Stand-in for the media library's seek map wrapper: a seek map that answers through the one it wraps.
package extractor;

/** A seek map held for an owner that answers through the wrapped seek map. */
public final class SeekMapWrapper implements SeekMap {

    public final Object owner;
    public final SeekMap seekMap;
    public final SeekMap delegate;

    public SeekMapWrapper(Object owner, SeekMap seekMap, SeekMap delegate) {
        this.owner = owner;
        this.seekMap = seekMap;
        this.delegate = delegate;
    }

    @Override
    public long getDurationUs() {
        return delegate.getDurationUs();
    }

    @Override
    public boolean isSeekable() {
        return delegate.isSeekable();
    }
}
