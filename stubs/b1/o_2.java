// Stand-in for the media library's composition: what an export was asked to produce.
package b1;

/** The composition an export works on, handed back to the listeners. */
public final class o_2 {

    public final j0_2 item;

    public o_2(j0_2 item) {
        this.item = item;
    }
}
