// Stand-in for the media library's extractor input: reads, skips and peeks over a media stream.
package extractor;

import errors.AccessException;
import errors.DataException;
import errors.ParserException;
import errors.SourceException;
import errors.StreamException;
import errors.TransferException;

/** An input that an extractor reads, skips and peeks through. */
public interface ExtractorInput {

    int read(byte[] buffer, int start, int length) throws AccessException, ParserException, DataException, StreamException, SourceException, TransferException;

    /**
     * These methods declare no checked exception, unlike the media library's extractor input,
     * whose read, skip and peek methods declare IOException.
     */
    void readFully(byte[] buffer, int start, int length);

    /** Returns false when the input ends first and allowEndOfInput is set. */
    boolean readFully(byte[] buffer, int start, int length, boolean allowEndOfInput);

    int skip(int length);

    void skipFully(int length);

    /** Returns false when the input ends first and allowEndOfInput is set. */
    boolean skipFully(int length, boolean allowEndOfInput);

    int peek(byte[] buffer, int start, int length);

    void peekFully(byte[] buffer, int start, int length);

    /** Returns false when the input ends first and allowEndOfInput is set. */
    boolean peekFully(byte[] buffer, int start, int length, boolean allowEndOfInput);

    void advancePeekPosition(int length);

    /** Returns false when the input ends first and allowEndOfInput is set. */
    boolean advancePeekPosition(int length, boolean allowEndOfInput);

    void resetPeekPosition();

    long getPeekPosition();

    long getPosition();

    long getLength();
}
