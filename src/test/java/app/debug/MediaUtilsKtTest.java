/*
 * Unit tests for several MediaUtilsKt helpers, run under Robolectric. They cover cue grouping over
 * track samples, variable-length reads and field skips on a reader built from binary strings, and
 * timestamp parsing from a packet. They also cover filter merging, the AVC decoder probe against a
 * shadow codec list, and the target bitrate. Each test feeds small hand-built inputs and works out
 * the expected outputs in its assertions.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import f.a0_2;
import f.y_2;
import o0.a_2;
import o0.b_2;
import o0.e_2;
import t0.g_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsKtTest {
    /**
     * Passed as the start to mean there is no start, and returned by parseTimestamp when there is
     * no value.
     */
    private static final long UNSET = -9223372036854775807L;

    // cue groups as "cues@start+duration"
    private static List<String> groups(b_2 track, long startUs, boolean wrap) {
        List<String> out = new ArrayList<>();
        MediaUtilsKt.emitTrackSamples(track, new e_2(startUs, wrap), value -> {
            a_2 group = (a_2) value;
            out.add(group.cues + "@" + group.startUs + "+" + group.durationUs);
        });
        return out;
    }

    // a bit reader over a string of 0s and 1s (spaces ignored), zero-padded to whole bytes
    private static y_2 bits(String binary) {
        String s = binary.replace(" ", "");
        byte[] data = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '1') {
                // Bit i goes into byte i / 8, most significant bit first, so i = 9 sets 0x40 in
                // byte 1.
                data[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return new y_2(data);
    }

    private static int escaped(String binary) {
        // Reads a 5-bit field, where all ones (31) escapes to an added 8-bit field. In that field
        // all ones (255) escapes in turn to an added 16-bit field.
        return MediaUtilsKt.readVariableLength(bits(binary), 5, 8, 16);
    }

    private static int bitsLeft(String binary, Consumer<y_2> skip) {
        y_2 reader = bits(binary);
        skip.accept(reader);
        return reader.b();
    }

    @Test
    public void cueGroups() {
        // samples 1 and 2 share a time: the 0 µs gap emits nothing
        b_2 track = new b_2(new long[] {0, 10, 10, 20, 30},
                List.of(List.of("a"), List.of(), List.of("b"), List.of("c"), List.of()));
        // Each sample's cues last until the next sample's time: [a] from 0 to 10, [b] from 10 to
        // 20 and [c] from 20 to 30, while the last sample at 30 only ends [c].
        assertEquals(List.of("[a]@0+10", "[b]@10+10", "[c]@20+10"), groups(track, UNSET, false));
        // a start inside a cue cuts it; the wrap-around adds its first part at the end
        assertEquals(List.of("[c]@25+5", "[a]@0+10", "[b]@10+10", "[c]@20+5"), groups(track, 25, true));
        // a start on a sample is not cut
        assertEquals(List.of("[c]@20+10", "[a]@0+10", "[b]@10+10"), groups(track, 20, true));
        b_2 openEnded = new b_2(new long[] {0, 10}, List.of(List.of(), List.of("z")));
        // A last sample that still has cues has no end time, so grouping throws.
        assertThrows(IllegalStateException.class, () -> groups(openEnded, UNSET, false));
    }

    @Test
    public void escapedValuesAndSkips() {
        assertEquals(30, escaped("11110"));
        assertEquals(31 + 10, escaped("11111 00001010"));
        assertEquals(31 + 255 + 5, escaped("11111 11111111 0000000000000101"));
        // After the escape, only 3 bits remain for the 8-bit field, so the read returns -1.
        assertEquals(-1, escaped("11111 111"));
        assertThrows(IllegalArgumentException.class, () -> MediaUtilsKt.readVariableLength(bits("0"), 32, 8, 16));

        // both flags come before the fields they guard
        Consumer<y_2> vui = MediaUtilsKt::skipVuiFlags;
        // Of 24 bits, the first case reads 3 + 8 + 2 + 5 = 18 and leaves 6. The second reads 3 + 8
        // + 2 + 6 = 19 and leaves 5, so the two set flags lead to fields of 5 and 6 bits.
        assertEquals(6, bitsLeft("000 00000000 10 00000 111111", vui));
        assertEquals(5, bitsLeft("000 00000000 01 000000 11111", vui));

        Consumer<y_2> frame = MediaUtilsKt::skipFrameSizeSyntax;
        // With both leading bits clear, 2 + 6 = 8 of the 16 bits are read, leaving 8.
        assertEquals(8, bitsLeft("00 000000 11111111", frame));
        // With 01 first, 2 + 5 + 21 = 28 of the 32 bits are read, leaving the final 4.
        assertEquals(4, bitsLeft("01 00010 " + "0".repeat(21) + " 1111", frame));
        // fine angles; the symmetric-pair flag of the first entry skips the second entry
        assertEquals(10, bitsLeft("10 00001 1 0 11 0000101 1 00011110 0 0 1 10000000 11", frame));
        // coarse angles: azimuth 36 * 5 = 180 has no direction or pair flag
        assertEquals(6, bitsLeft("10 00000 0 0 00 100100 0 111111", frame));
    }

    @Test
    public void parseTimestamp() {
        byte[] packet = {9, 9, 0x47, 0x01, 0x00, 0x20, 7, 0x10, (byte) 0xC0, 0, 0, 1, (byte) 0x80, 0};
        // 33 bits: 0xC0 << 25, then 1 << 1, then the top bit of 0x80
        assertEquals((0xC0L << 25) + 3, MediaUtilsKt.parseTimestamp(new a0_2(packet), 2, 0x100));
        // A third argument of 0x101 instead of 0x100 gives UNSET for the same packet, so that
        // argument must match the packet.
        assertEquals(UNSET, MediaUtilsKt.parseTimestamp(new a0_2(packet), 2, 0x101));
        packet[7] = 0; // no PCR flag
        assertEquals(UNSET, MediaUtilsKt.parseTimestamp(new a0_2(packet), 2, 0x100));
    }

    @Test
    public void mergeFilters() {
        g_2 red = new g_2();
        red.color = 0xff0000;
        g_2 big = new g_2();
        big.bold = true;
        big.fontSize = 12f;
        Map<String, g_2> map = Map.of("red", red, "big", big);

        assertNull(MediaUtilsKt.mergeFilters(null, null, map));
        assertNull(MediaUtilsKt.mergeFilters(null, new String[0], map));
        // A single name returns the map's own object, not a copy.
        assertSame(red, MediaUtilsKt.mergeFilters(null, new String[] {"red"}, map));
        g_2 merged = MediaUtilsKt.mergeFilters(null, new String[] {"red", "big"}, map);
        assertEquals(List.of(0xff0000, true, 12f), Arrays.asList(merged.color, merged.bold, merged.fontSize));
        // Merging two names builds a new object, and red itself is left without bold.
        assertNull(red.bold);

        g_2 own = new g_2();
        own.fontSize = 20f;
        assertSame(own, MediaUtilsKt.mergeFilters(own, null, map));
        // With an own filter, the named values are written into it: red adds its color, and the
        // own font size 20 stays because red sets no size.
        assertSame(own, MediaUtilsKt.mergeFilters(own, new String[] {"red"}, map));
        assertEquals(List.of(0xff0000, 20f), Arrays.asList(own.color, own.fontSize));
        assertSame(own, MediaUtilsKt.mergeFilters(own, new String[] {"big", "red"}, map));
        // big then red overwrites the own size 20 with big's 12, so named values win over the own
        // ones.
        assertEquals(List.of(true, 12f), Arrays.asList(own.bold, own.fontSize));
    }

    // an AVC decoder with an optional performance-point entry, e.g. "1920x1080-range" = "60-60"
    private static void addAvcDecoder(String point, String range) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        if (point != null) {
            format.setString("performance-point-" + point, range);
        }
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                .setColorFormats(new int[0]).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc." + point).setIsEncoder(false)
                .setCapabilities(capabilities).build());
    }

    @Test
    public void probeAvcPerformance() {
        assertEquals(0, MediaUtilsKt.probeAvcPerformance(false));
        // the codec list is cached at its first read; reset clears it
        ShadowMediaCodecList.reset();
        // decoders without points (none or an empty list) are passed over; the first with points decides
        addAvcDecoder(null, null);
        addAvcDecoder("none", "");
        addAvcDecoder("640x480-range", "30-30");
        addAvcDecoder("1920x1080-range", "60-60");
        // The first decoder with points here offers 640x480 at 30 and gives 1, and when 1920x1080
        // at 60 comes first, the result is 2.
        assertEquals(1, MediaUtilsKt.probeAvcPerformance(false));
        ShadowMediaCodecList.reset();
        addAvcDecoder("none", "");
        addAvcDecoder("1920x1080-range", "60-60");
        assertEquals(2, MediaUtilsKt.probeAvcPerformance(false));
    }

    @Test
    public void calcTargetBitrate() {
        // 0.5 bit/s rounds half up
        assertEquals(1, MediaUtilsKt.calcTargetBitrate(1, 16_000_000));
        // The result is a × 8,000,000 / b, rounded. So 1 × 8,000,000 / 16,000,000 = 0.5 gave 1
        // above, and here MAX_VALUE × 8 / 8 stays MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, MediaUtilsKt.calcTargetBitrate(Integer.MAX_VALUE, 8_000_000));
        int unset = Integer.MIN_VALUE + 1;
        // One more than Integer.MAX_VALUE no longer fits an int and gives the unset value, as do
        // zero inputs.
        assertEquals(unset, MediaUtilsKt.calcTargetBitrate(Integer.MAX_VALUE + 1L, 8_000_000));
        assertEquals(unset, MediaUtilsKt.calcTargetBitrate(0, 1_000_000));
        assertEquals(unset, MediaUtilsKt.calcTargetBitrate(1000, 0));
    }
}
