package app.compress;

import android.net.Uri;

import com.nateke.videoshrink.App;

import telemetry.TelemetryClient;

import app.debug.MediaUtilsKt;

import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudioExtractTask implements Runnable {

    public final Job job;
    public final String name;
    public final TranscodeManager service;
    public final JSONObject info;
    public final String lang;

    public AudioExtractTask(Job job, String name, TranscodeManager manager, JSONObject info, String lang) {
        this.job = job;
        this.name = name;
        this.service = manager;
        this.info = info;
        this.lang = lang;
    }

    @Override
    public void run() {
        String outName;

        job.status = "running";
        job.message = "audio";
        // Both "seconds" values below are measured from this start time.
        job.startedAt = System.currentTimeMillis();

        try {
            String raw = StringsKt.substringBeforeLast(name, ".", name);
            // Characters not allowed in file names become underscores, for example "clip:1?"
            // becomes "clip_1_".
            outName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(raw).replaceAll("_");

            App app = service.app;
            Uri parse = Uri.parse(info.getString("uri"));

            // Returns the output uri, the file name and the byte count as one triple.
            Triple result = MediaUtilsKt.extractAudio(app, parse, outName,
                    progress -> job.progress = progress);
            Uri uri = (Uri) result.getFirst();
            String fileName = (String) result.getSecond();
            long longValue = ((Number) result.getThird()).longValue();

            // When "info" is absent, source bytes and duration are written as 0.
            JSONObject info2 = info.optJSONObject("info");
            JSONObject put = new JSONObject().put("id", job.id).put("sid", info.getString("id"))
                    .put("name", name).put("kind", "audio").put("mime", "audio/mp4")
                    .put("created", System.currentTimeMillis() / 1000.0);

            long optLong = info2 == null ? 0L : info2.optLong("size_bytes");
            JSONObject put2 = put.put("source_bytes", optLong).put("output_bytes", longValue);

            double optDouble = info2 == null ? 0.0 : info2.optDouble("duration");
            JSONObject json = put2.put("duration", optDouble).put("saving_pct", 0)
                    .put("seconds", (System.currentTimeMillis() - job.startedAt) / 1000.0)
                    .put("preset", "audio").put("label", "Audio").put("codec", "aac")
                    .put("engine", "copy").put("res", "").put("fps", 0).put("local", true)
                    .put("origin", "android").put("kept_local", true).put("warning", "")
                    .put("uri", uri.toString());

            // The list holds exactly one file. out_path is relative and always lies under
            // Music/VideoShrink.
            JSONObject out = json.put("files", new JSONArray().put(new JSONObject().put("name", fileName).put("bytes", longValue)))
                    .put("out_path", "Music/VideoShrink/" + fileName).put("out_dir", "Music/VideoShrink");

            // Saved to the store before the job is marked done.
            app.getJobStore().save(out);
            job.result = MediaUtilsKt.checkFilesExist(service.app, out);
            job.progress = 1.0;
            job.status = "done";

            TelemetryClient telemetry = service.app.getTelemetry();
            telemetry.trackUsage("U_AUDIO_DONE", MapsKt.mapOf(
                    new Pair("origin", "android"),
                    new Pair("result", MapsKt.mapOf(
                            new Pair("output_bytes", Long.valueOf(longValue)),
                            new Pair("seconds", Math.round((System.currentTimeMillis() - job.startedAt) / 100.0) / 10.0)))));
            return;

        } catch (CancelException ignored) {
            job.status = "error";
            // Any lang other than "en" gets the Turkish text.
            job.error = lang.equals("en") ? "This video has no sound." : "Bu videoda ses yok.";
            return;
        } catch (Exception ex) {
            // Anything still here is a real failure, not a missing track.
            job.status = "error";
            job.error = lang.equals("en") ? "Could not extract the audio of this video." : "Bu videonun sesi ayrılamadı.";

            TelemetryClient telemetry = service.app.getTelemetry();
            String errorType = ex.getClass().getSimpleName();
            String message = ex.getMessage();
            // A null message becomes empty, so the report never reads "Type: null".
            String m = ((message == null) ? "" : message);
            telemetry.report(
                    "E_AUDIO",
                    errorType + ": " + m,
                    StringsKt.take(MediaUtilsKt.stackTraceToString(ex), 1200),
                    MapsKt.mapOf(
                            new Pair("job_kind", "audio"),
                            new Pair("origin", "android")));
            return;
        }
    }
}
