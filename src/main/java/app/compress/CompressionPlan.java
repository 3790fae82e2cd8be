package app.compress;

/** Encoding plan: codec choice, output size and fallback flags. */
public final class CompressionPlan {
    public final boolean hevc;
    public final int width;
    public final int height;
    public final boolean hevcFallback;
    public final boolean sizeFallback;

    public CompressionPlan(boolean hevc, int width, int height, boolean hevcFallback, boolean sizeFallback) {
        this.hevc = hevc;
        this.width = width;
        this.height = height;
        this.hevcFallback = hevcFallback;
        this.sizeFallback = sizeFallback;
    }

    /**
     * Equality covers all five fields, so plans with the same codec, size and flags are
     * interchangeable.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof CompressionPlan))
            return false;
        CompressionPlan that = (CompressionPlan) other;
        return this.hevc == that.hevc
                && this.width == that.width
                && this.height == that.height
                && this.hevcFallback == that.hevcFallback
                && this.sizeFallback == that.sizeFallback;
    }

    @Override
    public int hashCode() {
        // The hash combines the same five fields as equals. A new field must be added to both, or
        // equal plans could hash differently.
        int result = Boolean.hashCode(this.hevc);
        result = 31 * result + Integer.hashCode(this.width);
        result = 31 * result + Integer.hashCode(this.height);
        result = 31 * result + Boolean.hashCode(this.hevcFallback);
        return 31 * result + Boolean.hashCode(this.sizeFallback);
    }

    @Override
    public String toString() {
        return "Plan(hevc=" + this.hevc + ", w=" + this.width + ", h=" + this.height
                + ", hevcFallback=" + this.hevcFallback + ", sizeFallback=" + this.sizeFallback + ")";
    }
}
