// Stand-in for the media library's consumer interface.
package f;

/** Takes one value. */
public interface h_2 {
    void accept(Object value);
}
