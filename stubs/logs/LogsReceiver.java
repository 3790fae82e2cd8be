// Stand-in for the logs server, which can't be had here.
package logs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** A small JDK HTTP server on 127.0.0.1 that takes the telemetry POSTs and hands on one line per event. */
public final class LogsReceiver {

    /** Starts the receiver on the port (0 picks a free one); each event's body goes to out. */
    public static HttpServer start(int port, Consumer<String> out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                out.accept(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace('\n', ' '));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), System.out::println);
        System.out.println("logs receiver on http://127.0.0.1:" + server.getAddress().getPort() + "/api/logs");
    }
}
