// Stand-in for the media library's checked access error that an extractor input's read may throw.
package errors;

/** A checked access error from reading an input. */
public class AccessException extends Exception {

    public AccessException(String message) {
        super(message);
    }
}
