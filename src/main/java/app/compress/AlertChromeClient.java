/*
 * Shows JavaScript alert and confirm calls as native dialogs on the activity, each settling its
 * JsResult through the shared listener classes.
 */
package app.compress;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nateke.videoshrink.MainActivity;

public final class AlertChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AlertChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onJsAlert(WebView source, String url, String message, JsResult result) {
        // OK (mode 2) and cancelling (mode 1) both confirm, so an alert always releases the
        // waiting script.
        new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogClickListener(result, 2)).setOnCancelListener(new DialogCancelListener(result, 1)).show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView source, String url, String message, JsResult result) {
        // Only OK confirms; Cancel and dismissing the dialog both cancel, so the page's confirm()
        // then gets false.
        new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogClickListener(result, 0)).setNegativeButton(android.R.string.cancel, new DialogClickListener(result, 1)).setOnCancelListener(new DialogCancelListener(result, 0)).show();
        return true;
    }
}
