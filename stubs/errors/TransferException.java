// Stand-in for the media library's checked transfer error that an extractor input's read may throw.
package errors;

/** A checked transfer error from reading an input. */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }
}
