/*
 * Settles a JsResult when a dialog button is clicked: mode 1 cancels it, 0 and every other mode
 * confirm it.
 */
package app.compress;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final JsResult result;

    public DialogClickListener(JsResult jsResult, int mode) {
        this.mode = mode;
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Alerts pass 2 and confirm OK buttons pass 0, both confirming; only the Cancel button
        // passes 1.
        switch (this.mode) {
            case 0:
                this.result.confirm();
                break;
            case 1:
                this.result.cancel();
                break;
            default:
                this.result.confirm();
                break;
        }
    }
}
