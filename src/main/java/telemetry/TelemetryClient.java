/*
 * Builds usage and error events as JSON on the caller's thread and posts them over HTTP on one
 * background thread, in the order they were sent. Error events also pass their message and stack
 * through Redactor with length limits. Any failure, whether in building or in posting, is
 * swallowed.
 */
package telemetry;

import app.compress.Redactor;
import app.compress.TelemetryThreadFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends usage and error events, one JSON object each, to the logs endpoint on a single daemon
 * thread. The endpoint is the system property telemetry.url; a failed send is dropped.
 */
public final class TelemetryClient {

    public static final String DEFAULT_URL = "https://app.example/api/logs";

    /**
     * With a single thread, posts run one at a time in the order they were submitted.
     */
    public final ExecutorService sender = Executors.newSingleThreadExecutor(new TelemetryThreadFactory());

    public void trackUsage(String event, Map data) {
        send("usage", "event", event, null, null, "data", data);
    }

    public void report(String code, String message, String stack, Map tags) {
        send("error", "code", code, message, stack, "tags", tags);
    }

    private void send(String type, String nameKey, String name, String message, String stack, String mapKey, Map map) {
        try {
            // time holds epoch seconds with a fraction, from milliseconds divided by 1000.
            JSONObject event = new JSONObject().put("type", type).put(nameKey, name)
                    .put(mapKey, new JSONObject(map)).put("time", System.currentTimeMillis() / 1000.0);
            if (type.equals("error")) {
                // Redactor cuts the message to 1000 characters and the stack to 2000, counted
                // after its replacements, as RedactorTest shows.
                event.put("message", Redactor.sanitize(1000, message)).put("stack", Redactor.sanitize(2000, stack));
            }
            // The body is serialized before the task is queued, so later changes to the map do not
            // reach the post.
            byte[] body = event.toString().getBytes(StandardCharsets.UTF_8);
            sender.execute(() -> post(body));
        } catch (Exception e) {
            // telemetry never disturbs the app
        }
    }

    private static void post(byte[] body) {
        try {
            // The property is read on every post, so a change applies to the events that follow.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("telemetry.url", DEFAULT_URL)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Reading the response code makes the request complete, and the answer itself is
            // ignored.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // dropped
        }
    }
}
