// Stand-in for the media library's bit reader over a byte array (most significant bit first).
package f;

/** Reads bits from a byte array, most significant bit first. */
public class y_2 {
    private final byte[] data;
    private int bitPosition;

    public y_2(byte[] data) {
        this.data = data;
    }

    /** Bits left to read. */
    public int b() {
        // Counts to the array's end because this stub has no byte limit, unlike the library's bit
        // reader, which stops at its limit.
        return data.length * 8 - bitPosition;
    }

    /** Reads {@code count} bits (0..32) as an int. */
    public int f(int count) {
        if (count < 0 || count > 32) {
            throw new IllegalArgumentException("bit count: " + count);
        }
        checkAvailable(count);
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
            value = (value << 1) | bit;
            bitPosition++;
        }
        return value;
    }

    /** Skips {@code count} bits. */
    public void l(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("bit count: " + count);
        }
        checkAvailable(count);
        bitPosition += count;
    }

    /** Reads one bit as a flag. */
    public boolean e() {
        return f(1) == 1;
    }

    /** Skips one bit. */
    public void k() {
        l(1);
    }

    private void checkAvailable(int count) {
        if (count > b()) {
            throw new IllegalStateException("needs " + count + " bits, " + b() + " left");
        }
    }
}
