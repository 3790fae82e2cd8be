/*
 * Serves the page from the app's assets and thumbnail folder under one virtual host, and keeps
 * navigation on that host. A request to that host is resolved as the index page, a static asset or
 * a thumbnail, and anything unmatched or failing becomes the activity's not-found response.
 */
package app.compress;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nateke.videoshrink.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class AssetWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AssetWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        try {
            // Any other host gets an empty 403, so the page cannot load outside resources.
            if (!Objects.equals(url.getHost(), "appassets.androidplatform.net")) {
                return new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
            }
            String path = url.getPath();
            if (path == null) {
                path = "/";
            }
            if (path.equals("/") || path.equals("/index.html")) {
                return this.activity.assetResponse("www/index.html", "text/html");
            }
            // A static path containing ".." falls through to the thumbnail check, fails it and
            // gets not-found, so it never climbs out of the www asset folder.
            if (!path.startsWith("/static/") || StringsKt.indexOf(path, "..", 0, false) >= 0) {
                if (!path.startsWith("/api/thumb/")) {
                    return MainActivity.notFoundResponse();
                }
                File filesDir = this.activity.getFilesDir();
                // Keep only letters and digits of the last path segment as the thumbnail name
                String lastSegment = StringsKt.substringAfterLast(path, '/', path);
                StringBuilder builder = new StringBuilder();
                int length = lastSegment.length();
                for (int i = 0; i < length; i++) {
                    char c = lastSegment.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        builder.append(c);
                    }
                }
                // For /api/thumb/ab-12.x the name becomes ab12x, giving thumbs/ab12x.jpg under
                // filesDir; no separator can survive the filter.
                File file = new File(filesDir, "thumbs/" + builder.toString() + ".jpg");
                // A missing file yields not-found; a found one may be cached for a day.
                return file.isFile() ? new WebResourceResponse("image/jpeg", null, 200, "OK", MapsKt.mapOf(new Pair("Cache-Control", "max-age=86400")), new FileInputStream(file)) : MainActivity.notFoundResponse();
            }
            String assetPath = "www".concat(path);
            // The text after the last dot, e.g. /static/app.js gives js; a path without a dot
            // yields the whole path and so octet-stream.
            String extension = StringsKt.substringAfterLast(path, '.', path);
            String mimeType = extension.equals("js") ? "text/javascript" : extension.equals("css") ? "text/css" : extension.equals("html") ? "text/html" : "application/octet-stream";
            return this.activity.assetResponse(assetPath, mimeType);
        } catch (Exception unused) {
            return MainActivity.notFoundResponse();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // True cancels loading any other host, so the WebView stays on the app's pages.
        return !Objects.equals(webResourceRequest.getUrl().getHost(), "appassets.androidplatform.net");
    }
}
