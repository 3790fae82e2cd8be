/*
 * Routes the page's JSON requests by method and path, and imports picked videos as stored sources.
 * Estimate and compress jobs are put in the manager's jobsById map and then posted as a JobTask to
 * its handler. Audio jobs go straight to its worker executor. The status and cancel routes look
 * jobs up in that same map, while sources and history come from the app's JobStore. Client errors
 * leave as CodedException with an HTTP-style code, and any other exception goes up to the caller.
 */
package app.compress;

import android.net.Uri;

import app.debug.MediaUtilsKt;

import com.nateke.videoshrink.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/** The page's API: each route answers with JSON or throws a CodedException for a client error. */
public final class ApiHandler {

    public final App app;
    public final TranscodeManager manager;

    public ApiHandler(App app, TranscodeManager manager) {
        this.app = app;
        this.manager = manager;
    }

    /**
     * The path is split on slashes, so "/api/jobs/ab12" gives ["", "api", "jobs", "ab12"] and
     * parts[3] is the id, while the cancel route has five parts. Each id route is matched by
     * rebuilding the whole route string, which also checks the method and prefix, so "GET
     * /api/files/ab12" falls through to the 404 at the end. Only the estimate, compress and audio
     * routes read body, and only the audio task gets lang.
     */
    public JSONObject handleApi(String method, String path, JSONObject body, String lang) throws Exception {
        String[] parts = path.split("/");
        String route = method + " " + path;
        if (route.equals("GET /api/files")) {
            List<JSONObject> sources = CollectionsKt.sortedWith(app.getJobStore().sources(), new JobComparator(2));
            JSONArray files = new JSONArray();
            for (JSONObject source : sources) files.put(MediaUtilsKt.buildFileEntry(source));
            return new JSONObject().put("files", files);
        }
        if (route.equals("POST /api/estimate")) {
            return queue(newJob("estimate", body), 0);
        }
        if (route.equals("POST /api/compress")) {
            // The preset is checked before the source is looked up, so an unknown preset answers
            // 400 even when the id is also unknown.
            Preset preset = (Preset) EncodeUtils.PRESETS.get(body.optString("preset"));
            if (preset == null) throw new CodedException(400, "Unknown preset");
            Job job = newJob("compress", body);
            job.preset = preset;
            job.meta.put("preset", preset.key);
            return queue(job, 1);
        }
        if (route.equals("POST /api/audio")) {
            Job job = newJob("audio", body);
            // The audio job is put in the map under its lock before the task starts, so a status
            // poll right after this answer finds it.
            synchronized (manager.jobsById) {
                manager.jobsById.put(job.id, job);
            }
            manager.worker.execute(new AudioExtractTask(job, job.getSource().getString("name"), manager, job.getSource(), lang));
            return job.toJson();
        }
        if (route.equals("GET /api/jobs")) {
            JSONArray jobs = new JSONArray();
            for (Job job : manager.listActiveJobs()) jobs.put(job.toJson());
            return new JSONObject().put("jobs", jobs);
        }
        if (parts.length == 4 && route.equals("GET /api/jobs/" + parts[3])) {
            return findJob(parts[3]).toJson();
        }
        if (parts.length == 5 && route.equals("POST /api/jobs/" + parts[3] + "/cancel")) {
            return cancel(findJob(parts[3])).toJson();
        }
        if (route.equals("GET /api/history")) {
            List<JSONObject> entries = CollectionsKt.sortedWith(app.getJobStore().history(), new JobComparator(1));
            JSONArray history = new JSONArray();
            // checkFilesExist adds to each entry whether its outputs are still present, and
            // ApiTest expects false for a missing file.
            for (JSONObject entry : entries) history.put(MediaUtilsKt.checkFilesExist(app, entry));
            return new JSONObject().put("history", history);
        }
        if (parts.length == 4 && route.equals("DELETE /api/history/" + parts[3])) {
            app.getJobStore().delete(parts[3]);
            return new JSONObject().put("ok", true);
        }
        throw new CodedException(404, "Not found");
    }

    /** Imports a picked video: its name and size, its metadata and a thumbnail, saved as a source. */
    public JSONObject importFile(Uri uri) throws Exception {
        // queryFileInfo gives the display name first and the size second, and the size is passed
        // on to the probe.
        Pair nameAndSize = MediaUtilsKt.queryFileInfo(app, uri);
        VideoInfo info = MediaUtilsKt.probeVideoInfo(app, uri, (Long) nameAndSize.getSecond());
        String id = newId();
        // The thumbnail is written before the source is saved, so a failed probe or thumbnail
        // leaves no source entry behind.
        MediaUtilsKt.saveThumbnail(app, uri, info.durationS, new File(app.getFilesDir(), "thumbs/" + id + ".jpg"));
        JSONObject source = new JSONObject().put("id", id).put("name", nameAndSize.getFirst()).put("uri", uri.toString())
                .put("added", System.currentTimeMillis() / 1000.0).put("info", MediaUtilsKt.videoInfoToJson(info));
        app.getJobStore().saveSource(source);
        return MediaUtilsKt.buildFileEntry(source);
    }

    private Job newJob(String kind, JSONObject body) throws Exception {
        // A body without an id makes getString throw a JSONException rather than a CodedException.
        JSONObject source = app.getJobStore().getSource(body.getString("id"));
        if (source == null) throw new CodedException(404, "Unknown file");
        Job job = new Job(newId(), kind, new JSONObject().put("sid", source.getString("id")).put("name", source.getString("name")));
        job.source = source;
        job.info = MediaUtilsKt.parseVideoInfo(source.getJSONObject("info"));
        job.hevc = MediaUtilsKt.hasHevcEncoder();
        return job;
    }

    /** Queues a compress (kind 1) or estimate (kind 0) job on the manager's looper. */
    private JSONObject queue(Job job, int kind) throws Exception {
        if (kind == 0) {
            // Short samples of each preset: three, or one for a clip of 3 s or less.
            int samples = job.getInfo().durationS <= 3.0 ? 1 : 3;
            // Every preset gets samples entries, each a Triple of key, preset and sample index:
            // with the three presets ApiTest sees and a 10 s clip, that is 9 entries, with index 0
            // to 2 for each preset.
            ArrayList files = new ArrayList();
            for (Object item : EncodeUtils.PRESETS.entrySet()) {
                Map.Entry preset = (Map.Entry) item;
                for (int i = 0; i < samples; i++) files.add(new Triple(preset.getKey(), preset.getValue(), i));
            }
            job.group = new JobGroup(files, samples, job.hevc);
            // The tags of a failed measurement name a preset.
            job.preset = (Preset) ((Triple) files.get(0)).getSecond();
        }
        // The job is registered before it is posted, so GET /api/jobs/{id} finds it even before
        // JobTask runs on the looper.
        synchronized (manager.jobsById) {
            manager.jobsById.put(job.id, job);
        }
        manager.handler.post(new JobTask(manager, job, kind));
        return job.toJson();
    }

    private Job findJob(String id) throws CodedException {
        synchronized (manager.jobsById) {
            Job job = manager.jobsById.get(id);
            if (job == null) throw new CodedException(404, "Unknown job");
            return job;
        }
    }

    /** A queued job leaves the queue; a running one has its transformer cancelled and the queue moves on. */
    private Job cancel(Job job) {
        String before = job.status;
        // Only queued and running jobs change, and a done, failed or already cancelled job is
        // returned as it is.
        if (!before.equals("queued") && !before.equals("running")) return job;
        // The status is set at once so that the answer already reads cancelled, and the rest of
        // the work runs on the manager's looper.
        job.status = "cancelled";
        job.eta = null;
        manager.handler.post(() -> {
            // A job that startNext began meanwhile is marked again.
            job.status = "cancelled";
            // A job still waiting is just dropped from pendingJobs, and a job that is neither
            // pending nor current keeps only its new status.
            if (manager.pendingJobs.remove(job)) return;
            if (manager.currentJob != job) return;
            if (job.encoder != null) job.encoder.cancel();
            job.encoder = null;
            // The partial output is deleted before onJobFinished lets the queue move on to the
            // next job.
            if (job.outputFile != null) job.outputFile.delete();
            manager.onJobFinished();
        });
        return job;
    }

    private static String newId() {
        // A random UUID has 32 hex digits once its four hyphens are removed, and the first 12 are
        // kept, matching the 12-character ids ApiTest uses.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
