/*
 * An exception carrying an integer code alongside its message.
 */
package app.compress;

public final class CodedException extends Exception {
    public final int code;

    public CodedException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
