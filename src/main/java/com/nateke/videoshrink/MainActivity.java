/*
 * Hosts the page in a WebView with JavaScript turned on and exposes WebBridge to it as
 * window.bridge. It also handles what the page cannot do itself: opening or sharing a finished
 * file and picking videos. Picked videos are imported one at a time on the bridge's executor
 * through the router. Each result goes back to the page as a script call on the UI thread, and
 * back presses are offered to the page first.
 */
package com.nateke.videoshrink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import app.compress.AlertChromeClient;
import app.compress.AssetWebViewClient;
import app.compress.EvaluateJsTask;
import app.compress.FinishOnFalseCallback;
import app.compress.WebBridge;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.collections.MapsKt;

import org.json.JSONObject;

/** Shows the local page in a full-screen WebView and connects it to the native bridge. */
public class MainActivity extends Activity {

    /**
     * The request code that onActivityResult checks to tell picker results apart from others.
     */
    public static final int PICK_REQUEST = 12;

    public WebView webView;
    public WebBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AssetWebViewClient(this));
        webView.setWebChromeClient(new AlertChromeClient(this));
        bridge = new WebBridge(this);
        webView.addJavascriptInterface(bridge, "bridge");
        setContentView(webView);
        webView.loadUrl("https://appassets.androidplatform.net/");
    }

    public WebResourceResponse assetResponse(String path, String mime) throws IOException {
        // Opens the asset stream for the response, and a missing asset throws IOException to the
        // caller.
        return new WebResourceResponse(mime, "utf-8", getAssets().open(path));
    }

    public static WebResourceResponse notFoundResponse() {
        // A 404 response with an empty body and no headers.
        return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    /** Sends a history entry to another app: ACTION_SEND when sharing, ACTION_VIEW to play it. */
    public void openOrShare(String historyId, boolean share) {
        JSONObject entry = ((App) getApplication()).getJobStore().getEntry(historyId);
        // An unknown or unreadable history id does nothing.
        if (entry == null) return;
        Uri uri = Uri.parse(entry.optString("uri"));
        // Entries that have no mime are sent as MP4 video.
        String mime = entry.optString("mime", "video/mp4");
        Intent intent;
        if (share) {
            intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null);
        } else {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime);
        }
        // The read grant is also added to the outer intent, which for sharing is the chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /** The document picker that the page's Pick button opens. */
    public void openPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("video/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and empty results are ignored.
        if (requestCode != PICK_REQUEST || resultCode != RESULT_OK || data == null) return;
        ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive as ClipData, while a single pick may come only through getData.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            try {
                // Keeps the file readable after a restart, for jobs started later.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // the picker did not grant a persistable permission
            }
            // Each import runs off the main thread and is reported to the page with id 0.
            bridge.executor.execute(() -> {
                int status = 200;
                String json;
                try {
                    json = ((App) getApplication()).router.importFile(uri).toString();
                } catch (Exception e) {
                    // Any failure becomes status 400 with the message as a quoted JSON string, and
                    // a null message is written as the text null.
                    status = 400;
                    json = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                }
                // WebView calls must run on its UI thread, so the result is sent back through
                // webView.post.
                webView.post(new EvaluateJsTask(this, 0, status, json));
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The page answers true when it closed something itself; otherwise the activity ends.
        webView.evaluateJavascript("window.__back ? window.__back() : false", new FinishOnFalseCallback(this));
    }
}
