// Stand-in for the media library's checked stream error that an extractor input's read may throw.
package errors;

/** A checked stream error from reading an input. */
public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
