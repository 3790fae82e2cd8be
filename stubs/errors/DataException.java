// Stand-in for the media library's checked data error that an extractor input's read may throw.
package errors;

/** A checked data error from reading an input. */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
