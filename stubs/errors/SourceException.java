// Stand-in for the media library's checked source error that an extractor input's read may throw.
package errors;

/** A checked source error from reading an input. */
public class SourceException extends Exception {

    public SourceException(String message) {
        super(message);
    }
}
