// Stand-in for the media library's checked parser error that an extractor input's read may throw.
package errors;

/** A checked parser error from reading an input. */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
