/*
 * Starts a local logs receiver on a port the system picks, points the telemetry.url property at
 * it, then builds MainActivity under Robolectric. It prints the URL the WebView last loaded and
 * the class behind its "bridge" interface. The property is set before the activity is built, so
 * telemetry the app sends can reach this receiver, which prints each event to standard output.
 */
package com.nateke.videoshrink;

import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import logs.LogsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The start: boots the app under Robolectric with the logs receiver, and prints what the WebView loaded. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        HttpServer logs = LogsReceiver.start(0, System.out::println);
        System.setProperty("telemetry.url", "http://127.0.0.1:" + logs.getAddress().getPort() + "/api/logs");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        System.out.println("loaded " + webView.getLastLoadedUrl());
        System.out.println("JavaScript interface: bridge = " + webView.getJavascriptInterface("bridge").getClass().getName());
        logs.stop(0);
    }
}
