/*
 * A checked exception that carries only its message, which is passed straight to Exception.
 */
package app.compress;

/** Thrown when a job stops early on purpose, such as an audio extraction of a video with no sound. */
public final class CancelException extends Exception {
    public CancelException(String msg) {
        super(msg);
    }
}
