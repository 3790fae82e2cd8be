/*
 * Carries out one link or file request from the WebBridge. run picks a path by its action code: it
 * opens an allowed https link, passes the data to the activity's openOrShare, or shares stored job
 * entries through a chooser. Input that cannot be parsed ends the task silently, and a missing
 * handler app shows a toast.
 */
package app.compress

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import com.nateke.videoshrink.App
import org.json.JSONArray
import java.net.URL

/** Handles a single link/file intent out of the WebBridge dispatchers. */
class IntentTask(
    private val host: WebBridge,
    private val data: String,
    private val action: Int,
) : Runnable {

    /**
     * Codes 0, 1 and 2 are fixed; every other value, negative ones included, is read as a JSON
     * array of job ids to share.
     */
    override fun run() {
        when (action) {
            0 -> openUrl(data)
            1 -> host.activity.openOrShare(data, true)
            2 -> host.activity.openOrShare(data, false)
            else -> shareFiles(data)
        }
    }

    private fun openUrl(url: String) {
        val activity = host.activity
        // Only links to the app's own https host are opened.
        val telemetryHost = try {
            val u = URL("https://app.example/api/logs")
            if (u.protocol == "https" && u.host.isNotEmpty()) "https://" + u.host else null
        } catch (exception: Exception) {
            null
        }
        val allowedHost = if (telemetryHost == null) null
            else if (telemetryHost.startsWith("https://")) telemetryHost.substring(8) else telemetryHost
        if (allowedHost == null) return
        val uri = try { android.net.Uri.parse(url) } catch (e: Exception) { return }
        if (uri.scheme != "https" || uri.host != allowedHost) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No browser found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareFiles(idsJson: String) {
        val activity = host.activity
        val ids = try {
            JSONArray(idsJson)
        } catch (e: Exception) {
            return
        }
        val uris = ArrayList<android.net.Uri>()
        val mimes = HashSet<String>()
        // Unknown ids are skipped. A found entry without a uri makes getString throw, while a
        // missing mime falls back to video/mp4.
        for (i in 0 until ids.length()) {
            val entry = (activity.application as App).jobStore
                .getEntry(ids.getString(i)) ?: continue
            uris.add(android.net.Uri.parse(entry.getString("uri")))
            mimes.add(entry.optString("mime", "video/mp4"))
        }
        if (uris.isEmpty()) return
        val send = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        send.type = if (mimes.size == 1) mimes.first() else "*/*"
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(Intent.createChooser(send, null))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No app can open this file", Toast.LENGTH_SHORT).show()
        }
    }
}
