/*
 * Immutable value type for one compression preset: its key, display label, optional short-side and
 * frame-rate limits, bits per pixel and audioK, with value-based equality, hash and text form.
 * EncodeUtils keeps one per key in PRESETS and reads these fields when scaling, capping fps and
 * estimating bitrate.
 */
package app.compress;

import java.util.Objects;

public final class Preset {

    public final String key;

    public final String label;

    /**
     * Null means no resolution limit; scaledSize then returns the size unchanged, e.g. the high
     * preset.
     */
    public final Integer maxShort;

    /**
     * Null keeps the source frame rate in cappedFps; low caps at 30, so 60 becomes 30.
     */
    public final Integer fpsCap;

    /**
     * Scales targetVideoBitrate's estimate, e.g. 0.05 for medium, multiplied by 1.5 when the codec
     * flag is false.
     */
    public final double bpp;

    public final int audioK;

    public Preset(String key, String label, Integer maxShort, Integer fpsCap, double bpp, int audioK) {
        this.key = key;
        this.label = label;
        this.maxShort = maxShort;
        this.fpsCap = fpsCap;
        this.bpp = bpp;
        this.audioK = audioK;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Preset)) {
            return false;
        }
        Preset preset = (Preset) obj;
        if (!Objects.equals(this.key, preset.key)) {
            return false;
        }
        if (!Objects.equals(this.label, preset.label)) {
            return false;
        }
        if (!Objects.equals(this.maxShort, preset.maxShort)) {
            return false;
        }
        if (!Objects.equals(this.fpsCap, preset.fpsCap)) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and 0.0 as unlike -0.0, matching
        // Double.hashCode so equal presets hash alike.
        if (Double.compare(this.bpp, preset.bpp) != 0) {
            return false;
        }
        return this.audioK == preset.audioK;
    }

    @Override
    public int hashCode() {
        // key and label must be non-null here, whereas equals accepts null for them.
        int result = this.key.hashCode() * 31;
        result = (result + this.label.hashCode()) * 31;
        Integer maxShort = this.maxShort;
        result = (result + (maxShort == null ? 0 : maxShort.hashCode())) * 31;
        Integer fpsCap = this.fpsCap;
        result = (result + (fpsCap != null ? fpsCap.hashCode() : 0)) * 31;
        int bppHash = Double.hashCode(this.bpp);
        return ((result + bppHash) * 31) + Integer.hashCode(this.audioK);
    }

    @Override
    public String toString() {
        return "Preset(key=" + this.key + ", label=" + this.label + ", maxShort=" + this.maxShort + ", fpsCap=" + this.fpsCap + ", bpp=" + this.bpp + ", audioK=" + this.audioK + ")";
    }
}
