/*
 * Settles a JsResult when its dialog is cancelled: mode 0 cancels it and every other mode confirms
 * it.
 */
package app.compress;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final JsResult result;

    public DialogCancelListener(JsResult jsResult, int mode) {
        this.mode = mode;
        this.result = jsResult;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Confirm dialogs pass 0, so dismissing one counts as Cancel; alerts pass 1.
        switch (this.mode) {
            case 0:
                this.result.cancel();
                break;
            default:
                this.result.confirm();
                break;
        }
    }
}
