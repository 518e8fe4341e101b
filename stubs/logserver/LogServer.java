/*
 * Stand-in for the SDK's log server and its download file (the real servers can't be reached
 * here): a small HTTP server on this machine's loopback address. Every POST to /mobile is kept
 * (path and body); GET /test.gif answers a file of the size it was given; POST /test.gif (the
 * upload test) is read and answered 200.
 */
package logserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogServer {

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public LogServer(int fileSize) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobile", exchange -> {
            received.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/test.gif", exchange -> {
            readAll(exchange.getRequestBody());
            boolean get = "GET".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, get ? fileSize : -1);
            if (get) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(new byte[fileSize]);
                }
            }
            exchange.close();
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile";
    }

    public String downloadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/test.gif";
    }

    /** What was posted to /mobile, oldest first. */
    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }
}
