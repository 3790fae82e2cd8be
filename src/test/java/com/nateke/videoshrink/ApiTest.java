/*
 * End-to-end tests of the API under Robolectric. Requests go through TestSupport.call on a started
 * MainActivity or straight through the router, using fake videos and shadow encoders from
 * TestSupport. They cover error codes, file listing and estimates, measured estimates and their
 * fallback, compress with an HEVC retry, and audio extraction. They also cover the active job list
 * and cancelling, progress polling into the notification and keep-alive service, and history.
 */
package com.nateke.videoshrink;

import static com.nateke.videoshrink.TestSupport.app;
import static com.nateke.videoshrink.TestSupport.awaitJob;
import static com.nateke.videoshrink.TestSupport.call;
import static com.nateke.videoshrink.TestSupport.encoder;
import static com.nateke.videoshrink.TestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.compress.Job;
import app.compress.JobStore;
import app.compress.VideoInfo;
import app.media.TransformProgress;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String importVideo(String name, long durationMs, boolean sound) throws Exception {
        // Imports a fake 300,000-byte video with the given duration and sound and returns the new
        // source id.
        return app().router.importFile(video(name, 300_000, durationMs, sound)).getString("id");
    }

    private JSONObject post(String url, JSONObject body) throws Exception {
        return call(activity, "POST", url, body.toString());
    }

    @Test
    public void apiAnswersWithItsErrorCodes() throws Exception {
        String id = importVideo("a.mp4", 10_000, true);
        // A query string does not change the route, so the files route still answers 200.
        assertEquals(200, call(activity, "GET", "/api/files?x=1", "").getInt("status"));
        JSONObject missing = call(activity, "GET", "/api/nothing", "");
        assertEquals(404, missing.getInt("status"));
        assertEquals("Not found", missing.getJSONObject("body").getString("error"));
        // An unknown preset fails the preset check with 400, and a valid preset with an unknown id
        // fails the source lookup with 404.
        assertEquals(400, post("/api/compress", new JSONObject().put("id", id).put("preset", "huge")).getInt("status"));
        assertEquals(404, post("/api/compress", new JSONObject().put("id", "000000000000").put("preset", "low")).getInt("status"));
        assertEquals(404, call(activity, "GET", "/api/jobs/000000000000", "").getInt("status"));
        // An unparseable body is not a client error, so the caller answers 500 with a generic
        // message.
        JSONObject broken = call(activity, "POST", "/api/estimate", "{");
        assertEquals(500, broken.getInt("status"));
        assertEquals("Internal error", broken.getJSONObject("body").getString("error"));
    }

    @Test
    public void filesHaveRoughEstimatesNewestFirst() throws Exception {
        encoder("video/avc", "1-100000000");
        JobStore store = app().getJobStore();
        String id = importVideo("a.mp4", 60_000, true);
        // A copy stored under another id, with added set to 1000 s, is older than the fresh import
        // and so sorts after it.
        JSONObject older = new JSONObject(store.getSource(id).toString()).put("id", "0123456789ab").put("added", 1000.0);
        store.saveSource(older);
        JSONArray files = call(activity, "GET", "/api/files", "").getJSONObject("body").getJSONArray("files");
        assertEquals(2, files.length());
        assertEquals(id, files.getJSONObject(0).getString("id"));
        JSONObject low = files.getJSONObject(0).getJSONObject("rough").getJSONObject("low");
        assertEquals("rough", low.getString("method"));
        // The rough low estimate is at 1280x720 and no larger than the 300,000-byte source.
        assertEquals("1280x720", low.getString("resolution"));
        assertTrue(low.getLong("est_bytes") <= 300_000);
        // an unknown (null) codec hashes as equals compares it
        VideoInfo unknown = new VideoInfo(1, 1, 2, 2, 30, null, 8, false, 0, 0, false, 0);
        assertEquals(unknown.hashCode(), new VideoInfo(1, 1, 2, 2, 30, null, 8, false, 0, 0, false, 0).hashCode());
    }

    @Test
    public void measuredEstimateAndItsFallBack() throws Exception {
        encoder("video/avc", "1-100000000");
        String id = importVideo("a.mp4", 10_000, true);
        // The clip is longer than 3 s, so the estimate job runs 3 samples per preset.
        String job = post("/api/estimate", new JSONObject().put("id", id)).getJSONObject("body").getString("id");
        JSONObject done = awaitJob(activity, job, "done");
        JSONObject estimates = done.getJSONObject("result").getJSONObject("estimates");
        assertEquals("measured", estimates.getJSONObject("high").getString("method"));
        assertEquals(3, estimates.length());
        // A 3 s sample of a 10 s clip copies 30% of its bytes; projected back, that is the whole size.
        assertEquals(300_000, estimates.getJSONObject("low").getLong("est_bytes"), 300);

        // With the codec list reset, the registered encoder is gone and every estimate falls back
        // to the rough method.
        org.robolectric.shadows.ShadowMediaCodecList.reset();
        job = post("/api/estimate", new JSONObject().put("id", id)).getJSONObject("body").getString("id");
        estimates = awaitJob(activity, job, "done").getJSONObject("result").getJSONObject("estimates");
        assertEquals("rough", estimates.getJSONObject("medium").getString("method"));
    }

    @Test
    public void compressIsPublishedAndSavedWithOneHevcRetry() throws Exception {
        encoder("video/avc", "1-100000000");
        // The HEVC encoder's range is far below the AVC one. The finished job reports h264 and an
        // E_HEVC_FALLBACK event, so one retry used H.264.
        encoder("video/hevc", "1-1000");
        String id = importVideo("My clip.mp4", 10_000, true);
        JSONObject queued = post("/api/compress", new JSONObject().put("id", id).put("preset", "medium")).getJSONObject("body");
        assertEquals("compress", queued.getString("kind"));
        JSONObject done = awaitJob(activity, queued.getString("id"), "done");
        JSONObject result = done.getJSONObject("result");
        assertEquals("h264", result.getString("codec"));
        // The output name inserts _zip before the extension.
        assertEquals("My clip_zip.mp4", result.getJSONArray("files").getJSONObject(0).getString("name"));
        assertTrue(result.getJSONArray("files").getJSONObject(0).getBoolean("exists"));
        try (InputStream in = app().getContentResolver().openInputStream(Uri.parse(result.getString("uri")))) {
            assertEquals(300_000, in.readAllBytes().length);
        }
        // The finished job is saved to history under the job's own id.
        assertEquals(queued.getString("id"), app().getJobStore().getEntry(queued.getString("id")).getString("id"));
        // Telemetry posts on its own thread, so these events are awaited instead of being read at
        // once.
        TestSupport.await(() -> TestSupport.events.stream().anyMatch(e -> e.contains("E_HEVC_FALLBACK")));
        TestSupport.await(() -> TestSupport.events.stream().anyMatch(e -> e.contains("U_COMPRESS_DONE") && e.contains("output_bytes")));
    }

    @Test
    public void audioIsExtractedOrTheVideoHasNoSound() throws Exception {
        String id = importVideo("a.mp4", 10_000, true);
        String job = post("/api/audio", new JSONObject().put("id", id)).getJSONObject("body").getString("id");
        JSONObject result = awaitJob(activity, job, "done").getJSONObject("result");
        assertEquals("audio/mp4", result.getString("mime"));
        // The audio output keeps the video's base name.
        assertTrue(result.getJSONArray("files").getJSONObject(0).getString("name").startsWith("a."));
        assertNotNull(app().getJobStore().getEntry(job));

        String silent = importVideo("b.mp4", 10_000, false);
        job = post("/api/audio", new JSONObject().put("id", silent)).getJSONObject("body").getString("id");
        // A silent video ends with an error instead of a result, and passing tr as the language
        // gives the message in Turkish.
        assertEquals("This video has no sound.", awaitJob(activity, job, "error").getString("error"));
        job = call(activity, "POST", "/api/audio", new JSONObject().put("id", silent).toString(), "tr").getJSONObject("body").getString("id");
        assertEquals("Bu videoda ses yok.", awaitJob(activity, job, "error").getString("error"));
    }

    @Test
    public void activeJobsAndCancel() throws Exception {
        encoder("video/avc", "1-100000000");
        String id = importVideo("a.mp4", 10_000, true);
        JSONObject body = new JSONObject().put("id", id).put("preset", "low");
        // Called as the bridge's worker does, so that the first job is still running at its cancel.
        String first = app().router.handleApi("POST", "/api/compress", body, "en").getString("id");
        String second = app().router.handleApi("POST", "/api/compress", body, "en").getString("id");
        while (app().manager.pendingJobs.isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask();
        // Main-looper tasks run one at a time until the second job is pending while the first is
        // current.
        assertEquals(1, app().manager.pendingJobs.size());
        // Cancelling the pending job just removes it, and cancelling the running one stops its
        // encoder and frees the queue, so currentJob becomes null.
        assertEquals("cancelled", app().router.handleApi("POST", "/api/jobs/" + second + "/cancel", null, "en").getString("status"));
        assertEquals("cancelled", app().router.handleApi("POST", "/api/jobs/" + first + "/cancel", null, "en").getString("status"));
        TestSupport.await(() -> app().manager.currentJob == null);
        assertTrue(app().manager.pendingJobs.isEmpty());

        String third = post("/api/compress", body).getJSONObject("body").getString("id");
        assertEquals("done", awaitJob(activity, third, "done").getString("status"));
        JSONArray jobs = call(activity, "GET", "/api/jobs", "").getJSONObject("body").getJSONArray("jobs");
        // Cancelled jobs stay in the active list alongside the finished one, newest first.
        assertEquals(3, jobs.length());
        assertEquals(third, jobs.getJSONObject(0).getString("id"));
        // The first job still reads cancelled after a later job has finished.
        assertEquals("cancelled", awaitJob(activity, first, "cancelled").getString("status"));
    }

    @Test
    public void progressIsPolledIntoTheNotificationWhileTheServiceKeepsAlive() throws Exception {
        encoder("video/avc", "1-100000000");
        JSONObject body = new JSONObject().put("id", importVideo("a.mp4", 10_000, true)).put("preset", "low");
        app().router.handleApi("POST", "/api/compress", body, "en");
        while (app().manager.currentJob == null) shadowOf(Looper.getMainLooper()).runOneTask();
        Job job = app().manager.currentJob;
        // Some bytes are copied but the copy's end has not reached the main looper yet.
        TransformProgress seen = new TransformProgress();
        // Waits, for at most 5000 tries of 2 ms, until getProgress returns 2 with a nonzero
        // percent.
        for (int i = 0; i < 5000 && (job.encoder.pipeline.getProgress(seen) != 2 || seen.percent == 0); i++) Thread.sleep(2);
        // Moving startedAt back by 10,000 makes the elapsed time 10 s for the speed and eta below.
        job.startedAt -= 10_000;
        // The queued poll is removed and run once by hand, so the values are read at a known
        // point.
        app().manager.handler.removeCallbacks(app().manager.pollTask);
        app().manager.pollTask.run();
        assertTrue(job.progress > 0 && job.progress <= 0.99);
        // With 10 s elapsed, eta is the remaining fraction times 10 divided by speed: at progress
        // 0.4 and speed 0.5, (1 - 0.4) × 10 / 0.5 = 12.
        assertEquals((1 - job.progress) * 10 / job.speed, job.eta, 1e-9);
        Notification shown = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(7);
        // Notification 7 shows progress as a whole percent, so 0.456 shows 45.
        assertEquals((int) (job.progress * 100), shown.extras.getInt(Notification.EXTRA_PROGRESS));
        // A poll made while a job runs schedules the next poll.
        assertTrue(app().manager.handler.hasCallbacks(app().manager.pollTask));
        Intent keepAlive = shadowOf(app()).getNextStartedService();
        // Robolectric builds and starts the service from that intent, to check that it goes to the
        // foreground with id 7.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, keepAlive).create().startCommand(0, 1).get();
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());

        TestSupport.await(() -> job.status.equals("done"));
        // Once the job is done, the keep-alive service is stopped.
        assertEquals(KeepAliveService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        app().manager.handler.removeCallbacks(app().manager.pollTask);
        app().manager.pollTask.run();
        // With no job running, a poll does not schedule another.
        assertFalse(app().manager.handler.hasCallbacks(app().manager.pollTask));
    }

    @Test
    public void historyNewestFirstAndDelete() throws Exception {
        JobStore store = app().getJobStore();
        JSONObject file = new JSONObject().put("name", "x.mp4").put("bytes", 1);
        store.save(new JSONObject().put("id", "aaaaaaaaaaaa").put("created", 1000.0).put("uri", "content://media/external/video/media/99")
                .put("files", new JSONArray().put(file)));
        // This entry is created later and carries a 20,000-character note.
        store.save(new JSONObject().put("id", "bbbbbbbbbbbb").put("created", 2000.0).put("uri", "content://media/external/video/media/98")
                .put("files", new JSONArray().put(file)).put("note", "x".repeat(20_000)));
        JSONArray history = call(activity, "GET", "/api/history", "").getJSONObject("body").getJSONArray("history");
        // History is listed newest first by created.
        assertEquals("bbbbbbbbbbbb", history.getJSONObject(0).getString("id"));
        // No stored media has this content URI, so its file is marked as not existing.
        assertFalse(history.getJSONObject(0).getJSONArray("files").getJSONObject(0).getBoolean("exists"));
        // Read back by a new store, as after a restart; the long line went through the chunked write.
        assertEquals(20_000, new JobStore(app()).getEntry("bbbbbbbbbbbb").getString("note").length());

        assertTrue(call(activity, "DELETE", "/api/history/aaaaaaaaaaaa", "").getJSONObject("body").getBoolean("ok"));
        // Delete removes only the matching id, and the other entry stays.
        assertNull(store.getEntry("aaaaaaaaaaaa"));
        assertEquals(1, store.history().size());
    }
}
