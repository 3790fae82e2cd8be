// Stand-in for the media library's transformer. It does not encode (that needs the device's
// codecs): it checks that the device has a video encoder for the requested settings, then copies
// the item's source bytes (a clip's share of them) into the output on a worker thread.
package app.media;

import android.content.Context;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import b1.b0_2;
import b1.d1_2;
import b1.g1_2;
import b1.j0_2;
import b1.l2;
import b1.o_2;
import b1.t2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Runs one export and reports its end to the listeners on the application looper. */
public final class MediaTransformer {

    private static final int CHUNK = 64 * 1024;

    /** The looper of the thread that built this transformer (the main looper if it had none). */
    public final Looper applicationLooper;

    /** The running export's progress; null until {@link #d} starts one. */
    public TransformPipeline pipeline;

    private final Context context;
    private final String videoMime;
    private final b0_2 encoders;
    private final List<l2> listeners;
    private final Handler handler;
    private volatile boolean cancelled;

    public MediaTransformer(Context context, String videoMime, b0_2 encoders, List<l2> listeners) {
        Looper looper = Looper.myLooper();
        this.applicationLooper = looper != null ? looper : Looper.getMainLooper();
        this.context = context;
        this.videoMime = videoMime;
        this.encoders = encoders;
        this.listeners = new ArrayList<>(listeners);
        this.handler = new Handler(applicationLooper);
    }

    /** Starts exporting input to the file at outputPath. */
    public void d(j0_2 input, String outputPath) {
        // Unlike the library's transformer, which takes a new export once the last one has ended,
        // this stub keeps its pipeline set for good, so any second call throws.
        if (pipeline != null) throw new IllegalStateException("An export was already started.");
        TransformPipeline progress = new TransformPipeline();
        pipeline = progress;
        o_2 composition = new o_2(input);
        d1_2 refused = checkEncoder(input);
        if (refused != null) {
            finish(progress, composition, 0, refused);
            return;
        }
        Thread worker = new Thread(() -> copy(progress, composition, input, outputPath), "transformer");
        worker.setDaemon(true);
        worker.start();
    }

    /** Stops the export; no listener is called afterwards. */
    public void cancel() {
        // The library's transformer throws when cancel or start is called off its application
        // thread; this stub checks no thread in either method.
        cancelled = true;
        TransformPipeline progress = pipeline;
        if (progress != null) progress.end();
    }

    /** Returns an error unless some encoder takes the video MIME type, bitrate and scaled size. */
    private d1_2 checkEncoder(j0_2 input) {
        if (videoMime == null) return null;
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, videoMime);
        String wanted = videoMime;
        for (Object effect : input.effects.video) {
            if (effect instanceof j.d1_2) {
                j.d1_2 scale = (j.d1_2) effect;
                format.setInteger(MediaFormat.KEY_WIDTH, scale.width);
                format.setInteger(MediaFormat.KEY_HEIGHT, scale.height);
                wanted += " " + scale.width + "x" + scale.height;
            }
        }
        t2 settings = encoders != null ? encoders.e : null;
        if (settings != null && settings.bitrate > 0) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, settings.bitrate);
            wanted += " at " + settings.bitrate + " bps";
        }
        if (new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format) != null) return null;
        return new d1_2("No encoder takes " + wanted, null, d1_2.ENCODER_CONFIG);
    }

    /** Worker: copies the clip's bytes of the source to the output. */
    private void copy(TransformPipeline progress, o_2 composition, j0_2 input, String outputPath) {
        long written = 0;
        try {
            if (input.item.local == null) throw new d1_2("The item has no source.", null, d1_2.SOURCE);
            Uri uri = input.item.local.uri;
            byte[] source;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new d1_2("Cannot open " + uri, null, d1_2.IO);
                source = in.readAllBytes();
            }
            long[] range = clipRange(input, uri, source.length);
            progress.start(range[1] - range[0]);
            try (OutputStream out = new FileOutputStream(outputPath)) {
                for (long at = range[0]; at < range[1] && !cancelled; ) {
                    int n = (int) Math.min(CHUNK, range[1] - at);
                    out.write(source, (int) at, n);
                    at += n;
                    written += n;
                    progress.advance(n);
                }
            }
            finish(progress, composition, written, null);
        } catch (d1_2 e) {
            finish(progress, composition, written, e);
        } catch (IOException | RuntimeException e) {
            finish(progress, composition, written, new d1_2("Copy failed: " + e.getMessage(), e, d1_2.IO));
        }
    }

    /** The byte range [from, to) of a source of size bytes that the item's clip covers. */
    private long[] clipRange(j0_2 input, Uri uri, long size) throws d1_2 {
        c.b0_2 clip = input.item.clipping;
        boolean toEnd = clip.endUs == Long.MIN_VALUE || clip.endUs == -9223372036854775807L;
        if (clip.startUs <= 0 && toEnd) return new long[] {0, size};
        long durationUs = durationUs(uri);
        long from = share(size, clip.startUs, durationUs);
        long to = toEnd ? size : share(size, clip.endUs, durationUs);
        return new long[] {from, Math.max(from, to)};
    }

    /** The byte offset at timeUs, taking bytes as spread evenly over the duration. */
    private static long share(long size, long timeUs, long durationUs) {
        return (long) Math.max(0, Math.min(size, (double) size * timeUs / durationUs));
    }

    private long durationUs(Uri uri) throws d1_2 {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long value = ms == null ? 0 : Long.parseLong(ms.trim());
            if (value <= 0) throw new d1_2("Unknown duration of " + uri, null, d1_2.SOURCE);
            return value * 1000;
        } catch (RuntimeException e) {
            throw new d1_2("Cannot read the duration of " + uri, e, d1_2.SOURCE);
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing left to free
            }
        }
    }

    /** Reports the end on the application looper, unless the export was cancelled by then. */
    private void finish(TransformPipeline progress, o_2 composition, long written, d1_2 error) {
        handler.post(() -> {
            if (cancelled) return;
            progress.end();
            g1_2 result = new g1_2(written);
            for (l2 listener : listeners) {
                if (error == null) listener.b(composition, result);
                else listener.a(composition, result, error);
            }
        });
    }
}
