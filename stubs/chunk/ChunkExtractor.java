// Stand-in for the media library's chunk extractor: its start flag and the listener its events go to.
package chunk;

import core.Format;

/** A chunk extractor whose events go to its listener. */
public class ChunkExtractor {

    /** Receives the chunk extractor's events. */
    public interface Listener {

        void onReset();

        void onFormatChanged(Format format);

        void onPosition(long position);

        void onSizeChanged(int width, int height);
    }

    /** Whether the extractor is at the start of its input. */
    public boolean atStart;

    public Listener listener;

    public ChunkExtractor(Listener listener) {
        this.listener = listener;
    }
}
