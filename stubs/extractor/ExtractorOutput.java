// Stand-in for the media library's extractor output: receives tracks and the seek map.
package extractor;

/** Where an extractor puts its tracks and seek map. */
public interface ExtractorOutput {

    TrackOutput track(int id, int type);

    void endTracks();

    void seekMap(SeekMap seekMap);
}
