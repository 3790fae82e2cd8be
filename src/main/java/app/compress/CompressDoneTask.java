package app.compress;

import telemetry.TelemetryClient;

import app.debug.MediaUtilsKt;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.json.JSONObject;

public final class CompressDoneTask implements Runnable {

    public final Job job;
    public final TranscodeManager service;
    public final JSONObject result;
    public final long outputBytes;

    public CompressDoneTask(Job job, TranscodeManager manager, JSONObject result, long outputBytes) {
        this.job = job;
        this.service = manager;
        this.result = result;
        this.outputBytes = outputBytes;
    }

    public void run() {
        // The stored result is replaced by what checkFilesExist returns for it.
        job.result = MediaUtilsKt.checkFilesExist(service.app, result);
        job.progress = 1.0;
        job.status = "done";
        job.eta = null;

        // Clamped at zero when the output is larger than the source: source 100, output 120 gives
        // 0.
        long savedBytes = Math.max(0L, job.getInfo().sizeBytes - outputBytes);
        TelemetryClient telemetry = service.app.getTelemetry();
        Map<String, Object> tags = TranscodeManager.buildTags(job);
        Map<String, Object> resultData = MapsKt.mapOf(
                new Pair("output_bytes", outputBytes),
                new Pair("saved_bytes", savedBytes),
                new Pair("saving_pct", EncodeUtils.savedPercent(job.getInfo(), outputBytes)),
                new Pair("seconds", Math.round((System.currentTimeMillis() - job.startedAt) / 100.0) / 10.0),
                new Pair("uploaded", Boolean.FALSE));

        String resKey = "result";
        // The tags are copied so the map from buildTags is not changed. Tags come first, and a
        // "result" tag would be overwritten here.
        AbstractMap<String, Object> abstractMap = new LinkedHashMap<>(tags);
        abstractMap.putAll(MapsKt.mapOf(new Pair(resKey, resultData)));
        telemetry.trackUsage("U_COMPRESS_DONE", abstractMap);

        // Called last, after the status, progress and telemetry are set for this job.
        service.onJobFinished();
    }
}
