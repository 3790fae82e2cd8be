// Stand-in for the media library's effects: audio and video effects applied to an item.
package b1;

import java.util.ArrayList;
import java.util.List;

/** The audio and video effects of an edited item. */
public final class q0_2 {

    public final List<Object> audio;
    public final List<Object> video;

    public q0_2(List<?> audio, List<?> video) {
        this.audio = new ArrayList<>(audio);
        this.video = new ArrayList<>(video);
    }
}
