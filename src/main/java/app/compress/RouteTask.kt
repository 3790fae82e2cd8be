/*
 * Runs one bridge API call: it passes the body and the query-free path to the app router, turns
 * the outcome into a status and JSON text, and posts them to the WebView's thread.
 */
package app.compress

import com.nateke.videoshrink.App
import org.json.JSONObject

/** Runs one API route and posts its result back to the WebView. */
class RouteTask(
    private val host: WebBridge,
    private val method: String,
    private val url: String,
    private val body: String,
    private val lang: String,
    private val callbackId: Int,
) : Runnable {

    override fun run() {
        val activity = host.activity
        val apiHandler = (activity.application as App).router
        val result = try {
            // A blank body becomes an empty object; malformed JSON throws and so yields a 500.
            val parsedBody =
                if (body.trim().isEmpty()) JSONObject() else JSONObject(body)
            val json = apiHandler.handleApi(
                method, url.substringBefore('?'), parsedBody, lang,
            )
            200 to json.toString()
        } catch (e: CodedException) {
            e.code to JSONObject().put("error", e.message).toString()
        } catch (e: Exception) {
            // Report the unhandled exception with its stack trace and route.
            apiHandler.app.telemetry.report(
                "E_SERVER",
                "${e.javaClass.simpleName}: ${e.message}",
                e.stackTraceToString().take(1200),
                mapOf("route" to url.substringBefore('?').replace(Regex("[0-9a-f]{12}"), ":id"), "client" to "android"),
            )
            // Twelve-character lowercase hex runs in the reported route are masked, so
            // /api/jobs/0123456789ab becomes /api/jobs/:id. The client only sees a generic
            // message.
            500 to JSONObject().put("error", "Internal error").toString()
        }
        val (status, json) = result
        activity.webView.post(
            EvaluateJsTask(activity, callbackId, status, json),
        )
    }
}
