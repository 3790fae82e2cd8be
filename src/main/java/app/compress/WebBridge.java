package app.compress;

import android.webkit.JavascriptInterface;

import com.nateke.videoshrink.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

/** JS bridge: the web UI talks to the native core through these methods. */
public final class WebBridge {

    public final MainActivity activity;

    /**
     * At most two call() requests run at once. Further requests queue until a thread frees up.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);

    public WebBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void call(int id, String method, String url, String body, String lang) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(lang, "lang");
        // Work is moved onto the executor so the JavaScript caller does not wait on routing. The
        // id is passed along with the request.
        this.executor.execute(new RouteTask(this, method, url, body, lang, id));
    }

    @JavascriptInterface
    public final void pick() {
        // Activity and intent work is posted to the UI thread, because JavaScript interface
        // methods are not called on it.
        this.activity.runOnUiThread(this.activity::openPicker);
    }

    @JavascriptInterface
    public final void share(String historyId) {
        Intrinsics.checkNotNullParameter(historyId, "historyId");
        this.activity.runOnUiThread(new IntentTask(this, historyId, 1));
    }

    @JavascriptInterface
    public final void shareMany(String idsJson) {
        Intrinsics.checkNotNullParameter(idsJson, "idsJson");
        this.activity.runOnUiThread(new IntentTask(this, idsJson, 3));
    }

    @JavascriptInterface
    public final void play(String historyId) {
        Intrinsics.checkNotNullParameter(historyId, "historyId");
        this.activity.runOnUiThread(new IntentTask(this, historyId, 2));
    }

    @JavascriptInterface
    public final void setTheme(boolean light) {
        this.activity.runOnUiThread(new ThemeApplier(this, light));
    }

    @JavascriptInterface
    public final void openUpdate(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.activity.runOnUiThread(new IntentTask(this, url, 0));
    }
}
