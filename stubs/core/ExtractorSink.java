// Stand-in for the media library's extractor sink: the chunk events an extractor sends on.
package core;

/** Receives the chunk events of an extractor. */
public interface ExtractorSink {

    /** Resets to the given position. */
    void reset(long position, boolean flag);

    /** Reports a new format. */
    void onFormatChanged(Format format);

    /** Reports the current position. */
    void notifyPosition();

    /** Reports a new picture size. */
    void onSizeChanged(int width, int height);

    /** Sets the playback speed. */
    void setSpeed(float speed);
}
