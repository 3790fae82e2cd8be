/*
 * Finishes the activity unless a script evaluation returned true.
 */
package app.compress;

import android.webkit.ValueCallback;

import com.nateke.videoshrink.MainActivity;

import java.util.Objects;

public final class FinishOnFalseCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public FinishOnFalseCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(String value) {
        // evaluateJavascript reports JSON text, so a boolean true arrives as "true"; null or
        // anything else closes the activity.
        if (Objects.equals(value, "true")) {
            return;
        }
        this.activity.finish();
    }
}
