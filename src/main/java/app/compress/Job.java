package app.compress;

import app.media.MediaTransformer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Job {
    public final String id;

    public final double created;
    /**
     * Volatile fields are written by the worker and read from other threads. startedAt, hevc,
     * hevcRetried and the rest are not volatile.
     */
    public volatile String message;
    public final String kind;

    public long startedAt;

    public final JSONObject meta;

    public volatile String status;

    public volatile double progress;

    public volatile String error;

    public volatile JSONObject result;

    // Sent to the ui as JSONObject.NULL while unset.
    public volatile Double eta;

    public volatile double speed;

    public boolean hevc;

    public boolean hevcRetried;

    public JobGroup group;

    public File outputFile;

    public int targetWidth;

    public int targetHeight;

    public Preset preset;

    public VideoInfo info;

    public JSONObject source;

    public MediaTransformer encoder;

    public int attempts;

    public int retries;

    public Job(String id, String kind, JSONObject meta) {
        this.id = id;
        this.kind = kind;
        this.meta = meta;
        this.status = "queued";
        this.message = "";
        // Seconds with a fraction, for example 1500 ms becomes 1.5.
        this.created = ((double) System.currentTimeMillis()) / 1000.0;
        this.hevc = true;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject()
                .put("id", this.id)
                .put("kind", this.kind)
                .put("status", this.status)
                .put("progress", this.progress)
                .put("message", this.message)
                .put("speed", this.speed);
        Double d = this.eta;
        // Unset eta, result and error are written as JSONObject.NULL, so the keys are always
        // present.
        JSONObject result2 = result.put("eta", d == null ? JSONObject.NULL : d);
        Object obj = this.result;
        JSONObject result3 = result2.put("result", obj == null ? JSONObject.NULL : obj);
        Object err = this.error;
        JSONObject res = result3.put("error", err == null ? JSONObject.NULL : err);
        res = res.put("meta", this.meta);
        res = res.put("created", this.created);
        return res;
    }

    /**
     * Throws when info has not been set. Callers must assign info before reading it.
     */
    public final VideoInfo getInfo() {
        VideoInfo info = this.info;
        if (info != null)
            return info;
        Intrinsics.throwUninitializedPropertyAccessException("info");
        throw null;
    }

    /**
     * Throws when source has not been set.
     */
    public final JSONObject getSource() {
        JSONObject res = this.source;
        if (res != null)
            return res;
        Intrinsics.throwUninitializedPropertyAccessException("source");
        throw null;
    }
}
