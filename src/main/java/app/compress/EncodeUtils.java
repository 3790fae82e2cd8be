package app.compress;

import app.debug.MediaUtilsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;

public abstract class EncodeUtils {

    /**
     * Insertion order is kept: high, medium, low.
     */
    public static final LinkedHashMap PRESETS;

    static {
        Pair[] pairs = new Pair[3];
        pairs[0] = new Pair("high", new Preset("high", "Yüksek", null, null, 0.075d, 160));
        pairs[1] = new Pair("medium", new Preset("medium", "Orta", 1080, null, 0.05d, 128));
        pairs[2] = new Pair("low", new Preset("low", "Çok düşük", 720, 30, 0.035d, 96));
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(3));
        MapsKt.putAll(map, pairs);
        PRESETS = map;
    }

    /** Scales the size so that its short side is at most the preset's limit, keeping even dimensions. */
    public static Pair scaledSize(int width, int height, Preset preset) {
        Integer num = preset.maxShort;
        if (num == null) {
            return new Pair(width, height);
        }
        int maxShort = num.intValue();
        int shortSide = Math.min(width, height);
        if (shortSide <= maxShort) {
            return new Pair(width, height);
        }
        double scale = (double) maxShort / shortSide;
        // Integer division by 2 followed by multiplication by 2 lowers any odd value by one, so
        // both dimensions are even.
        return new Pair(MediaUtilsKt.roundToInt(width * scale) / 2 * 2, MediaUtilsKt.roundToInt(height * scale) / 2 * 2);
    }

    public static double cappedFps(double fps, Preset preset) {
        Integer num = preset.fpsCap;
        // A source below the cap keeps its own rate.
        return num != null ? Math.min(fps, num.intValue()) : fps;
    }

    /** Percentage saved, rounded to one decimal place. */
    public static double savedPercent(VideoInfo videoInfo, long newSize) {
        long sizeBytes = videoInfo.sizeBytes;
        // A source size of zero or less gives 0. Example: 100 MB shrunk to 40 MB gives 60.0.
        return sizeBytes > 0 ? MediaUtilsKt.roundToInt((1 - (double) newSize / sizeBytes) * 1000) / 10.0d : 0.0d;
    }

    /**
     * Estimates the target video bitrate from the preset's bits per pixel, the output size and fps;
     * capped at 90% of the source video bitrate and never below 150000.
     */
    public static long targetVideoBitrate(VideoInfo videoInfo, Preset preset, boolean efficientCodec, Pair size) {
        double pixels = (double) ((Number) size.getFirst()).intValue() * ((Number) size.getSecond()).intValue();
        // Frames under 2,000,000 pixels get a higher effective bpp, and larger frames a lower one.
        // Example: 1280x720 gives a factor of about 1.123.
        double bppFactor = Math.pow(2000000.0d / pixels, 0.15d) * preset.bpp * (efficientCodec ? 1.0d : 1.5d);
        // Example: low preset, 1280x720, 30 fps, efficient codec: 30 × 921600 × 0.0393 ≈ 1.09
        // million.
        double bitrate = cappedFps(videoInfo.fps, preset) * pixels * bppFactor;
        long sourceBitrate = videoInfo.videoBitrate;
        // A source bitrate of zero or less means unknown, so no cap is applied.
        if (sourceBitrate > 0) {
            bitrate = Math.min(bitrate, sourceBitrate * 0.9d);
        }
        long result = (long) bitrate;
        return result < 150000 ? 150000L : result;
    }
}
