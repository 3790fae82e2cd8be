/*
 * Shared helpers for the app tests. When the class is initialized, a static block starts one logs
 * receiver on a free port and points telemetry.url at it, so the events it receives collect in the
 * events queue. Tests fake media by registering metadata, extractor tracks and encoders with
 * Robolectric's media shadows. They then drive the page API through the bridge, run the main
 * looper until the window.__native script carrying the answer appears, and parse it back into JSON
 * with answer.
 */
package com.nateke.videoshrink;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logs.LogsReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The device's part for tests (videos, encoders), the page's bridge calls, and the local logs receiver. */
public final class TestSupport {

    /** Every telemetry event that reached the local logs receiver. */
    public static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Last bridge call id handed out. It is incremented before use, so ids start at 1 and never
     * clash with the 0 that picker answers use.
     */
    private static int nextId;

    static {
        try {
            // Port 0 lets the system pick a free port, and every event the receiver gets is added
            // to events. A failure is rethrown unchecked because a static initializer cannot throw
            // checked exceptions.
            int port = LogsReceiver.start(0, events::add).getAddress().getPort();
            System.setProperty("telemetry.url", "http://127.0.0.1:" + port + "/api/logs");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** A video file the media framework describes: 1920x1080, with or without a sound track. */
    public static Uri video(String name, int bytes, long durationMs, boolean sound) throws Exception {
        // The file is written with the requested size so the URI resolves to real bytes. What the
        // media framework reports for it comes from the registrations keyed by the DataSource
        // below.
        File file = new File(app().getCacheDir(), name);
        byte[] data = new byte[bytes];
        for (int i = 0; i < bytes; i++) data[i] = (byte) (i % 251);
        Files.write(file.toPath(), data);
        Uri uri = Uri.fromFile(file);
        // Metadata and tracks are keyed by this DataSource, so a retriever or extractor opened on
        // the same URI is given them.
        DataSource source = DataSource.toDataSource(app(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        // One video track with 1024 bytes of sample data. The optional audio track gets 8192 bytes
        // and a duration in microseconds, so 8000 ms becomes 8,000,000.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[1024]);
        if (sound) {
            MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
            audio.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
            ShadowMediaExtractor.addTrack(source, audio, new byte[8192]);
        }
        return uri;
    }

    /** Registers an encoder for the MIME type that takes sizes up to 4096x4096 and the given bitrates. */
    public static void encoder(String mime, String bitrates) {
        // Capabilities are described by a MediaFormat of range strings: the size range is fixed,
        // and bitrates is used unchanged as the bitrate range.
        MediaFormat caps = new MediaFormat();
        caps.setString(MediaFormat.KEY_MIME, mime);
        caps.setString("size-range", "16x16-4096x4096");
        caps.setString("bitrate-range", bitrates);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("enc." + mime).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps)
                        .setIsEncoder(true).setColorFormats(new int[] {0x7f420888}).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level(mime)}).build()).build());
    }

    private static MediaCodecInfo.CodecProfileLevel level(String mime) {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        // video/avc gets High profile at level 5.1; any other MIME type gets HEVC Main profile at
        // Main tier level 5.1.
        level.profile = mime.equals("video/avc") ? MediaCodecInfo.CodecProfileLevel.AVCProfileHigh : MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
        level.level = mime.equals("video/avc") ? MediaCodecInfo.CodecProfileLevel.AVCLevel51 : MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51;
        return level;
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Fails with an AssertionError after 15 seconds. Between checks it runs queued main-looper
        // work and sleeps 5 ms so that background threads can post results.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Calls the API through the bridge as the page does; answers {status, body}. */
    public static JSONObject call(MainActivity activity, String method, String url, String body, String lang) throws Exception {
        // A fresh id per call lets the wait match this call's own window.__native(id, prefix,
        // never an earlier answer.
        int id = ++nextId;
        activity.bridge.call(id, method, url, body, lang);
        String prefix = "window.__native(" + id + ",";
        await(() -> String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript()).startsWith(prefix));
        return answer(shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    /**
     * Same as the five-argument call, with the language fixed to "en".
     */
    public static JSONObject call(MainActivity activity, String method, String url, String body) throws Exception {
        return call(activity, method, url, body, "en");
    }

    /** Reads window.__native(id, status, "text") back into {status, body}. */
    public static JSONObject answer(String script) throws Exception {
        // The answer text is a JavaScript string literal, so wrapping it in brackets lets
        // JSONArray unquote it, and the unquoted string is parsed as the body. For example,
        // window.__native(3,200,"{\"ok\":true}") yields status 200 and body {"ok":true}. DOTALL
        // and the greedy group take everything up to the final closing parenthesis, newlines
        // included.
        Matcher m = Pattern.compile("window\\.__native\\((\\d+),(\\d+),(.*)\\)$", Pattern.DOTALL).matcher(script);
        if (!m.find()) throw new AssertionError(script);
        return new JSONObject().put("status", Integer.parseInt(m.group(2)))
                .put("body", new JSONObject(new JSONArray("[" + m.group(3) + "]").getString(0)));
    }

    /** Waits until a job reaches the status, polling it as the page does. */
    public static JSONObject awaitJob(MainActivity activity, String id, String status) throws Exception {
        // After 15 seconds it returns the last job seen instead of failing, so callers must check
        // its status themselves; between polls it sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            JSONObject job = call(activity, "GET", "/api/jobs/" + id, "").getJSONObject("body");
            if (job.getString("status").equals(status) || System.currentTimeMillis() > end) return job;
            Thread.sleep(10);
        }
    }
}
