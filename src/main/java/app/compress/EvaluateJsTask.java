/*
 * Delivers a native result to the page by calling window.__native with the callback id, result
 * code and JSON text; as a Runnable it can be posted to the WebView's thread.
 */
package app.compress;

import android.webkit.WebView;

import com.nateke.videoshrink.MainActivity;

import org.json.JSONObject;

public final class EvaluateJsTask implements Runnable {
    public final MainActivity activity;
    public final int callbackId;
    public final int resultCode;
    public final String json;

    public EvaluateJsTask(MainActivity activity, int callbackId, int resultCode, String json) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.resultCode = resultCode;
        this.json = json;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        int callbackId = this.callbackId;
        int resultCode = this.resultCode;
        String json = this.json;
        WebView webView = mainActivity.webView;
        // JSONObject.quote makes the JSON a string literal, so the page receives text to parse
        // rather than code.
        webView.evaluateJavascript("window.__native(" + callbackId + "," + resultCode + "," + JSONObject.quote(json) + ")", null);
    }
}
