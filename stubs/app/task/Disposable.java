// Stand-in for the media library's disposable task handle.
package app.task;

/** Pending work that can be given up. */
public interface Disposable {

    /** Gives up the work; it will not run or deliver anything afterwards. */
    void dispose();
}
