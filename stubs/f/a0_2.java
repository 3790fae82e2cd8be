// Stand-in for the media library's byte reader over a byte array.
package f;

/** Reads big-endian values from a byte array at a movable position. */
public class a0_2 {
    private final byte[] data;
    private int position;

    public a0_2(byte[] data) {
        this.data = data;
    }

    /** Sets the read position (0..length). */
    public void M(int position) {
        if (position < 0 || position > data.length) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + data.length);
        }
        this.position = position;
    }

    /** Bytes left to read. */
    public int a() {
        // Counts to the array's end because this stub has no limit, unlike the library's byte
        // reader, which counts bytes left only up to its limit.
        return data.length - position;
    }

    /** Reads a big-endian 4-byte int. */
    public int m() {
        checkAvailable(4);
        int value = (data[position] & 0xff) << 24 | (data[position + 1] & 0xff) << 16
                | (data[position + 2] & 0xff) << 8 | (data[position + 3] & 0xff);
        position += 4;
        return value;
    }

    /** Reads one unsigned byte. */
    public int z() {
        checkAvailable(1);
        return data[position++] & 0xff;
    }

    /** Reads {@code length} bytes into {@code buffer} at {@code offset}. */
    public void k(byte[] buffer, int offset, int length) {
        checkAvailable(length);
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    private void checkAvailable(int count) {
        if (count < 0 || count > a()) {
            throw new IndexOutOfBoundsException("needs " + count + " bytes, " + a() + " left");
        }
    }
}
