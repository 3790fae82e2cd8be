/*
 * Runs media jobs from a FIFO queue one at a time. A job is either a full re-encode of a source
 * video or an estimate that encodes short samples and projects output sizes per preset. startNext
 * moves the head of pendingJobs into currentJob, and each path ends in onJobFinished, which clears
 * currentJob and then either starts the next job or stops the keep-alive service once the queue is
 * empty. runCompress and runEstimate both plan size and codec with computeEncodeParams, build the
 * input with filters from buildFilters, and start a MediaTransformer writing to a cache file;
 * setup failures go to onJobError or failEstimate. exportToMediaStore copies finished outputs to
 * shared storage, while buildTags and buildResultJson shape telemetry tags and result records from
 * job fields.
 */
package app.compress;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.debug.MediaUtilsKt;

import b1.b0_2;
import b1.i0_2;
import b1.j0_2;
import b1.j2;
import b1.q0_2;
import b1.t2;

import c.a0_2;
import c.c0_2;
import c.d0_2;
import c.e0_2;
import c.h0_2;
import c.k0_2;
import c.n0_2;
import c.z_2;

import com.nateke.videoshrink.App;
import com.nateke.videoshrink.KeepAliveService;

import app.media.MediaTransformer;
import app.media.TransformProgress;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import telemetry.o0_2;

import j.d1_2;
import j.l0_2;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Owns the job queue and runs its compress and estimate jobs one at a time. */
public final class TranscodeManager {

    /**
     * The job being encoded, or null when idle; startNext returns early while this is set, which
     * keeps jobs from overlapping.
     */
    public Job currentJob;
    public final App app;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every job by id; listActiveJobs also uses this map as its lock.
     */
    public final LinkedHashMap<String, Job> jobsById = new LinkedHashMap<>();
    /**
     * FIFO of jobs waiting to run; startNext always takes from the front.
     */
    public final ArrayDeque pendingJobs = new ArrayDeque();

    public final TransformProgress progress = new TransformProgress();
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Posted on the main-thread handler 500 ms after each job starts.
     */
    public final CompressNotifier pollTask = new CompressNotifier(0, this);

    public TranscodeManager(App app) {
        this.app = app;
    }

    // ----- public API -----

    public List<Job> listActiveJobs() {
        // Filtering, sorting and copying all happen while holding the jobsById monitor, so the
        // returned list is a snapshot taken under that lock.
        synchronized (jobsById) {
            // compress and audio jobs, sorted, at most the first 50
            List<Job> activeJobs = new ArrayList<>();
            for (Job j : jobsById.values()) if (j.kind.equals("compress") || j.kind.equals("audio")) activeJobs.add(j);
            List<Job> sorted = CollectionsKt.sortedWith(activeJobs, new JobComparator(0));
            // With 120 qualifying jobs, the loop copies the first 50 in sorted order and stops
            // once taken reaches 50; with 50 or fewer, the whole sorted list is returned.
            if (50 < sorted.size()) {
                ArrayList<Job> first = new ArrayList<>(50);
                Iterator<Job> it = sorted.iterator();
                int taken = 0;
                while (it.hasNext()) {
                    first.add(it.next());
                    if (++taken == 50) break;
                }
                return CollectionsKt.toList(first);
            }
            return CollectionsKt.toList(sorted);
        }
    }

    // ----- internals -----

    public void startNext() {
        // A second call while a job runs returns without touching the queue.
        if (currentJob != null) return;
        final Job j = pendingJobs.isEmpty() ? null : (Job) pendingJobs.removeFirst();
        if (j == null) return;
        currentJob = j;
        j.status = "running";
        j.startedAt = System.currentTimeMillis();
        // message becomes the "stage" tag in buildTags, so any failure is tagged with measure or
        // compress.
        j.message = j.kind.equals("estimate") ? "measure" : "compress";
        // Only compress jobs start the foreground service; a failure to start it is swallowed so
        // the encode still proceeds.
        if (j.kind.equals("compress")) {
            try {
                app.startForegroundService(new Intent(app, KeepAliveService.class));
            } catch (Exception e) {}
        }
        // runCompress dispatches estimate jobs to runEstimate itself, so every kind enters here.
        runCompress(j);
        handler.postDelayed(pollTask, 500);
    }

    /**
     * Clears currentJob before calling startNext, since startNext returns at once while a job is
     * still set. Both the success and the failure paths end here.
     */
    public void onJobFinished() {
        currentJob = null;
        if (pendingJobs.isEmpty()) {
            // The service is stopped only when nothing is left to run, so it spans a whole run of
            // queued jobs.
            app.stopService(new Intent(app, KeepAliveService.class));
        } else {
            startNext();
        }
    }

    // ----- compress -----

    public void runCompress(final Job j) {
        try {
            // Every kind other than estimate, including audio, takes the compress path below.
            if (j.kind.equals("estimate")) {
                runEstimate(j);
                return;
            }

            final VideoInfo info = j.getInfo();
            final Preset preset = j.preset;

            // j.hevc is passed as the HEVC preference. After onJobError clears it, the same call
            // yields an H.264 plan.
            CompressionPlan params = MediaUtilsKt.computeEncodeParams(info, preset, j.hevc);
            final int targetHeight = params.height;
            final int targetWidth = params.width;
            final boolean shouldUseHEVC = params.hevc;
            final boolean hevcProbablyUnsupported = params.hevcFallback;
            final boolean sizeNotSupported = params.sizeFallback;

            // Telemetry only: the plan has already substituted another codec or size, and encoding
            // continues with it.
            if (hevcProbablyUnsupported) {
                app.getTelemetry().report(
                    "E_CODEC_FALLBACK",
                    "HEVC encoder does not support " + targetWidth + "x" + targetHeight + "@" + (int) EncodeUtils.cappedFps(info.fps, preset),
                    null,
                    buildTags(j)
                );
            }
            if (sizeNotSupported) {
                app.getTelemetry().report(
                    "E_SIZE_FALLBACK",
                    "H.264 encoder does not support the target size; using " + targetWidth + "x" + targetHeight,
                    null,
                    buildTags(j)
                );
            }

            // hevc is overwritten with the plan's codec choice. onJobError reads it to decide on
            // the retry, and buildTags and buildResultJson read it for the codec field.
            j.hevc = shouldUseHEVC;
            // The recorded target size is preferred later by buildResultJson over recomputing it
            // from the preset.
            j.targetWidth = targetWidth;
            j.targetHeight = targetHeight;

            // Bitrate is computed for the codec and size actually chosen, not the ones first
            // requested.
            final long videoBps = EncodeUtils.targetVideoBitrate(info, preset, shouldUseHEVC, new Pair(targetWidth, targetHeight));

            String sourceUri = j.getSource().getString("uri");
            h0_2 item = h0_2.a(Uri.parse(sourceUri));

            i0_2 inputBuilder = new i0_2(item);
            // The filter list is empty when the source already matches the plan's size and frame
            // rate.
            inputBuilder.f_3 = new q0_2(CollectionsKt.emptyList(), buildFilters(info, preset, params));
            j0_2 input = new j0_2(inputBuilder);

            b0_2 configBuilder = new b0_2(app);
            configBuilder.e = new t2((int) videoBps, -1, -1, -1, -1, -1);
            b0_2 config = new b0_2(configBuilder);

            j2 encoderBuilder = new j2(app);
            // The MIME type follows j.hevc, which now holds the plan's choice, so a fallback plan
            // picks video/avc here too.
            final String videoMime = n0_2.h(j.hevc ? "video/hevc" : "video/avc");
            Preconditions.checkArgument(n0_2.g(videoMime), "Not a video MIME type: %s", videoMime);
            encoderBuilder.c_3 = videoMime;
            final String audioMime = n0_2.h("audio/mp4a-latm");
            Preconditions.checkArgument(n0_2.e(audioMime), "Not an audio MIME type: %s", audioMime);
            encoderBuilder.b = audioMime;
            encoderBuilder.l = config;
            // The callback receives this manager and the job, tying encoder events back to this
            // job.
            encoderBuilder.i.a(new CompositionCallback(this, j));
            MediaTransformer encoder = encoderBuilder.a();

            File outf = new File(app.getCacheDir(), "out/" + j.id + ".mp4");
            File parent = outf.getParentFile();
            if (parent != null) parent.mkdirs();
            // Any file left with the same id is deleted before encoding, including the partial
            // output of a failed HEVC attempt.
            outf.delete();
            j.outputFile = outf;
            j.encoder = encoder;
            // Any exception thrown while building or starting the encoder lands in the catch below
            // and is routed to onJobError.
            encoder.d(input, outf.getAbsolutePath());
        } catch (Exception ex) {
            onJobError(j, ex);
        }
    }

    public void onJobError(Job j, Exception msg) {
        // A cancelled job is left as it is: no error is recorded and this method does not call
        // onJobFinished.
        if (j.status.equals("cancelled")) return;

        // One HEVC retry per job. hevcRetried records that the retry was spent, and hevc is cleared
        // so the replanned encode uses H.264. A second failure, or a failure that was already
        // H.264, falls through to the error path.
        if (j.hevc && !j.hevcRetried) {
            j.hevcRetried = true;
            j.hevc = false;
            if (j.outputFile != null) j.outputFile.delete();
            j.encoder = null;
            app.getTelemetry().report(
                    "E_HEVC_FALLBACK", msg.getMessage() != null ? msg.getMessage() : msg.getClass().getSimpleName(), null, buildTags(j));
            // The retry replans from scratch with hevc false and reuses the same output path,
            // which runCompress clears first; returning here keeps the job from also being marked
            // failed.
            runCompress(j);
            return;
        }

        j.status = "error";
        // Falls back to the exception's class name when it has no message, so the error field is
        // never null.
        j.error = msg.getMessage() != null ? msg.getMessage() : msg.getClass().getSimpleName();
        if (j.outputFile != null) j.outputFile.delete();
        j.encoder = null;
        b1.d1_2 errType = msg instanceof b1.d1_2 ? (b1.d1_2) msg : null;
        String errName;
        if (errType != null) {
            // Exceptions of type b1.d1_2 carry a code in field a, which is looked up in
            // b1.d1_2.b.h; a code with no entry becomes "invalid error code".
            Object codeName = b1.d1_2.b.h.get(errType.a);
            errName = (String) (codeName == null ? "invalid error code" : codeName);
        } else {
            errName = msg.getClass().getSimpleName();
        }
        app.getTelemetry().report(
                "E_TRANSFORMER", errName + ": " + (msg.getMessage() != null ? msg.getMessage() : ""),
                StringsKt.take(MediaUtilsKt.stackTraceToString(msg), 1500), buildTags(j));
        // The queue advances after a failure just as it does after success.
        onJobFinished();
    }

    // ----- estimate (encode short samples, then project) -----

    public void runEstimate(final Job j) {
        final JobGroup g = j.group;
        // Jobs without a group, or no longer running, are skipped, so calls after a cancel or
        // finish do nothing.
        if (g == null) return;
        if (!j.status.equals("running")) return;
        final int total = g.files.size();
        // g.count is the index of the next sample. Each call encodes at most one sample, and once
        // count reaches the number of entries, the else branch aggregates instead.
        if (g.count < total) {
            try {
                // Each entry holds a preset key, the preset, and the sample's slot index within
                // the group's capacity.
                Triple item = (Triple) g.files.get(g.count);
                final String key = (String) item.getFirst();
                final Preset preset = (Preset) item.getSecond();
                final int idx = ((Number) item.getThird()).intValue();
                final VideoInfo info = j.getInfo();

                // The plan uses the group's allowHevc flag, not j.hevc, so sample codec and
                // size match what the estimate describes.
                CompressionPlan params = MediaUtilsKt.computeEncodeParams(info, preset, g.allowHevc);
                // Samples last at most 3 seconds; a shorter video is sampled whole.
                final double segDur = Math.min(3.0, info.durationS);
                final double span = info.durationS;
                final int capacity = g.capacity;
                final double segStart;
                // A single slot starts at 0. Otherwise the sample is centred in its slot and
                // clamped inside the video: for a 60 s video with capacity 4, slot 1 gives 1.5 ×
                // 15 − 1.5 = 21, so the sample spans 21–24 s; slot 0 starts at 6 s; a 2 s video
                // clamps to 0.
                if (capacity == 1) {
                    segStart = 0;
                } else {
                    segStart = MediaUtilsKt.coerceInRange(
                            ((double) idx + 0.5) * span / (double) capacity - segDur / 2, 0, span - segDur);
                }

                z_2 clipBuilder = new z_2();
                double msPerSecond = 1000;
                // Segment bounds in seconds are multiplied by 1000 and passed through o0_2.x; the
                // checks then require a non-negative start, and an end that is non-negative or
                // Long.MIN_VALUE.
                long startUs = o0_2.x((long) (segStart * msPerSecond));
                Preconditions.checkArgument(startUs >= 0L);
                clipBuilder.a = startUs;
                long endUs = o0_2.x((long) ((segStart + segDur) * msPerSecond));
                Preconditions.checkArgument(endUs == Long.MIN_VALUE || endUs >= 0L);
                clipBuilder.b = endUs;
                a0_2 trimSpec = new a0_2(clipBuilder);
                List streamKeys = Collections.EMPTY_LIST;
                ImmutableList emptyTracks = ImmutableList.of();
                c0_2 trackBuilder = new c0_2();
                c.f0_2 clipOptions = c.f0_2.a;
                Uri uri = Uri.parse(j.getSource().getString("uri"));
                z_2 trimCopy = trimSpec.a();
                e0_2 source = uri != null
                        ? new e0_2(uri, null, null, streamKeys, emptyTracks, -9223372036854775807L)
                        : null;
                h0_2 item2 = new h0_2(
                        "",
                        new c.b0_2(trimCopy),
                        source,
                        new d0_2(trackBuilder),
                        k0_2.C,
                        clipOptions
                );

                i0_2 inputBuilder = new i0_2(item2);
                inputBuilder.b = true;
                inputBuilder.f_3 = new q0_2(CollectionsKt.emptyList(), buildFilters(info, preset, params));
                j0_2 input2 = new j0_2(inputBuilder);

                // The m_ prefix keeps sample output apart from the compress output name for the
                // same job id.
                File outf2 = new File(app.getCacheDir(), "out/m_" + j.id + ".mp4");
                File parent = outf2.getParentFile();
                if (parent != null) parent.mkdirs();
                outf2.delete();
                j.outputFile = outf2;

                j2 builder = new j2(app);
                // The codec comes from params.hevc rather than j.hevc, so it matches the plan the
                // estimate describes.
                final String presetVideoMime = n0_2.h(params.hevc ? "video/hevc" : "video/avc");
                Preconditions.checkArgument(n0_2.g(presetVideoMime), "Not a video MIME type: %s", presetVideoMime);
                builder.c_3 = presetVideoMime;
                final long videoBps = EncodeUtils.targetVideoBitrate(info, preset, params.hevc, new Pair(params.width, params.height));
                b0_2 configBuilder = new b0_2(app);
                configBuilder.e = new t2((int) videoBps, -1, -1, -1, -1, -1);
                builder.l = new b0_2(configBuilder);
                // The listener is given the job, the group, the preset key, the sample file and
                // the sample duration.
                builder.i.a(new ProgressListener(j, g, key, outf2, segDur, this));
                MediaTransformer encoder = builder.a();
                j.encoder = encoder;
                encoder.d(input2, outf2.getAbsolutePath());
            } catch (Exception ex) {
                // Any single failing sample abandons measuring and falls back to computed
                // estimates for the whole group.
                failEstimate(j, ex);
            }
        } else {
            // Aggregate measured bytes per preset, project to real duration
            JobGroup gg = j.group;
            if (gg != null) {
                try {
                    JSONObject ests = new JSONObject();
                    // Collect unique keys
                    List<String> uniqueKeysList = new ArrayList<>(gg.files.size());
                    for (Object entry : gg.files) uniqueKeysList.add((String) ((Triple) entry).getFirst());
                    // LinkedHashSet keeps keys in first-appearance order and drops duplicates, so
                    // each preset gets one estimate even when it has several samples.
                    for (String key : new LinkedHashSet<>(uniqueKeysList)) {
                        // Find first matching entry for this key
                        Triple match = null;
                        for (Object entry : gg.files) {
                            if (Objects.equals(((Triple) entry).getFirst(), key)) {
                                match = (Triple) entry;
                                break;
                            }
                        }
                        if (match == null) {
                            throw new NoSuchElementException("Collection contains no element matching the predicate.");
                        }
                        Preset p = (Preset) match.getSecond();
                        // Missing totals default to 0 bytes and weight 1, which leaves an estimate
                        // covering audio alone.
                        Long seenBytes = (Long) gg.bytesByKey.get(key);
                        long seen = seenBytes != null ? seenBytes : 0;
                        Double weight = (Double) gg.weightByKey.get(key);
                        double w = weight != null ? weight : 1;
                        // Bits per unit of weight: 750,000 bytes over weight 3.0 gives 2,000,000.
                        // Adding 128,000 audio and taking a 60 s duration gives 2,128,000 × 60 / 8
                        // = 15,960,000 bytes, which is then capped at the source size.
                        double avgBps = seen * 8.0 / w;
                        VideoInfo info = j.getInfo();
                        CompressionPlan params = MediaUtilsKt.computeEncodeParams(j.getInfo(), p, gg.allowHevc);
                        long estBytes = Math.min(
                                (long) (((long) avgBps + (info.hasAudio ? info.audioBitrate : 0)) * info.durationS / 8),
                                info.sizeBytes
                        );
                        ests.put(key, new JSONObject()
                                .put("preset", key)
                                .put("label", p.label)
                                .put("desc", "")
                                .put("resolution", params.width + "x" + params.height)
                                .put("est_bytes", estBytes)
                                .put("saving_pct", EncodeUtils.savedPercent(info, estBytes))
                                .put("method", "measured")
                                .put("low_gain", estBytes > info.sizeBytes * 0.85)
                        );
                    }
                    j.result = new JSONObject().put("estimates", ests);
                    // Marks the job complete and removes the sample file before advancing the
                    // queue.
                    j.progress = 1;
                    j.status = "done";
                    if (j.outputFile != null) j.outputFile.delete();
                    j.encoder = null;
                    onJobFinished();
                } catch (JSONException e) {
                    // JSONException is checked, so it is rethrown unchecked through sneakyThrow.
                    throw sneakyThrow(e);
                }
            }
        }
    }

    public void failEstimate(Job j, Exception msg) {
        try {
            // Ignores jobs no longer running, so a failure reported after a cancel or completion
            // changes nothing.
            if (!j.status.equals("running")) return;
            JobGroup g = Objects.requireNonNull(j.group);
            // Fall back to computed estimates for every preset in the group
            JSONObject ests = new JSONObject();
            for (Object entry : g.files) {
                Triple file = (Triple) entry;
                String key = (String) file.getFirst();
                Preset preset = (Preset) file.getSecond();
                // The first entry per key wins; later samples of the same preset are skipped.
                if (!ests.has(key)) {
                    ests.put(key, MediaUtilsKt.buildPresetJson(j.getInfo(), preset, key, g.allowHevc));
                }
            }
            j.result = new JSONObject().put("estimates", ests);
            j.progress = 1;
            // The job ends as done, not error, because the computed estimates still give a usable
            // result.
            j.status = "done";
            if (j.outputFile != null) j.outputFile.delete();
            j.encoder = null;
            b1.d1_2 errType = msg instanceof b1.d1_2 ? (b1.d1_2) msg : null;
            String errName;
            if (errType != null) {
                Object codeName = b1.d1_2.b.h.get(errType.a);
                errName = (String) (codeName == null ? "invalid error code" : codeName);
            } else {
                errName = msg.getClass().getSimpleName();
            }
            Map tags = new LinkedHashMap(buildTags(j));
            // buildTags always says compress; putting job_kind into the copied map replaces that
            // value with estimate.
            tags.putAll(MapsKt.mapOf(new Pair("job_kind", "estimate")));
            app.getTelemetry().report(
                    "E_MEASURE",
                    errName + ": " + (msg.getMessage() != null ? msg.getMessage() : ""),
                    StringsKt.take(MediaUtilsKt.stackTraceToString(msg), 1200),
                    tags
            );
            onJobFinished();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // ----- MediaStore export -----

    /**
     * Copies a finished job's output into Movies/VideoShrink via MediaStore
     * with the _zip.mp4 suffix, then deletes the cache file. Returns
     * (uri, displayName, bytes).
     */
    public Triple exportToMediaStore(Job j) throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
        if (j.outputFile == null) throw new IllegalStateException("no output");
        // Strips the last extension, or keeps the whole name when there is no dot: "clip.v1.mov"
        // becomes "clip.v1" and is saved as "clip.v1_zip.mp4".
        String srcName = StringsKt.substringBeforeLast(j.getSource().getString("name"), ".", j.getSource().getString("name"));
        // Each of the characters \ / : * ? " < > | becomes an underscore.
        String base = srcName.replaceAll("[\\\\/:*?\"<>|]", "_");
        String saveName = base + "_zip.mp4";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, saveName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/VideoShrink");
        // IS_PENDING 1 marks the row pending while bytes are written; it is cleared to 0 only
        // after the copy completes.
        values.put(MediaStore.Video.Media.IS_PENDING, 1);

        ContentResolver resolver = app.getContentResolver();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri itemUri = resolver.insert(collection, values);
        if (itemUri == null) throw new IllegalStateException("MediaStore insert failed");

        try {
            try (OutputStream out = resolver.openOutputStream(itemUri)) {
                Objects.requireNonNull(out);
                try (FileInputStream in = new FileInputStream(j.outputFile)) {
                    MediaUtilsKt.copyStream(in, out);
                }
            }
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(itemUri, values, null, null);
        } catch (Exception e) {
            // On any failure while writing or publishing, the inserted row is removed and the
            // exception rethrown; the cache file stays, since it is deleted only after success.
            resolver.delete(itemUri, null, null);
            throw e;
        }

        // The size is read before the cache file is deleted, because length reports 0 for a
        // missing file.
        long bytes = j.outputFile.length();
        j.outputFile.delete();

        // read back the display name MediaStore assigned
        String displayName = null;
        // The stored display name may differ from the requested one; if the query fails or returns
        // no row, the requested name is used.
        try (Cursor cur = resolver.query(itemUri, new String[]{MediaStore.Video.Media.DISPLAY_NAME}, null, null, null)) {
            if (cur != null && cur.moveToFirst()) displayName = cur.getString(0);
        } catch (Exception e) { /* keep the requested name */ }
        String finalName = displayName != null ? displayName : saveName;

        return new Triple(itemUri, finalName, bytes);
    }

    // ----- helpers -----

    public static ArrayList buildFilters(
            VideoInfo info, Preset preset, CompressionPlan params) {

        // Holds zero, one or two effects, with the frame-rate cap first and scaling second.
        ArrayList<Object> list = new ArrayList<>();

        Integer fpsCap = preset.fpsCap;
        // The 0.5 margin leaves sources already at the cap alone: with a cap of 30, a 30.3 fps
        // source gets no filter, while 59.94 fps gets a 30 fps filter.
        if (fpsCap != null && info.fps > fpsCap.intValue() + 0.5) {
            list.add(new l0_2((float) fpsCap.intValue()));
        }
        int w = params.width;
        int h = params.height;
        // Scaling is added only when the planned size differs from the source in either dimension.
        if (w != info.width || h != info.height) {
            list.add(d1_2.f(w, h));
        }

        return list;
    }

    public static Map buildTags(Job j) {
        // job_kind is always compress, and failEstimate overrides it in a copy. codec reads j.hevc
        // at call time, so it changes after a fallback. fps is rounded to two decimals (29.97002 →
        // 29.97) and duration to one (12.345 → 12.3).
        return MapsKt.mapOf(new Pair[]{
                new Pair("job_kind", "compress"),
                new Pair("origin", "android"),
                new Pair("preset", j.preset.key),
                new Pair("codec", j.hevc ? "hevc" : "h264"),
                new Pair("engine", "hw"),
                new Pair("stage", j.message),
                new Pair("source", MapsKt.mapOf(new Pair[]{
                        new Pair("vcodec", j.getInfo().vcodec),
                        new Pair("width", j.getInfo().width),
                        new Pair("height", j.getInfo().height),
                        new Pair("fps", Math.round(j.getInfo().fps * 100) / 100.0),
                        new Pair("bit_depth", j.getInfo().bitDepth),
                        new Pair("duration_s", Math.round(j.getInfo().durationS * 10) / 10.0),
                        new Pair("size_bytes", j.getInfo().sizeBytes),
                        new Pair("hdr", j.getInfo().hdr)}))
        });
    }

    public static JSONObject buildResultJson(Job j, Uri uri, String name, long bytes) {
        try {
            VideoInfo info = j.getInfo();
            final long srcSize = info.sizeBytes;
            final long outSize = bytes;
            double sp = EncodeUtils.savedPercent(info, outSize);
            Preset p = j.preset;
            // Uses the job's recorded target size when it is positive; otherwise it recomputes the
            // size with scaledSize for the preset.
            int tw = j.targetWidth > 0
                    ? j.targetWidth
                    : ((Number) EncodeUtils.scaledSize(info.width, info.height, p).getFirst()).intValue();
            int th = j.targetHeight > 0
                    ? j.targetHeight
                    : ((Number) EncodeUtils.scaledSize(info.width, info.height, p).getSecond()).intValue();
            // The warning is bigger when the output is at least the source size, and low_gain when
            // it is above 85%: for a 100 MB source, 90 MB is low_gain and 80 MB gets no warning.
            String warning = outSize >= srcSize ? "bigger" : (outSize > srcSize * 0.85 ? "low_gain" : "");
            // res uses the shorter side, so 1280x720 and 720x1280 both give "720p". created and
            // seconds are in seconds with fractions.
            return new JSONObject()
                    .put("id", j.id)
                    .put("sid", j.getSource().getString("id"))
                    .put("name", j.getSource().getString("name"))
                    .put("created", System.currentTimeMillis() / 1000.0)
                    .put("source_bytes", srcSize)
                    .put("output_bytes", outSize)
                    .put("duration", info.durationS)
                    .put("saving_pct", sp)
                    .put("seconds", ((System.currentTimeMillis() - j.startedAt) / 1000.0))
                    .put("preset", p.key)
                    .put("label", p.label)
                    .put("codec", j.hevc ? "hevc" : "h264")
                    .put("engine", "hw")
                    .put("res", Math.min(tw, th) + "p")
                    .put("fps", (int) Math.round(EncodeUtils.cappedFps(info.fps, p)))
                    .put("local", true)
                    .put("origin", "android")
                    .put("kept_local", true)
                    .put("warning", warning)
                    .put("uri", uri.toString())
                    .put("files", new JSONArray().put(new JSONObject()
                            .put("name", name).put("bytes", bytes)))
                    .put("out_path", "Movies/VideoShrink/" + name)
                    .put("out_dir", "Movies/VideoShrink");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
