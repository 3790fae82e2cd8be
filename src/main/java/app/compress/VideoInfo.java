/*
 * Immutable record of a source video's measured properties, covering file size, timing, picture
 * format, bitrates and audio, with value-based equality, hash and text form. EncodeUtils reads
 * sizeBytes, fps and videoBitrate from it when computing savings and target bitrate.
 */
package app.compress;

import java.util.Objects;

public final class VideoInfo {

    /**
     * savedPercent divides by this: 10,000,000 compressed to 3,000,000 gives (1 - 0.3) * 1000 =
     * 700, then 70.0; zero or negative gives 0.0.
     */
    public final long sizeBytes;

    public final double durationS;

    /**
     * With scaledSize, 1920x1080 stays unchanged under medium's 1080 limit and becomes 1280x720
     * under low's 720, both sides kept even.
     */
    public final int width;

    public final int height;

    /**
     * cappedFps takes the lower of this and the preset's fpsCap; targetVideoBitrate multiplies the
     * result by the pixel count.
     */
    public final double fps;

    /**
     * May be null; equals and hashCode use Objects helpers that accept it.
     */
    public final String vcodec;

    public final int bitDepth;

    public final boolean hdr;

    /**
     * targetVideoBitrate caps its estimate at 90% of this when positive, e.g. 4,000,000 caps at
     * 3,600,000; zero or negative leaves it uncapped, though the 150000 floor still applies.
     */
    public final long videoBitrate;

    public final long totalBitrate;

    public final boolean hasAudio;

    public final long audioBitrate;

    public VideoInfo(long sizeBytes, double durationS, int width, int height, double fps, String vcodec, int bitDepth, boolean hdr, long videoBitrate, long totalBitrate, boolean hasAudio, long audioBitrate) {
        this.sizeBytes = sizeBytes;
        this.durationS = durationS;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.vcodec = vcodec;
        this.bitDepth = bitDepth;
        this.hdr = hdr;
        this.videoBitrate = videoBitrate;
        this.totalBitrate = totalBitrate;
        this.hasAudio = hasAudio;
        this.audioBitrate = audioBitrate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoInfo)) {
            return false;
        }
        VideoInfo videoInfo = (VideoInfo) obj;
        if (this.sizeBytes != videoInfo.sizeBytes) {
            return false;
        }
        // Doubles go through Double.compare so equals agrees with Double.hashCode, including NaN
        // and signed zero.
        if (Double.compare(this.durationS, videoInfo.durationS) != 0) {
            return false;
        }
        if (this.width != videoInfo.width) {
            return false;
        }
        if (this.height != videoInfo.height) {
            return false;
        }
        if (Double.compare(this.fps, videoInfo.fps) != 0) {
            return false;
        }
        if (!Objects.equals(this.vcodec, videoInfo.vcodec)) {
            return false;
        }
        if (this.bitDepth != videoInfo.bitDepth) {
            return false;
        }
        if (this.hdr != videoInfo.hdr) {
            return false;
        }
        if (this.videoBitrate != videoInfo.videoBitrate) {
            return false;
        }
        if (this.totalBitrate != videoInfo.totalBitrate) {
            return false;
        }
        if (this.hasAudio != videoInfo.hasAudio) {
            return false;
        }
        return this.audioBitrate == videoInfo.audioBitrate;
    }

    @Override
    public int hashCode() {
        // Fields fold in the same order as equals, each step adding one field hash and multiplying
        // by 31, so equal records always give the same hash.
        int result = Long.hashCode(this.sizeBytes) * 31;
        int durationHash = Double.hashCode(this.durationS);
        result = (result + durationHash) * 31;
        int widthHash = Integer.hashCode(this.width);
        result = (result + widthHash) * 31;
        int heightHash = Integer.hashCode(this.height);
        result = (result + heightHash) * 31;
        int fpsHash = Double.hashCode(this.fps);
        result = (result + fpsHash) * 31;
        result = (result + Objects.hashCode(this.vcodec)) * 31;
        int bitDepthHash = Integer.hashCode(this.bitDepth);
        result = (result + bitDepthHash) * 31;
        int hdrHash = Boolean.hashCode(this.hdr);
        result = (result + hdrHash) * 31;
        int videoBitrateHash = Long.hashCode(this.videoBitrate);
        result = (result + videoBitrateHash) * 31;
        int totalBitrateHash = Long.hashCode(this.totalBitrate);
        result = (result + totalBitrateHash) * 31;
        int hasAudioHash = Boolean.hashCode(this.hasAudio);
        return ((result + hasAudioHash) * 31) + Long.hashCode(this.audioBitrate);
    }

    @Override
    public String toString() {
        // Every field appears in declaration order, labelled with its name.
        return "Info(sizeBytes=" + this.sizeBytes + ", durationS=" + this.durationS + ", width=" + this.width + ", height=" + this.height + ", fps=" + this.fps + ", vcodec=" + this.vcodec + ", bitDepth=" + this.bitDepth + ", hdr=" + this.hdr + ", videoBitrate=" + this.videoBitrate + ", totalBitrate=" + this.totalBitrate + ", hasAudio=" + this.hasAudio + ", audioBitrate=" + this.audioBitrate + ")";
    }
}
