/*
 * Wraps a single untyped delegate with a long offset, and the constructor chosen fixes the
 * delegate's role. With a SparseLongArray it tracks the highest value per key and caches the
 * minimum of those values in offset. With an ExtractorInput it presents positions shifted back by
 * offset. Each other method casts the delegate to the ExtractorInput, ExtractorOutput,
 * ChunkExtractor or ExtractorBinder type it needs, so calling a method whose type the delegate
 * lacks throws ClassCastException.
 */
package offset;

import android.util.SparseLongArray;

import core.ExtractorBinder;
import core.Format;
import core.ExtractorSink;

import util.Assertions;
import util.Rewinder;

import errors.AccessException;
import errors.DataException;
import errors.ParserException;
import errors.SourceException;
import errors.StreamException;
import errors.TransferException;

import chunk.ChunkExtractor;

import java.util.NoSuchElementException;

import extractor.SeekMap;
import extractor.SeekMapWrapper;
import extractor.TrackOutput;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;

public final class OffsetExtractorWrapper implements ExtractorSink, ExtractorInput, ExtractorOutput {

    /**
     * Public and untyped, so each method's cast is its only type check. It stays null after the
     * no-argument constructor.
     */
    public Object delegate;
    /**
     * Holds the subtracted base position in the ExtractorInput role and the cached minimum in the
     * SparseLongArray role.
     */
    public long offset;

    public OffsetExtractorWrapper(int mode) {
        // Mode 2 binds the shared ExtractorBinder.DEFAULT. Every other mode gets an empty
        // SparseLongArray, with offset left at 0.
        switch (mode) {
            case 2: {
                this.offset = 0;
                this.delegate = ExtractorBinder.DEFAULT;
                return;
            }
            default: {
                this.delegate = new SparseLongArray();
                return;
            }
        }
    }

    public OffsetExtractorWrapper(long offset, Object delegate) {
        this.offset = offset;
        this.delegate = delegate;
    }

    /**
     * Raises the value stored for the key and refreshes the cached minimum over all keys when needed.
     */
    public void updateMinTimestamp(int key, long timestamp) {
        SparseLongArray min = (SparseLongArray) this.delegate;
        // The value passed as the default marks a key with no stored value.
        long storedTimestamp = min.get(key, -9223372036854775807L);
        // Values only rise, so an equal or older timestamp is dropped.
        if ((storedTimestamp != -9223372036854775807L && timestamp <= storedTimestamp)) {
            return;
        }
        min.put(key, timestamp);
        // The minimum can change only if this key is new or held the cached minimum. For example,
        // with {1:5, 2:9} and offset 5, raising key 2 to 12 returns here, while raising key 1 to 7
        // rescans to get min(7, 12) = 7.
        if (!((storedTimestamp == -9223372036854775807L || storedTimestamp == this.offset))) {
            return;
        }
        if (min.size() == 0) {
            throw new NoSuchElementException();
        }
        long minimum = Long.MAX_VALUE;
        for (int i = 0; i < min.size(); i++) {
            minimum = Math.min(minimum, min.valueAt(i));
        }
        this.offset = minimum;
    }

    @Override
    public void reset(long position, boolean flag) {
        // Position 0 marks the ChunkExtractor as being at the start before its listener hears of
        // the reset.
        if ((position == 0)) {
            ((ChunkExtractor) this.delegate).atStart = true;
        }
        // Stored before onReset, so a later notifyPosition reports this position.
        this.offset = position;
        ((ChunkExtractor) this.delegate).listener.onReset();
    }

    @Override
    public void onFormatChanged(Format format) {
        ((ChunkExtractor) this.delegate).listener.onFormatChanged(format);
    }

    @Override
    public int read(byte[] buffer, int start, int length) throws AccessException, ParserException, DataException, StreamException, SourceException, TransferException {
        // Byte counts are relative, so reads, skips and peeks pass through without the offset.
        return ((ExtractorInput) this.delegate).read(buffer, start, length);
    }

    @Override
    public void readFully(byte[] buffer, int start, int length) {
        ((ExtractorInput) this.delegate).readFully(buffer, start, length);
    }

    @Override
    public int skip(int length) {
        return ((ExtractorInput) this.delegate).skip(length);
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        ((ExtractorOutput) this.delegate).seekMap(new SeekMapWrapper(this, seekMap, seekMap));
    }

    @Override
    public void endTracks() {
        ((ExtractorOutput) this.delegate).endTracks();
    }

    @Override
    public TrackOutput track(int id, int type) {
        return ((ExtractorOutput) this.delegate).track(id, type);
    }

    @Override
    public void notifyPosition() {
        ((ChunkExtractor) this.delegate).listener.onPosition(this.offset);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        ((ChunkExtractor) this.delegate).listener.onSizeChanged(width, height);
    }

    @Override
    public long getLength() {
        // Length, peek position and position are all shifted by offset. For example, a delegate
        // position of 1000 with offset 200 reads as 800.
        return ((ExtractorInput) this.delegate).getLength() - this.offset;
    }

    @Override
    public long getPeekPosition() {
        return ((ExtractorInput) this.delegate).getPeekPosition() - this.offset;
    }

    @Override
    public void skipFully(int length) {
        ((ExtractorInput) this.delegate).skipFully(length);
    }

    @Override
    public void advancePeekPosition(int length) {
        ((ExtractorInput) this.delegate).advancePeekPosition(length);
    }

    @Override
    public boolean skipFully(int length, boolean allowEndOfInput) {
        return ((ExtractorInput) this.delegate).skipFully(length, allowEndOfInput);
    }

    @Override
    public boolean advancePeekPosition(int length, boolean allowEndOfInput) {
        return ((ExtractorInput) this.delegate).advancePeekPosition(length, allowEndOfInput);
    }

    @Override
    public int peek(byte[] buffer, int start, int length) {
        return ((ExtractorInput) this.delegate).peek(buffer, start, length);
    }

    @Override
    public boolean readFully(byte[] buffer, int start, int length, boolean allowEndOfInput) {
        return ((ExtractorInput) this.delegate).readFully(buffer, start, length, allowEndOfInput);
    }

    @Override
    public boolean peekFully(byte[] buffer, int start, int length, boolean allowEndOfInput) {
        return ((ExtractorInput) this.delegate).peekFully(buffer, start, length, allowEndOfInput);
    }

    @Override
    public void peekFully(byte[] buffer, int start, int length) {
        ((ExtractorInput) this.delegate).peekFully(buffer, start, length);
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void resetPeekPosition() {
        ((ExtractorInput) this.delegate).resetPeekPosition();
    }

    @Override
    public long getPosition() {
        return ((ExtractorInput) this.delegate).getPosition() - this.offset;
    }

    /**
     * Prepares the delegate and returns a {@link Rewinder} over this instance.
     */
    public Rewinder createRewinder() {
        ((ExtractorBinder) this.delegate).prepare();
        return new Rewinder(this);
    }

    public OffsetExtractorWrapper(ExtractorInput extractorInput, long offset) {
        this.delegate = extractorInput;
        // Requires the input to be at or past offset, so getPosition starts at zero or above.
        Assertions.checkArgument(extractorInput.getPosition() >= offset);
        this.offset = offset;
    }

    /**
     * Leaves delegate null, so every forwarding call throws NullPointerException until a delegate
     * is assigned.
     */
    public OffsetExtractorWrapper() {
    }
}
