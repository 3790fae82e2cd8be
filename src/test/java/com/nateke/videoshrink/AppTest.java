/*
 * Exercises MainActivity under Robolectric: the page and bridge it installs, the asset client that
 * serves or refuses requests, and the chrome client that turns page alerts and confirms into
 * dialogs. It also covers back handling that defers to the page and the bridge calls for picking,
 * playing, sharing, theming and update links. Each test starts from a freshly set-up activity.
 * After bridge calls that may post work, the main looper is idled before results are read from the
 * shadows. Asynchronous answers come back as window.__native scripts evaluated in the WebView,
 * which TestSupport waits for and parses.
 */
package com.nateke.videoshrink;

import static com.nateke.videoshrink.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.compress.AlertChromeClient;
import app.compress.AssetWebViewClient;
import app.compress.WebBridge;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Rebuilt before every test by setUp, so no WebView or started-activity state carries from one
     * test to the next.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through creation and resume, so the page is already loaded
        // and the bridge registered when a test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Minimal request for calling the WebView client by hand: always a main-frame GET with no
     * redirect or gesture. Headers are null, so only the URL carries information.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void appStartsWithThePageAndItsBridge() {
        // The page loads from the asset host root, and the bridge is registered under "bridge",
        // the name the page calls it by. The "compress" notification channel already exists once
        // setup has finished.
        assertEquals("https://appassets.androidplatform.net/", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("bridge") instanceof WebBridge);
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("compress"));
    }

    @Test
    public void pageFilesAreServedAndOtherHostsRefused() throws Exception {
        // Built directly on the activity rather than taken from the WebView, so each request below
        // is answered by calling its handlers by hand.
        AssetWebViewClient client = new AssetWebViewClient(activity);
        WebResourceResponse index = client.shouldInterceptRequest(activity.webView, request("https://appassets.androidplatform.net/"));
        assertEquals("text/html", index.getMimeType());
        // The index page is checked by content: it must contain window.__native, the hook that
        // bridge answers are evaluated against.
        assertTrue(new String(index.getData().readAllBytes(), StandardCharsets.UTF_8).contains("window.__native"));
        // A thumbnail stored as thumbs/<id>.jpg under the files directory is served for
        // /api/thumb/<id>, with a one-day cache header (86400 seconds) and exactly its three
        // bytes.
        File thumb = new File(activity.getFilesDir(), "thumbs/abc123.jpg");
        thumb.getParentFile().mkdirs();
        Files.write(thumb.toPath(), new byte[] {1, 2, 3});
        WebResourceResponse image = client.shouldInterceptRequest(activity.webView, request("https://appassets.androidplatform.net/api/thumb/abc123"));
        assertEquals("max-age=86400", image.getResponseHeaders().get("Cache-Control"));
        assertEquals(3, image.getData().readAllBytes().length);
        // Each of these paths yields 404: an asset that is absent, a path that tries to climb out
        // with "..", a thumbnail id with no file, and an unknown route. The path is passed as the
        // assertion message so a failure names it.
        for (String missing : new String[] {"/static/app.js", "/static/../index.html", "/api/thumb/none", "/other"}) {
            assertEquals(missing, 404, client.shouldInterceptRequest(activity.webView, request("https://appassets.androidplatform.net" + missing)).getStatusCode());
        }
        // Resources from any other host get 403. Navigation to another host is overridden (true),
        // while the app's own host is left to the WebView (false).
        assertEquals(403, client.shouldInterceptRequest(activity.webView, request("https://tracker.example/x.js")).getStatusCode());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://tracker.example/")));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://appassets.androidplatform.net/")));
    }

    /** Shows a page dialog and settles it with the action: "confirm" or "cancel" (Robolectric records a cancel). */
    private String dialog(boolean confirm, int action) {
        // A one-element array, so the JsResult callback lambda can write the outcome back;
        // getResult() there is true only when the result was confirmed.
        boolean[] confirmed = new boolean[1];
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        AlertChromeClient client = new AlertChromeClient(activity);
        // Alerts and confirms go through separate handlers; the message text plays no part in the
        // checks.
        if (confirm) client.onJsConfirm(activity.webView, "", "Delete?", result);
        else client.onJsAlert(activity.webView, "", "Oops", result);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Action 0 means no button: cancel() imitates dismissing the dialog. Any other action
        // clicks the button with that id, such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
        if (action == 0) shown.cancel();
        else shown.getButton(action).performClick();
        // Dialog listeners run through the main looper, so it is idled before the result is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        boolean cancelled = shadowOf(result).wasCancelled();
        // Exactly one of confirmed and cancelled must hold, so the assertion also fails if the
        // dialog left the JsResult unsettled.
        assertTrue(confirmed[0] != cancelled);
        return cancelled ? "cancel" : "confirm";
    }

    @Test
    public void alertsAndConfirmsSettleThePage() {
        // An alert counts as confirmed whether its button is pressed or it is dismissed. A confirm
        // is cancelled both by its negative button and by dismissal.
        assertEquals("confirm", dialog(false, DialogInterface.BUTTON_POSITIVE));
        assertEquals("confirm", dialog(false, 0));
        assertEquals("confirm", dialog(true, DialogInterface.BUTTON_POSITIVE));
        assertEquals("cancel", dialog(true, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("cancel", dialog(true, 0));
    }

    @Test
    public void backAsksThePage() {
        // Back is not handled natively: the activity evaluates window.__back() in the page and
        // acts on the string its callback receives.
        activity.onBackPressed();
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("window.__back()"));
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(activity.isFinishing());
        // A "true" answer means the page consumed back and the activity stays open; a "false"
        // answer makes the activity finish.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedVideoIsImportedAndReported() throws Exception {
        // The first URI is a 5000-byte file that the media shadows describe as an 8-second
        // 1920x1080 video with sound. The second points at a file that is never written and has no
        // media metadata.
        Uri video = TestSupport.video("holiday.mp4", 5000, 8000, true);
        Uri text = Uri.fromFile(new File(activity.getCacheDir(), "notes.txt"));
        activity.bridge.pick();
        // Idling lets any work that pick() posted run before the started picker intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        for (Uri picked : new Uri[] {video, text}) {
            // The same picker intent is answered once for each URI with RESULT_OK. Each answer
            // arrives as a window.__native script with id 0 rather than a call id.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
            TestSupport.await(() -> String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript()).startsWith("window.__native(0,"));
            JSONObject answer = TestSupport.answer(shadowOf(activity.webView).getLastEvaluatedJavascript());
            if (picked == video) {
                assertEquals(200, answer.getInt("status"));
                assertEquals("holiday.mp4", answer.getJSONObject("body").getString("name"));
                assertEquals(1920, answer.getJSONObject("body").getJSONObject("info").getInt("width"));
                assertEquals(1, app().getJobStore().sources().size());
                // Evaluating an empty script replaces the last evaluated one, so the wait on the
                // next pass cannot match the video's answer still sitting there.
                activity.webView.evaluateJavascript("", null);
            } else {
                assertEquals(400, answer.getInt("status"));
                assertEquals("Not a valid video file", answer.getJSONObject("body").getString("error"));
            }
        }
    }

    @Test
    public void playShareAndShareMany() throws Exception {
        // Both saved jobs share one file entry. The first has a video content URI and no mime
        // field; the second has an audio URI with an explicit audio/mp4 mime.
        JSONArray files = new JSONArray().put(new JSONObject().put("name", "a").put("bytes", 1));
        app().getJobStore().save(new JSONObject().put("id", "aaaaaaaaaaaa").put("uri", "content://media/external/video/media/1").put("files", files));
        app().getJobStore().save(new JSONObject().put("id", "bbbbbbbbbbbb").put("uri", "content://media/external/audio/media/2")
                .put("mime", "audio/mp4").put("files", files));
        activity.bridge.play("aaaaaaaaaaaa");
        activity.bridge.share("bbbbbbbbbbbb");
        // The unknown id cccccccccccc is left out, so only the two saved jobs become streams.
        activity.bridge.shareMany("[\"aaaaaaaaaaaa\",\"bbbbbbbbbbbb\",\"cccccccccccc\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // The most recent first: share many, share one, play.
        Intent many = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals("*/*", many.getType());
        ArrayList<Uri> streams = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mp4", share.getType());
        assertEquals(Uri.parse("content://media/external/audio/media/2"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Play is the started intent itself, not one read from an extra. With no mime saved it
        // carries video/mp4 and grants read access to the content URI.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://media/external/video/media/1", play.getDataString());
        assertEquals("video/mp4", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void themeColoursTheViewsAndBars() {
        // The looper is idled after each setTheme so that posted window changes have run. true
        // sets both appearance bits in the mask 24, and false clears them.
        activity.bridge.setTheme(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFF6F6F9, activity.getWindow().getStatusBarColor());
        assertEquals(24, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 24);
        activity.bridge.setTheme(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF15161B, activity.getWindow().getNavigationBarColor());
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 24);
    }

    @Test
    public void updateLinkOpensOnlyTheAppsHost() {
        // Of three links, only the https link on the expected host opens. The plain http one and
        // the one on another host start nothing, so the second read finds no activity.
        activity.bridge.openUpdate("http://app.example/download");
        activity.bridge.openUpdate("https://elsewhere.example/download");
        activity.bridge.openUpdate("https://app.example/download");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://app.example/download", opened.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
