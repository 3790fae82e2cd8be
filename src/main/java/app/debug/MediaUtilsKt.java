/*
 * Static helpers for compressing videos on Android. probeVideoInfo reads a source Uri's metadata
 * into VideoInfo, and parseVideoInfo and videoInfoToJson move that record to and from JSON.
 * buildFileEntry passes it through buildPresetJson and computeEncodeParams, which asks
 * canEncodeSize about MediaCodec encoder limits, to get a rough size estimate for each preset.
 * extractAudio copies an audio track into a cache file and hands it to exportToMediaStore, which
 * publishes it through a pending MediaStore row using copyStream. Bit-level readers and track
 * emitters work on reader and track objects supplied by the caller. Wrapped methods rethrow
 * checked failures unchanged through sneakyThrow, and closeFinally keeps the first error when a
 * close also fails.
 */
package app.debug;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.compress.CancelException;
import app.compress.CompressionPlan;
import app.compress.EncodeUtils;
import app.compress.Preset;
import app.compress.VideoInfo;

import app.progress.ProgressCallback;

import c.n0_2;

import com.nateke.videoshrink.App;
import com.nateke.videoshrink.R;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.math.IntMath;

import telemetry.o0_2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class MediaUtilsKt {
    public static Boolean cachedFlag;

    /**
     * Checks the index window for a sub-range of a sequence of length size. The bounds test runs
     * first, so (-1, 3, 10) gets IndexOutOfBoundsException, while (5, 3, 10) passes it and gets
     * IllegalArgumentException. fromIndex == toIndex is accepted as an empty range.
     */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * Clamps value into [minimum, maximum], and an inverted range throws before the value is
     * looked at. NaN fails both comparisons and is returned unchanged. Example: coerceInRange(300,
     * 1, 240) returns 240.
     */
    public static double coerceInRange(double value, double minimum, double maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        }
        if (value < minimum) {
            return minimum;
        }
        return value > maximum ? maximum : value;
    }

    /**
     * Closes closeable while preserving an exception already in flight. With no cause, a failing
     * close propagates. With a cause, the close failure is attached to cause as suppressed and
     * swallowed, so the caller can rethrow the original. A null closeable is ignored. Callers use
     * it inside catch blocks and then rethrow cause themselves.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException,
            IllegalAccessException, InvocationTargetException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeException) {
                // Throwable.addSuppressed rejects self-suppression, so when the body and close
                // throw the same object it is not attached to itself.
                if (cause != closeException) {
                    Integer version = Build.VERSION.SDK_INT;
                    if (version != null && version.intValue() < 19) {
                        // addSuppressed is looked up reflectively on old runtimes
                        Method addSuppressed = Arrays.stream(Throwable.class.getMethods()).filter(m -> m.getName().equals("addSuppressed")).findFirst().orElse(null);
                        if (addSuppressed != null) {
                            addSuppressed.invoke(cause, closeException);
                        }
                    } else {
                        cause.addSuppressed(closeException);
                    }
                }
            }
        }
    }

    /**
     * For one index, takes f(sampleIndex) as the start time and the list that l returns for it,
     * and an empty list emits nothing. Otherwise the duration is the gap to f(sampleIndex + 1), so
     * the last index has no end and throws IllegalStateException if its list is non-empty. A zero
     * or negative gap is dropped silently. Example: f(3)=2000 and f(4)=2500 give an o0.a_2
     * starting at 2000 lasting 500.
     */
    public static void emitSampleGroup(o0.b_2 track, int sampleIndex, f.h_2 consumer) {
        long timeUs = track.f(sampleIndex);
        ArrayList cues = track.l(timeUs);
        if (!cues.isEmpty()) {
            if (sampleIndex == track.p() - 1) {
                throw new IllegalStateException();
            }
            long durationUs = track.f(sampleIndex + 1) - track.f(sampleIndex);
            if (durationUs > 0) {
                consumer.accept(new o0.a_2(cues, timeUs, durationUs));
            }
        }
    }

    /**
     * Feeds consumer with the groups of track, starting at the value taken from clipRange.a; the
     * sentinel constant means start from index 0. An a() result of -1 is mapped to p(), so the
     * forward loop then emits nothing. When start lies strictly before f(startIndex) and its list
     * is non-empty, a partial group covering start up to f(startIndex) goes out first. If
     * clipRange.b is set, the earlier groups follow, and the other piece of the split group goes
     * last, so the split group is covered exactly once.
     */
    public static void emitTrackSamples(o0.b_2 track, o0.e_2 clipRange, f.h_2 consumer) {
        boolean segmentStartFirstSample;
        int startIndex;
        long start = clipRange.a;
        if (start == -9223372036854775807L) {
            startIndex = 0;
        } else {
            startIndex = track.a(start);
            if (startIndex == -1) {
                startIndex = track.p();
            }
            // If the previous index's f value equals start exactly, step back so the group
            // beginning at start is emitted whole rather than skipped.
            if (startIndex > 0 && track.f(startIndex - 1) == start) {
                startIndex--;
            }
        }
        if (start != -9223372036854775807L && startIndex < track.p()) {
            ArrayList cues = track.l(start);
            long firstTimeUs = track.f(startIndex);
            if (!cues.isEmpty() && start < firstTimeUs) {
                // the group active at the start time is cut at the start
                consumer.accept(new o0.a_2(cues, start, firstTimeUs - start));
                segmentStartFirstSample = true;
            } else {
                segmentStartFirstSample = false;
            }
        } else {
            segmentStartFirstSample = false;
        }
        int sampleIndex = startIndex;
        while (sampleIndex < track.p()) {
            emitSampleGroup(track, sampleIndex, consumer);
            sampleIndex++;
        }
        if (clipRange.b) {
            // then wrap around to the groups before the start
            int index = segmentStartFirstSample ? startIndex - 1 : startIndex;
            for (int i = 0; i < index; i++) {
                emitSampleGroup(track, i, consumer);
            }
            if (segmentStartFirstSample) {
                consumer.accept(new o0.a_2(track.l(start), track.f(index), start - track.f(index)));
            }
        }
    }

    /**
     * Reads an escape-coded number. It reads a field of firstBits; if that field is all ones, it
     * adds a field of secondBits, and if that one is also all ones, it adds a field of thirdBits.
     * Example with (5, 8, 16): a first field of 31 is all ones, and a second field of 10 gives 41;
     * a second field of 255 continues into 16 more bits. Returns -1 whenever b() is below the
     * width about to be read, and any partial sum is discarded.
     */
    public static int readVariableLength(f.y_2 bits, int firstBits, int secondBits, int thirdBits) {
        // Widths above 31 would overflow the shifts below, so they are rejected with
        // IllegalArgumentException.
        Preconditions.checkArgument(Math.max(Math.max(firstBits, secondBits), thirdBits) <= 31);
        int firstMax = (1 << firstBits) - 1;
        int secondMax = (1 << secondBits) - 1;
        // The sum of all three field maxima must fit in an int. The result is discarded; only the
        // ArithmeticException on overflow matters. Example (5, 8, 16): 31 + 255 + 65536 fits.
        IntMath.checkedAdd(IntMath.checkedAdd(firstMax, secondMax), 1 << thirdBits);
        if (bits.b() < firstBits) {
            return -1;
        }
        int value = bits.f(firstBits);
        // a field of all ones is extended by the next field
        if (value != firstMax) {
            return value;
        }
        if (bits.b() < secondBits) {
            return -1;
        }
        int second = bits.f(secondBits);
        value += second;
        if (second != secondMax) {
            return value;
        }
        if (bits.b() < thirdBits) {
            return -1;
        }
        return bits.f(thirdBits) + value;
    }

    /**
     * Calls l(3) and l(8), then takes two e() results before either conditional l() call. l(5)
     * depends only on the first result and l(6) only on the second, so this order must match the
     * stream.
     */
    public static void skipVuiFlags(f.y_2 bits) {
        bits.l(3);
        bits.l(8);
        boolean firstPresent = bits.e();
        boolean secondPresent = bits.e();
        if (firstPresent) {
            bits.l(5);
        }
        if (secondPresent) {
            bits.l(6);
        }
    }

    /**
     * Branches on a 2-bit type. Type 0 calls l(6) and ends. Types 1, 2 and 3 first read an entry
     * count as readVariableLength(5, 8, 16) + 1, so a -1 failure yields zero entries; type 3 reads
     * nothing more. Type 1 consumes seven bits per entry in one l call, so 4 entries give l(28).
     */
    public static void skipFrameSizeSyntax(f.y_2 bits) {
        int type = bits.f(2);
        if (type == 0) {
            bits.l(6);
            return;
        }
        int count = readVariableLength(bits, 5, 8, 16) + 1;
        if (type == 1) {
            bits.l(count * 7);
        } else if (type == 2) {
            // The compact bit picks scale 1 with 7- and 8-bit fields, or scale 5 with 5- and 6-bit
            // fields. The scale multiplies the values read before the tests against 0 and 180.
            boolean compact = bits.e();
            int scale = compact ? 1 : 5;
            int firstBits = compact ? 7 : 5;
            int secondBits = compact ? 8 : 6;
            for (int index = 0; index < count; index++) {
                int value = 0;
                if (bits.e()) {
                    bits.l(7);
                } else {
                    if (bits.f(2) == 3 && bits.f(firstBits) * scale != 0) {
                        bits.k();
                    }
                    value = bits.f(secondBits) * scale;
                    if (value != 0 && value != 180) {
                        bits.k();
                    }
                    bits.k();
                }
                // value stays 0 on the branch where e() was true. The extra e() read, and the
                // index skip it can cause, happen only for an entry whose scaled value is neither
                // 0 nor 180, because && stops early.
                if (value != 0 && value != 180 && bits.e()) {
                    index++;
                }
            }
        }
    }

    /**
     * Renders the full printStackTrace output, including causes and suppressed exceptions, into a
     * String. The flush moves PrintWriter's buffered text into the StringWriter before it is read.
     */
    public static String stackTraceToString(Exception exc) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exc.printStackTrace(printWriter);
        printWriter.flush();
        String string = stringWriter.toString();
        return string;
    }

    /**
     * Reports whether any regular encoder for mimeType accepts the size at frameRate, in either
     * orientation. Encoders are matched by case-insensitive type name. If listing codecs throws,
     * the list is empty and the answer is false. Example: asking for 1080x1920 also succeeds on an
     * encoder that accepts only 1920x1080.
     */
    public static boolean canEncodeSize(String mimeType, int width, int height, double frameRate) {
        Collection collection;
        try {
            MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            ArrayList<MediaCodecInfo> encoders = new ArrayList<>();
            for (MediaCodecInfo mediaCodecInfo : codecInfos) {
                if (mediaCodecInfo.isEncoder()) {
                    String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (type != null && type.equalsIgnoreCase(mimeType)) {
                            encoders.add(mediaCodecInfo);
                            break;
                        }
                    }
                }
            }
            collection = encoders;
        } catch (Exception e) {
            collection = CollectionsKt.emptyList();
        }
        if (!collection.isEmpty()) {
            for (Object encoder : collection) {
                try {
                    MediaCodecInfo.VideoCapabilities capabilities = ((MediaCodecInfo) encoder)
                            .getCapabilitiesForType(mimeType).getVideoCapabilities();
                    if (capabilities == null) {
                        continue;
                    }
                    // Rates below 1 fps, including 0 from unknown metadata, are raised to 1 before
                    // the size-and-rate check, so 0.5 becomes 1.0.
                    double rate = frameRate < 1.0d ? 1.0d : frameRate;
                    // either orientation is accepted
                    if (capabilities.isSizeSupported(width, height)
                            && capabilities.areSizeAndRateSupported(width, height, rate)) {
                        return true;
                    }
                    if (capabilities.isSizeSupported(height, width)
                            && capabilities.areSizeAndRateSupported(height, width, rate)) {
                        return true;
                    }
                } catch (Exception e) {
                    // this encoder cannot answer; try the next one
                }
            }
        }
        return false;
    }

    /**
     * Writes a JPEG at quality 80 to file, 400 pixels wide, from the sync frame closest to a
     * quarter of the duration, creating parent folders first. Any failure, including an unreadable
     * source, is swallowed and leaves no thumbnail. The retriever is released on every path.
     */
    public static void saveThumbnail(App app, Uri uri, double durationSeconds, File file) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(app, uri);
            // frame at a quarter of the duration
            Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime((long) (durationSeconds * 250000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frameAtTime != null) {
                // Height keeps the aspect ratio at width 400, with a floor of 1, so 1920x1080
                // becomes 400x225.
                int height = (int) ((frameAtTime.getHeight() * 400.0f) / frameAtTime.getWidth());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(frameAtTime, 400, height < 1 ? 1 : height, true);
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                } catch (Throwable e) {
                    // closeFinally closes the stream and keeps the compress error, which is then
                    // rethrown and swallowed by the outer handler.
                    closeFinally(fileOutputStream, e);
                    throw e;
                }
                fileOutputStream.close();
            }
        } catch (Exception e) {
            // a missing thumbnail is not an error
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Writes text as UTF-8 to file, replacing its contents. On a write failure the stream is
     * closed through closeFinally and the error is rethrown; on success the stream is closed
     * normally.
     */
    public static void writeText(File file, String text) throws IOException, IllegalAccessException,
            InvocationTargetException {
        Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(text, "text");
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            writeTextChunked(fileOutputStream, text, charset);
        } catch (Throwable e) {
            closeFinally(fileOutputStream, e);
            throw e;
        }
        fileOutputStream.close();
    }

    /**
     * Encodes text to the stream in charset. Text under 16384 chars is converted in one getBytes
     * call. Longer text goes through an encoder in 8192-char chunks, so its whole byte form is
     * never held at once. Malformed or unmappable input is replaced and does not fail. The stream
     * is not closed here.
     */
    public static final void writeTextChunked(FileOutputStream fileOutputStream, String text, Charset charset)
            throws IOException {
        Intrinsics.checkNotNullParameter(text, "text");
        if (text.length() < 16384) {
            byte[] bytes = text.getBytes(charset);
            fileOutputStream.write(bytes);
            return;
        }
        CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer charBuffer = CharBuffer.allocate(8192);
        // Each chunk's bytes must fit at the charset's worst rate, which is 8192 times
        // ceil(maxBytesPerChar); a charset reporting 3.0 gets 24576 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(((int) (((float) 8192) * ((float) Math.ceil(encoder.maxBytesPerChar())))) * 1);
        int carried = 0;
        int start = 0;
        while (start < text.length()) {
            // A carried char occupies slot 0, so the chunk takes one char fewer: 8191 instead of
            // 8192.
            int count = Math.min(8192 - carried, text.length() - start);
            int end = start + count;
            char[] chars = charBuffer.array();
            text.getChars(start, end, chars, carried);
            ((Buffer) charBuffer).limit(carried + count);
            // endOfInput is true only for the chunk that reaches the end of the text, so a
            // dangling half of a surrogate pair is dealt with only there. Any result other than
            // underflow throws IllegalStateException.
            if (encoder.encode(charBuffer, byteBuffer, end == text.length()).isUnderflow()) {
                fileOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
                // an unencoded character is carried over to the next chunk
                if (charBuffer.position() != charBuffer.limit()) {
                    // A char left unconsumed, such as a high surrogate that ends the chunk, moves
                    // to index 0 so it is encoded together with its partner in the next chunk.
                    charBuffer.put(0, charBuffer.get());
                    carried = 1;
                } else {
                    carried = 0;
                }
                ((Buffer) charBuffer).clear();
                ((Buffer) byteBuffer).clear();
                start = end;
            } else {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    /**
     * Builds the status notification on the "compress" channel; it is ongoing and alerts only
     * once. A progress of 0 to 100 shows a determinate bar, and any negative value shows an
     * indeterminate one.
     */
    public static Notification buildProgressNotification(Context context, String text, int progress) {
        Notification.Builder builder = new Notification.Builder(context, "compress").setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(context.getString(R.string.notif_title)).setContentText(text).setOnlyAlertOnce(true)
                .setOngoing(true);
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, true);
        }
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Reads the metadata of the video at uri into a VideoInfo and fills gaps with estimates. It
     * throws IllegalArgumentException unless the source has video, a positive duration and a
     * positive size. Frame rate comes from the frame count, then the capture rate, then 30, and is
     * clamped to 1..240. A MediaExtractor pass then supplies the codec, HDR flag, bit depth and
     * track bitrates. Checked failures escape through sneakyThrow.
     */
    public static VideoInfo probeVideoInfo(App app, Uri uri, long sizeBytes) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(app, uri);
                if (!"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                    throw new IllegalArgumentException("Not a valid video file");
                }
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Long durationMs = durationText != null ? StringsKt.toLongOrNull(durationText) : null;
                // The metadata duration is in milliseconds. A missing or unparsable value gives 0,
                // which is rejected below.
                double duration = (durationMs != null ? durationMs : 0L) / 1000.0;
                String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                Integer widthValue = widthText != null ? StringsKt.toIntOrNull(widthText) : null;
                int width = widthValue != null ? widthValue : 0;
                String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                Integer heightValue = heightText != null ? StringsKt.toIntOrNull(heightText) : null;
                int height = heightValue != null ? heightValue : 0;
                String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                Integer rotationValue = rotationText != null ? StringsKt.toIntOrNull(rotationText) : null;
                int rotation = rotationValue != null ? rotationValue : 0;
                // A rotation of 90 or 270 swaps the sides to the displayed orientation, so a
                // 1920x1080 stream rotated 90 reports 1080x1920.
                if (rotation == 90 || rotation == 270) {
                    int swapped = width;
                    width = height;
                    height = swapped;
                }
                // This runs after the swap, so a source reporting 0 for either side, or no
                // duration, is rejected as not a video.
                if (duration <= 0.0 || width <= 0 || height <= 0) {
                    throw new IllegalArgumentException("Not a valid video file");
                }
                String frameCountText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                Long frameCountValue = frameCountText != null ? StringsKt.toLongOrNull(frameCountText) : null;
                long frameCount = frameCountValue != null ? frameCountValue : 0L;
                double fps;
                if (frameCount > 0L) {
                    // Example: 1800 frames over 60.0 s gives 30 fps.
                    fps = frameCount / duration;
                } else {
                    String rateText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                    Double rate = null;
                    if (rateText != null) {
                        try {
                            if (StringsKt.toDoubleOrNull(rateText) != null) {
                                rate = Double.parseDouble(rateText);
                            }
                        } catch (NumberFormatException e) {
                            rate = null;
                        }
                    }
                    fps = rate != null ? rate : 30.0;
                }
                // Example: 12000 frames over 10 s gives 1200, which is clamped to 240.
                fps = coerceInRange(fps, 1.0, 240.0);
                String bitrateText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                Long bitrateValue = bitrateText != null ? StringsKt.toLongOrNull(bitrateText) : null;
                long totalBitrate;
                if (bitrateValue != null) {
                    totalBitrate = bitrateValue;
                } else if (sizeBytes > 0L) {
                    // Without a container bitrate, the average comes from the file size: 15000000
                    // bytes over 60 s gives 8 * 15000000 / 60 = 2000000 bits per second. A zero
                    // size leaves it at 0.
                    totalBitrate = (long) (8 * sizeBytes / duration);
                } else {
                    totalBitrate = 0L;
                }
                // The retriever's audio flag is only a starting point; any audio track found below
                // also sets hasAudio.
                boolean hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
                MediaExtractor extractor = new MediaExtractor();
                String codec = "?";
                int bitDepth = 8;
                long videoBitrate = 0L;
                long audioBitrate = 0L;
                boolean hdr = false;
                try {
                    extractor.setDataSource(app, uri, null);
                    int trackCount = extractor.getTrackCount();
                    for (int track = 0; track < trackCount; track++) {
                        MediaFormat trackFormat = extractor.getTrackFormat(track);
                        String mime = trackFormat.getString("mime");
                        if (mime == null) {
                            continue;
                        }
                        if (mime.startsWith("audio/")) {
                            // The first audio track that declares a bitrate sets audioBitrate;
                            // later ones are ignored.
                            if (audioBitrate == 0L && trackFormat.containsKey("bitrate")) {
                                audioBitrate = trackFormat.getInteger("bitrate");
                            }
                            hasAudio = true;
                        }
                        // only the first video track is described
                        if (mime.startsWith("video/") && codec.equals("?")) {
                            if (mime.equals("video/hevc")) {
                                codec = "hevc";
                            } else if (mime.equals("video/avc")) {
                                codec = "h264";
                            } else {
                                // Other types keep the part after the slash, so "video/av01" gives
                                // "av01".
                                int slash = mime.indexOf('/', 0);
                                codec = slash != -1 ? mime.substring(slash + 1, mime.length()) : mime;
                            }
                            int transfer = trackFormat.containsKey("color-transfer")
                                    ? trackFormat.getInteger("color-transfer") : 0;
                            // HDR means a PQ (ST 2084) or HLG transfer. A track without the key
                            // counts as transfer 0 and is not HDR.
                            hdr = transfer == MediaFormat.COLOR_TRANSFER_ST2084 || transfer == MediaFormat.COLOR_TRANSFER_HLG;
                            int profile = trackFormat.containsKey("profile") ? trackFormat.getInteger("profile") : 0;
                            // Depth is 10 for any HDR track, or for HEVC with one of the three
                            // Main10 profiles, and 8 otherwise; an HDR H.264 track also reports
                            // 10.
                            bitDepth = !hdr && (!codec.equals("hevc") || profile != MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10
                                    && profile != MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10
                                    && profile != MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus) ? 8 : 10;
                            if (trackFormat.containsKey("bitrate")) {
                                videoBitrate = trackFormat.getInteger("bitrate");
                            }
                        }
                    }
                } catch (Throwable e) {
                    // release runs here before the rethrow and after the loop on success, so the
                    // extractor is freed on both paths.
                    extractor.release();
                    throw e;
                }
                extractor.release();
                // A missing size is estimated from the bitrate: 2000000 bps for 60 s gives
                // 15000000 bytes.
                long size = sizeBytes > 0L ? sizeBytes : (long) (totalBitrate * duration / 8);
                // Without a track bitrate, video is taken as 95% of the total, so 2000000 gives
                // 1900000.
                long estimatedVideoBitrate = videoBitrate > 0L ? videoBitrate : (long) (totalBitrate * 0.95);
                // When the audio bitrate is unknown, it becomes total minus video, clamped to
                // 32000..320000; leftovers of 10000, 200000 and 500000 give 32000, 200000 and
                // 320000. Without a positive leftover it defaults to 128000.
                if (audioBitrate <= 0L) {
                    if (videoBitrate > 0L && totalBitrate > videoBitrate) {
                        long remainder = totalBitrate - videoBitrate;
                        audioBitrate = 32000L;
                        if (remainder >= 32000L) {
                            audioBitrate = 320000L;
                            if (remainder <= 320000L) {
                                audioBitrate = remainder;
                            }
                        }
                    } else {
                        audioBitrate = 128000L;
                    }
                }
                return new VideoInfo(size, duration, width, height, fps, codec, bitDepth, hdr, estimatedVideoBitrate,
                        totalBitrate, hasAudio, audioBitrate);
            } finally {
                retriever.release();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rebuilds a VideoInfo from the keys that videoInfoToJson writes, and a missing required key
     * throws JSONException. Audio presence is taken from a non-empty audio_codec, and an absent
     * audio_bitrate defaults to 128000.
     */
    public static VideoInfo parseVideoInfo(JSONObject json) throws JSONException {
        long sizeBytes = json.getLong("size_bytes");
        double duration = json.getDouble("duration");
        int width = json.getInt("width");
        int height = json.getInt("height");
        double fps = json.getDouble("fps");
        String codec = json.getString("vcodec");
        int bitDepth = json.getInt("bit_depth");
        boolean hdr = json.getBoolean("hdr");
        long videoBitrate = json.getLong("video_bitrate");
        long totalBitrate = json.getLong("total_bitrate");
        String audioCodec = json.optString("audio_codec");
        boolean hasAudio = audioCodec.length() > 0;
        long audioBitrate = json.optLong("audio_bitrate", 128000L);
        return new VideoInfo(sizeBytes, duration, width, height, fps, codec, bitDepth, hdr, videoBitrate, totalBitrate,
                hasAudio, audioBitrate);
    }

    /**
     * Inverse of parseVideoInfo. audio_codec is written as "aac" or an empty string, so a round
     * trip keeps only whether there is audio, not the codec name.
     */
    public static JSONObject videoInfoToJson(VideoInfo videoInfo) {
        try {
            JSONObject json = new JSONObject().put("size_bytes", videoInfo.sizeBytes).put("duration", videoInfo.durationS).put("width", videoInfo.width).put("height", videoInfo.height).put("fps", videoInfo.fps).put("vcodec", videoInfo.vcodec).put("bit_depth", videoInfo.bitDepth).put("hdr", videoInfo.hdr).put("video_bitrate", videoInfo.videoBitrate).put("total_bitrate", videoInfo.totalBitrate).put("audio_codec", videoInfo.hasAudio ? "aac" : "").put("audio_bitrate", videoInfo.audioBitrate);
            return json;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Copies until read returns -1, using a 1 MiB buffer. Neither stream is flushed or closed
     * here.
     */
    public static final void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1048576];
        for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Collections.singletonList is immutable, so adding or removing items throws
     * UnsupportedOperationException. A null obj gives a one-element list holding null.
     */
    public static List wrapInList(Object obj) {
        List<Object> list = Collections.singletonList(obj);
        return list;
    }

    /**
     * Turns a stored entry into its listing form. It parses entry.info into a VideoInfo and adds
     * one rough estimate for each preset in EncodeUtils.PRESETS, keyed by preset key, always with
     * HEVC allowed. id, name and info are copied, origin is fixed to "device", and added is read
     * with optDouble. JSON errors escape unchecked through sneakyThrow.
     */
    public static JSONObject buildFileEntry(JSONObject entry) {
        try {
            Intrinsics.checkNotNullParameter(entry, "entry");
            JSONObject infoJson = entry.getJSONObject("info");
            VideoInfo videoInfo = parseVideoInfo(infoJson);
            JSONObject rough = new JSONObject();
            for (Object item : EncodeUtils.PRESETS.entrySet()) {
                Map.Entry preset = (Map.Entry) item;
                String key = (String) preset.getKey();
                rough.put(key, buildPresetJson(videoInfo, (Preset) preset.getValue(), key, true));
            }
            JSONObject json = new JSONObject().put("id", entry.getString("id")).put("name", entry.getString("name")).put("origin", "device").put("added", entry.optDouble("added")).put("info", entry.getJSONObject("info")).put("rough", rough);
            return json;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Produces a quick size estimate for one preset. The plan from computeEncodeParams fixes the
     * resolution and codec. The estimate is (target video bitrate + audio bitrate) * duration / 8,
     * capped at the source size; for example, 1500000 + 128000 bps for 60 s gives 12210000 bytes.
     * low_gain marks an estimate above 85% of the source, so for a 15000000-byte source it flags
     * anything above 12750000.
     */
    public static JSONObject buildPresetJson(VideoInfo videoInfo, Preset preset, String key, boolean allowHevc)
            throws JSONException {
        long sizeBytes = videoInfo.sizeBytes;
        Intrinsics.checkNotNullParameter(preset, "preset");
        Intrinsics.checkNotNullParameter(key, "key");
        CompressionPlan plan = computeEncodeParams(videoInfo, preset, allowHevc);
        Number width = plan.width;
        Number height = plan.height;
        int widthValue = width.intValue();
        int heightValue = height.intValue();
        boolean hevc = plan.hevc;
        Pair size = new Pair(widthValue, heightValue);
        // The audio bitrate counts only when the source has audio.
        long audioBitrate = videoInfo.hasAudio ? videoInfo.audioBitrate : 0L;
        long estimate = Math.min((long) ((EncodeUtils.targetVideoBitrate(videoInfo, preset, hevc, size) + audioBitrate)
                * videoInfo.durationS / 8), sizeBytes);
        JSONObject json = new JSONObject().put("preset", key).put("label", preset.label).put("desc", "").put("resolution", widthValue + "x" + heightValue).put("est_bytes", estimate).put("saving_pct", EncodeUtils.savedPercent(videoInfo, estimate)).put("method", "rough").put("low_gain", estimate > sizeBytes * 0.85d);
        return json;
    }

    /**
     * Chooses the codec and size for a preset. fps and dimensions come from EncodeUtils. HEVC is
     * kept only if it is allowed and an encoder accepts the size; otherwise AVC is checked. When
     * HEVC is kept, no AVC check runs. The plan's flags record whether HEVC fell back and whether
     * AVC forced a smaller size.
     */
    public static CompressionPlan computeEncodeParams(VideoInfo videoInfo, Preset preset, boolean allowHevc) {
        Intrinsics.checkNotNullParameter(preset, "preset");
        double fps = EncodeUtils.cappedFps(videoInfo.fps, preset);
        Pair size = EncodeUtils.scaledSize(videoInfo.width, videoInfo.height, preset);
        int width = ((Number) size.getFirst()).intValue();
        int height = ((Number) size.getSecond()).intValue();
        boolean hevc = allowHevc;
        boolean hevcUnsupported;
        if (hevc && !canEncodeSize("video/hevc", width, height, fps)) {
            hevcUnsupported = true;
            hevc = false;
        } else {
            hevcUnsupported = false;
        }
        boolean downscaled;
        if (!hevc && !canEncodeSize("video/avc", width, height, fps)) {
            // shrink by a quarter, keeping even sizes, until the encoder accepts it
            int scaledWidth = width;
            int scaledHeight = height;
            // Each step multiplies both sides by 0.75 and rounds down to even, so 1920x1080 goes
            // to 1440x810 and then 1080x606. The loop stops at the first accepted size, or once
            // the shorter side is 240 or less even if that size is still rejected.
            while (!canEncodeSize("video/avc", scaledWidth, scaledHeight, fps) && Math.min(scaledWidth, scaledHeight) > 240) {
                int nextWidth = (((int) (scaledWidth * 0.75d)) / 2) * 2;
                int nextHeight = (((int) (scaledHeight * 0.75d)) / 2) * 2;
                scaledWidth = nextWidth;
                scaledHeight = nextHeight;
            }
            // downscaled is true only if at least one step ran. If no step could run, the original
            // dimensions stay.
            if (!new Pair(scaledWidth, scaledHeight).equals(new Pair(width, height))) {
                width = scaledWidth;
                height = scaledHeight;
                downscaled = true;
            } else {
                downscaled = false;
            }
        } else {
            downscaled = false;
        }
        return new CompressionPlan(hevc, width, height, hevcUnsupported, downscaled);
    }

    /**
     * Returns 2 if an AVC decoder covers 1280x720 at 60 fps, 1 if it reports performance points
     * without covering it, and 0 if nothing is known.
     */
    public static int probeAvcPerformance(boolean requiresSecureDecoder) {
        try {
            c.s_2 formatBuilder = new c.s_2();
            formatBuilder.o = n0_2.h("video/avc");
            c.t_2 format = new c.t_2(formatBuilder);
            // Decoders are listed only when p of the built object is non-null; otherwise the
            // result is 0.
            if (format.p != null) {
                ImmutableList decoders = n.h_2.f(n.c_2.c, format, requiresSecureDecoder);
                for (int i = 0; i < decoders.size(); i++) {
                    n.b_2 decoder = (n.b_2) decoders.get(i);
                    if (decoder.d_3 != null) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = decoder.d_3.getVideoCapabilities();
                        if (videoCapabilities != null) {
                            List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints();
                            // The first decoder that lists any performance points decides the
                            // result: 2 if one of them covers 1280x720 at 60, else 1. Later
                            // decoders are not examined.
                            if (supportedPerformancePoints != null && !supportedPerformancePoints.isEmpty()) {
                                MediaCodecInfo.VideoCapabilities.PerformancePoint performancePoint = new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
                                for (int point = 0; point < supportedPerformancePoints.size(); point++) {
                                    if (supportedPerformancePoints.get(point).covers(performancePoint)) {
                                        return 2;
                                    }
                                }
                                return 1;
                            }
                        }
                    }
                }
            }
        } catch (n.f_2 e) {
            // no decoder information available
        }
        return 0;
    }

    /**
     * Returns true as soon as any regular encoder lists video/hevc, compared case-insensitively.
     * It checks only presence, not the size or rate limits that canEncodeSize checks.
     */
    public static boolean hasHevcEncoder() {
        try {
            MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo mediaCodecInfo : codecInfos) {
                if (mediaCodecInfo.isEncoder()) {
                    String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (type != null && type.equalsIgnoreCase("video/hevc")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // treated as no encoder
        }
        return false;
    }

    /**
     * Returns a Pair of display name and size in bytes for uri. The name comes from the display
     * name column, else the last path segment, else "video.mp4". The size comes from the size
     * column or, when that is missing or not positive, from the file descriptor length. The cursor
     * is closed on both the success and failure paths.
     */
    public static Pair queryFileInfo(App app, Uri uri) {
        try {
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment == null) {
                lastPathSegment = "video.mp4";
            }
            Cursor cursor = app.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null);
            long size = 0L;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameColumn = cursor.getColumnIndex("_display_name");
                        String name = nameColumn < 0 ? null : cursor.getString(nameColumn);
                        if (name != null) {
                            lastPathSegment = name;
                        }
                        int sizeColumn = cursor.getColumnIndex("_size");
                        if (sizeColumn >= 0 && !cursor.isNull(sizeColumn)) {
                            size = cursor.getLong(sizeColumn);
                        }
                    }
                } catch (Throwable e) {
                    closeFinally(cursor, e);
                    throw e;
                }
                cursor.close();
            }
            if (size <= 0) {
                // fall back to the length of the file descriptor
                long length = 0L;
                try {
                    AssetFileDescriptor descriptor = app.getContentResolver().openAssetFileDescriptor(uri, "r");
                    if (descriptor != null) {
                        long descriptorLength;
                        try {
                            descriptorLength = descriptor.getLength();
                        } catch (Throwable e) {
                            closeFinally(descriptor, e);
                            throw e;
                        }
                        descriptor.close();
                        length = descriptorLength;
                    }
                } catch (Exception e) {
                    // size stays unknown
                }
                // getLength returns AssetFileDescriptor.UNKNOWN_LENGTH (-1) when the length is
                // unknown, and a failed open leaves 0, so the size can end up as 0 or -1.
                size = length;
            }
            return new Pair(lastPathSegment, size);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns a deep copy of entry, made by reparsing its text so the input is left untouched,
     * with every element of files given an empty url and an exists flag. exists is true only if a
     * query of the entry's uri yields at least one row. A null cursor, a missing uri key or any
     * query failure leaves it false. A missing files array escapes unchecked.
     */
    public static JSONObject checkFilesExist(Context context, JSONObject entry) {
        try {
            Intrinsics.checkNotNullParameter(entry, "entry");
            JSONObject copy = new JSONObject(entry.toString());
            JSONArray files = copy.getJSONArray("files");
            boolean exists = false;
            try {
                Cursor cursor = context.getContentResolver().query(Uri.parse(entry.getString("uri")), new String[]{"_id"}, null, null, null);
                if (cursor != null) {
                    boolean found;
                    try {
                        found = cursor.moveToFirst();
                    } catch (Throwable e) {
                        closeFinally(cursor, e);
                        throw e;
                    }
                    cursor.close();
                    exists = found;
                }
            } catch (Exception e) {
                // an unreadable source counts as missing
            }
            int length = files.length();
            for (int i = 0; i < length; i++) {
                files.getJSONObject(i).put("url", "").put("exists", exists);
            }
            return copy;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Copies the first audio track of uri, without re-encoding, into an MPEG-4 file in the cache.
     * It then publishes that file through exportToMediaStore and returns its Triple. A source
     * without an audio track throws CancelException. The temporary file is deleted before use, and
     * deleted again in finally after the export has copied it.
     */
    public static Triple extractAudio(App app, Uri uri, String baseName, ProgressCallback progressCallback)
            throws CancelException, IOException, IllegalAccessException, InvocationTargetException {
        MediaExtractor extractor = new MediaExtractor();
        // The file goes in an out folder under the cache dir, and System.nanoTime makes a name
        // clash between calls unlikely.
        File file = new File(app.getCacheDir(), "out/a_" + System.nanoTime() + ".m4a");
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        file.delete();
        MediaFormat format = null;
        try {
            extractor.setDataSource(app, uri, null);
            int trackCount = extractor.getTrackCount();
            int audioTrack = -1;
            for (int track = 0; track < trackCount; track++) {
                MediaFormat trackFormat = extractor.getTrackFormat(track);
                String mime = trackFormat.getString("mime");
                if (mime == null) {
                    mime = "";
                }
                if (mime.startsWith("audio/")) {
                    format = trackFormat;
                    audioTrack = track;
                    break;
                }
            }
            if (audioTrack < 0 || format == null) {
                throw new CancelException("no audio track");
            }
            extractor.selectTrack(audioTrack);
            // The track's durationUs, if present, drives progress reports; without it no progress
            // is reported.
            long durationUs = format.containsKey("durationUs") ? format.getLong("durationUs") : 0L;
            MediaMuxer muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            try {
                int muxerTrack = muxer.addTrack(format);
                muxer.start();
                ByteBuffer buffer = ByteBuffer.allocate(1048576);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int samples = 0;
                while (true) {
                    ((Buffer) buffer).clear();
                    // A negative size marks the end of the samples.
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        break;
                    }
                    // Offset 0 is used because readSampleData filled the buffer from its start,
                    // and the sample's own time and flags go to the muxer.
                    info.set(0, sampleSize, extractor.getSampleTime(), extractor.getSampleFlags());
                    muxer.writeSampleData(muxerTrack, buffer, info);
                    extractor.advance();
                    if (durationUs > 0L) {
                        samples++;
                        // report progress every 64 samples
                        if ((samples & 0x3f) == 0) {
                            progressCallback.onProgress(coerceInRange((double) info.presentationTimeUs / durationUs, 0.0, 0.99));
                        }
                    }
                }
                // stop runs only after the last sample. The finally then releases the muxer
                // whether or not stop succeeded, ignoring any release error.
                muxer.stop();
            } finally {
                try {
                    muxer.release();
                } catch (Exception e) {
                    // release failures are ignored
                }
            }
            return exportToMediaStore(app, file, baseName + ".m4a");
        } finally {
            extractor.release();
            file.delete();
        }
    }

    /**
     * Publishes file as an audio item under a fixed path in Music through MediaStore. The row is
     * inserted with is_pending 1, filled by copying the file, then set to is_pending 0. An
     * exception while opening, copying, closing or clearing the pending flag deletes the row
     * before it is rethrown. Returns the new Uri, the stored display name (or the requested one if
     * it can't be read) and the file length.
     */
    public static Triple exportToMediaStore(App app, File file, String displayName) throws IOException,
            IllegalAccessException, InvocationTargetException {
        try {
            ContentResolver contentResolver = app.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", displayName);
            contentValues.put("mime_type", "audio/mp4");
            contentValues.put("relative_path", "Music/VideoShrink");
            contentValues.put("is_pending", Integer.valueOf(1));
            Uri uriInsert = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uriInsert == null) {
                throw new IllegalStateException("MediaStore insert failed");
            }
            OutputStream outputStream;
            try {
                // requireNonNull turns a null stream into a NullPointerException. The catch
                // handles it like any other open failure and deletes the row.
                outputStream = contentResolver.openOutputStream(uriInsert);
                Objects.requireNonNull(outputStream);
            } catch (Exception e) {
                contentResolver.delete(uriInsert, null, null);
                throw e;
            }
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    copyStream(fileInputStream, outputStream);
                } catch (Throwable e) {
                    closeFinally(fileInputStream, e);
                    throw e;
                }
                fileInputStream.close();
            } catch (Throwable e) {
                try {
                    // closeFinally closes the output stream while keeping the copy error. The
                    // error is rethrown into the catch below, which deletes the row.
                    closeFinally(outputStream, e);
                    throw e;
                } catch (Exception failure) {
                    contentResolver.delete(uriInsert, null, null);
                    throw failure;
                }
            }
            try {
                outputStream.close();
                contentValues.clear();
                // The values are cleared first, so the update changes only is_pending and leaves
                // the name, type and path as inserted.
                contentValues.put("is_pending", Integer.valueOf(0));
                contentResolver.update(uriInsert, contentValues, null, null);
            } catch (Exception e) {
                contentResolver.delete(uriInsert, null, null);
                throw e;
            }
            // the store may have renamed the file
            String savedName = null;
            try {
                Cursor cursor = contentResolver.query(uriInsert, new String[]{"_display_name"}, null, null, null);
                if (cursor != null) {
                    String name;
                    try {
                        name = cursor.moveToFirst() ? cursor.getString(0) : null;
                    } catch (Throwable e) {
                        closeFinally(cursor, e);
                        throw e;
                    }
                    cursor.close();
                    savedName = name;
                }
            } catch (Exception e) {
                // keep the requested name
            }
            // file.length() is the size of the temporary file, which is the number of bytes just
            // copied into the store.
            return new Triple(uriInsert, savedName != null ? savedName : displayName, file.length());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads a timestamp from the packet at position for stream pid, and returns the sentinel
     * constant whenever it can't. It requires a() of at least 5, then a clear 0x800000 bit in the
     * header value from m(), with bits 8 to 20 equal to pid. It then needs the 0x20 header bit,
     * z() of at least 7, a() of at least 7 and bit 0x10 of z() before it takes 6 bytes.
     */
    public static long parseTimestamp(f.a0_2 packet, int position, int pid) {
        packet.M(position);
        if (packet.a() < 5) {
            return -9223372036854775807L;
        }
        int header = packet.m();
        if ((0x800000 & header) != 0) {
            return -9223372036854775807L;
        }
        // Example: for header 0x401030 the 0x800000 bit is clear, and (0x401030 & 0x1fff00) >> 8 =
        // 0x10, so pid 16 matches; 0x20 is also set.
        if ((0x1fff00 & header) >> 8 != pid) {
            return -9223372036854775807L;
        }
        // the timestamp sits in the adaptation field when its flag is set
        if ((header & 0x20) != 0 && packet.z() >= 7 && packet.a() >= 7 && (packet.z() & 0x10) == 16) {
            byte[] bytes = new byte[6];
            packet.k(bytes, 0, 6);
            // The 33-bit value joins all of bytes 0 to 3 with the top bit of byte 4. Bytes 00 00
            // 00 01 80 give (1 << 1) | (0x80 >> 7) = 3. Byte 5 is read but not used.
            return (bytes[0] & 0xffL) << 25 | (bytes[1] & 0xffL) << 17 | (bytes[2] & 0xffL) << 9
                    | (bytes[3] & 0xffL) << 1 | (bytes[4] & 0xffL) >> 7;
        }
        return -9223372036854775807L;
    }

    /**
     * Reads the reader to its end in 8192-char blocks and returns the text. The reader is not
     * closed.
     */
    public static final String readFully(Reader reader) throws IOException {
        StringWriter stringWriter = new StringWriter();
        char[] chars = new char[8192];
        int read = reader.read(chars);
        while (read >= 0) {
            stringWriter.write(chars, 0, read);
            read = reader.read(chars);
        }
        String string = stringWriter.toString();
        return string;
    }

    /**
     * Reads file as UTF-8 into a list of lines without their terminators. The reader is closed on
     * success and, through closeFinally, on failure. constrainOnce makes the line sequence
     * single-use, matching one pass over the stream.
     */
    public static ArrayList readLines(File file) throws IOException, IllegalAccessException,
            InvocationTargetException {
        Charset charset = Charsets.UTF_8;
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            for (Iterator iterator = SequencesKt.constrainOnce(TextStreamsKt.lineSequence(reader)).iterator(); iterator.hasNext();) {
                lines.add((String) iterator.next());
            }
        } catch (Throwable e) {
            closeFinally(reader, e);
            throw e;
        }
        reader.close();
        return lines;
    }

    /**
     * Combines the map entries named by ids, applying each through a() calls. With no style: null
     * ids gives null, one id returns the map's own object for it (null if absent), several ids
     * fold into a fresh t0.g_2, and an empty array falls through to null. With a style, the named
     * entries are applied to it in place and that same object is returned. Ids absent from map
     * pass null to a().
     */
    public static t0.g_2 mergeFilters(t0.g_2 style, String[] ids, Map map) {
        if (style == null) {
            if (ids == null) {
                return null;
            }
            if (ids.length == 1) {
                return (t0.g_2) map.get(ids[0]);
            }
            if (ids.length > 1) {
                t0.g_2 merged = new t0.g_2();
                for (String id : ids) {
                    merged.a((t0.g_2) map.get(id));
                }
                return merged;
            }
        } else {
            if (ids != null && ids.length == 1) {
                style.a((t0.g_2) map.get(ids[0]));
                return style;
            }
            if (ids != null && ids.length > 1) {
                for (String id : ids) {
                    style.a((t0.g_2) map.get(id));
                }
            }
        }
        return style;
    }

    /**
     * Rounds to the nearest int with halves going toward positive infinity, so 2.5 gives 3 and
     * -2.5 gives -2. Values beyond the int range clamp to its ends rather than wrapping, and NaN
     * throws.
     */
    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    /**
     * Returns the result of o0_2.E(sizeBytes, 8000000, durationUs, HALF_UP) as an int.
     * Integer.MIN_VALUE + 1 serves as a marker: any non-positive input, or a result outside
     * 1..Integer.MAX_VALUE, returns that marker.
     */
    public static int calcTargetBitrate(long sizeBytes, long durationUs) {
        if (sizeBytes <= 0 || durationUs <= 0) {
            return Integer.MIN_VALUE + 1;
        }
        long bitrate = o0_2.E(sizeBytes, 8000000L, durationUs, RoundingMode.HALF_UP);
        if (bitrate <= 0 || bitrate > Integer.MAX_VALUE) {
            return Integer.MIN_VALUE + 1;
        }
        return (int) bitrate;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler demands no throws
        // clause, yet the original Throwable, checked or not, is what propagates. The cast to T is
        // erased and never fails. Callers write throw sneakyThrow(e) so the compiler sees that
        // path end.
        throw (T) thrown;
    }
}
