/*
 * Tests OffsetExtractorWrapper in several roles. As an input it shifts positions by an offset over
 * an underlying ExtractorInput; as an ExtractorOutput it forwards tracks and wraps the seek map.
 * It also relays reset, position, format and size events to a ChunkExtractor, tracks a minimum
 * timestamp, and serves as a rewinder's target. BytesInput is the underlying input: a fixed
 * 20-byte stream whose byte at each index equals that index, so read results show exactly which
 * positions were consumed.
 */
package offset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import chunk.ChunkExtractor;
import core.ExtractorBinder;
import core.Format;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.SeekMap;
import extractor.SeekMapWrapper;
import extractor.TrackOutput;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffsetExtractorWrapperTest {

    /** 20 bytes, each its own index; running out throws unless end of input is allowed. */
    static final class BytesInput implements ExtractorInput {
        /**
         * pos is the read position and peek the peek position. A read or skip moves both to the
         * new place; a peek moves only peek.
         */
        int pos;
        int peek;

        BytesInput(int pos) {
            this.pos = this.peek = pos;
        }

        /** Moves the position, or only the peek position, by up to l bytes into b. */
        int move(byte[] b, int s, int l, boolean peekOnly) {
            int from = peekOnly ? peek : pos;
            // Moves are capped at the bytes left before 20, so a short move returns less than l. A
            // null b skips without copying.
            int n = Math.min(l, 20 - from);
            for (int i = 0; b != null && i < n; i++) b[s + i] = (byte) (from + i);
            peek = from + n;
            if (!peekOnly) pos = peek;
            return n;
        }

        boolean fully(byte[] b, int s, int l, boolean allow, boolean peekOnly) {
            // Fully calls check the whole length first. Past the end they throw, or return false
            // when end of input is allowed, and move nothing in either case.
            if ((peekOnly ? peek : pos) + l > 20) {
                if (!allow) throw new IllegalStateException("end of input");
                return false;
            }
            move(b, s, l, peekOnly);
            return true;
        }

        public int read(byte[] b, int s, int l) { return move(b, s, l, false); }
        public void readFully(byte[] b, int s, int l) { fully(b, s, l, false, false); }
        public boolean readFully(byte[] b, int s, int l, boolean a) { return fully(b, s, l, a, false); }
        public int skip(int l) { return move(null, 0, l, false); }
        public void skipFully(int l) { fully(null, 0, l, false, false); }
        public boolean skipFully(int l, boolean a) { return fully(null, 0, l, a, false); }
        public int peek(byte[] b, int s, int l) { return move(b, s, l, true); }
        public void peekFully(byte[] b, int s, int l) { fully(b, s, l, false, true); }
        public boolean peekFully(byte[] b, int s, int l, boolean a) { return fully(b, s, l, a, true); }
        public void advancePeekPosition(int l) { fully(null, 0, l, false, true); }
        public boolean advancePeekPosition(int l, boolean a) { return fully(null, 0, l, a, true); }
        public void resetPeekPosition() { peek = pos; }
        public long getPeekPosition() { return peek; }
        public long getPosition() { return pos; }
        public long getLength() { return 20; }
    }

    @Test
    public void inputForwardsRelativeToOffset() throws Exception {
        // Underlying position 12 with offset 10 is seen as 2, and the 20-byte length as 10; reads
        // still return the underlying bytes, here 12 and 13.
        OffsetExtractorWrapper input = new OffsetExtractorWrapper(new BytesInput(12), 10);
        assertEquals(2, input.getPosition());
        assertEquals(10, input.getLength());
        byte[] buf = new byte[2];
        assertEquals(2, input.read(buf, 0, 2));
        assertArrayEquals(new byte[] {12, 13}, buf);
        input.skip(1);
        input.skipFully(1);
        // After reading 2 bytes and skipping 1 twice, the underlying position is 16, seen as 6.
        assertEquals(6, input.getPosition());
        assertEquals(1, input.peek(buf, 0, 1));
        input.advancePeekPosition(1);
        // The peek reads byte 16, advancing skips 17, and peekFully puts 18 into slot 1, leaving
        // peek at underlying 19, seen as 9.
        input.peekFully(buf, 1, 1);
        assertArrayEquals(new byte[] {16, 18}, buf);
        assertEquals(9, input.getPeekPosition());
        input.resetPeekPosition();
        assertEquals(6, input.getPeekPosition());
        // An underlying position below the offset (5 against 10) is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> new OffsetExtractorWrapper(new BytesInput(5), 10));
    }

    @Test
    public void fullyCallsPassStartAndEndOfInputFlag() {
        OffsetExtractorWrapper input = new OffsetExtractorWrapper(new BytesInput(3), 0);
        byte[] buf = new byte[4];
        // The start index and the flag reach the underlying input: bytes 3 and 4 land in slots 2
        // and 3.
        assertTrue(input.readFully(buf, 2, 2, false));
        assertArrayEquals(new byte[] {0, 0, 3, 4}, buf);
        // With the flag false, going past the 20-byte end throws, for skips and peek advances
        // alike.
        assertThrows(IllegalStateException.class, () -> input.skipFully(100, false));
        assertThrows(IllegalStateException.class, () -> input.advancePeekPosition(100, false));
    }

    @Test
    public void outputForwardsTracksAndWrapsSeekMap() {
        TrackOutput track = new TrackOutput() {};
        List<Object> got = new ArrayList<>();
        ExtractorOutput out = new ExtractorOutput() {
            public TrackOutput track(int id, int type) { got.add(id + "/" + type); return track; }
            public void endTracks() { got.add("end"); }
            public void seekMap(SeekMap seekMap) { got.add(seekMap); }
        };
        SeekMap map = new SeekMap() {
            public long getDurationUs() { return 5_000L; }
            public boolean isSeekable() { return true; }
        };
        // track and endTracks are forwarded unchanged. The seek map arrives wrapped in a
        // SeekMapWrapper that still reports the original duration.
        OffsetExtractorWrapper wrapper = new OffsetExtractorWrapper(0, out);
        assertSame(track, wrapper.track(3, 2));
        wrapper.endTracks();
        wrapper.seekMap(map);
        assertEquals(List.of("3/2", "end"), got.subList(0, 2));
        SeekMap wrapped = (SeekMap) got.get(2);
        assertTrue(wrapped instanceof SeekMapWrapper);
        assertEquals(5_000L, wrapped.getDurationUs());
    }

    @Test
    public void chunkEventsReachListener() {
        List<Object> got = new ArrayList<>();
        ChunkExtractor chunks = new ChunkExtractor(new ChunkExtractor.Listener() {
            public void onReset() { got.add("reset"); }
            public void onFormatChanged(Format format) { got.add(format); }
            public void onPosition(long position) { got.add(position); }
            public void onSizeChanged(int width, int height) { got.add(width + "x" + height); }
        });
        // Offset 5 around the chunk extractor. Positions are reported as given to reset, not
        // shifted by 5. A reset to 7 clears atStart, and a reset to 0 sets it.
        OffsetExtractorWrapper sink = new OffsetExtractorWrapper(5, chunks);
        Format format = new Format();
        sink.reset(7, false);
        assertFalse(chunks.atStart);
        sink.notifyPosition();
        sink.onFormatChanged(format);
        sink.onSizeChanged(640, 360);
        sink.reset(0, false);
        assertTrue(chunks.atStart);
        sink.notifyPosition();
        assertEquals(List.of("reset", 7L, format, "640x360", "reset", 0L), got);
    }

    @Test
    public void updateMinTimestampKeepsMinimumOverKeys() {
        OffsetExtractorWrapper min = new OffsetExtractorWrapper(0);
        // Each key keeps its highest timestamp, and offset is the smallest of those. Keys 1→10 and
        // 2→20 give 10. Key 1 rising to 25 gives 20, and its lower 5 is ignored, so the result
        // stays 20. Key 2 rising to 30 gives 25.
        min.updateMinTimestamp(1, 10);
        min.updateMinTimestamp(2, 20);
        assertEquals(10, min.offset);
        min.updateMinTimestamp(1, 25);
        assertEquals(20, min.offset);
        min.updateMinTimestamp(1, 5);
        assertEquals(20, min.offset);
        min.updateMinTimestamp(2, 30);
        assertEquals(25, min.offset);
    }

    @Test
    public void createRewinderPreparesBinder() {
        // The DEFAULT binder is shared static state, so it is reset first; the prepared flag then
        // proves that createRewinder set it.
        ExtractorBinder.DEFAULT.prepared = false;
        OffsetExtractorWrapper wrapper = new OffsetExtractorWrapper(2);
        // The rewinder targets the wrapper that created it.
        assertSame(wrapper, wrapper.createRewinder().target);
        assertTrue(ExtractorBinder.DEFAULT.prepared);
    }
}
