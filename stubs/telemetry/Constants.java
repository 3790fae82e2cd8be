// Stand-in for the media library's telemetry constants.
package telemetry;

/** Shared telemetry names. */
public final class Constants {

    /** The library's name. */
    public static final String NAME = "media";

    private Constants() {
    }
}
