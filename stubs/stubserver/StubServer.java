/*
 * Stand-in for the app's servers (appsite, updates, stat, ads, ob.board, feed, data-host, media .example),
 * which cannot be had here. One small HTTP server on port 80 of the address that stubs/hosts gives the
 * app's host names: it answers each request by its Host header, from the routes the stand-in's parts
 * register, or else from the files under stubs/server-data/<host>/<path>. Every request is logged.
 * Run it alone with `java stubserver.StubServer`, or start it from a test with StubServer.start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/server-data"));

    /** "host/path-prefix" -> handler; the longest matching prefix answers. */
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();

    static {
        // each part of the stand-in registers its routes here
        DataServers.register();
        AdsBoard.register();
        AfishaFeed.register();
        NewsFeeds.register();
    }

    /** Where the running server is kept: the JVM's properties, shared by Robolectric's class loaders. */
    private static final String RUNNING = "stubserver.running";

    /** Starts the server once per JVM; one already bound on the port (another process's) is kept. */
    public static synchronized void start() throws IOException {
        if (System.getProperties().get(RUNNING) != null) return;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("appsite.example"), 80), 50);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", StubServer::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static synchronized void stop() {
        HttpServer server = (HttpServer) System.getProperties().remove(RUNNING);
        if (server != null) server.stop(0);
    }

    static void route(String hostAndPath, HttpHandler handler) {
        ROUTES.put(hostAndPath, handler);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        System.out.println("stub server: " + exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
        try {
            HttpHandler best = null;
            int bestLength = -1;
            for (Map.Entry<String, HttpHandler> route : ROUTES.entrySet()) {
                if ((host + path).startsWith(route.getKey()) && route.getKey().length() > bestLength) {
                    best = route.getValue();
                    bestLength = route.getKey().length();
                }
            }
            if (best != null) {
                best.handle(exchange);
            } else {
                File file = new File(new File(DATA, host), path);
                if (file.isFile() && file.getCanonicalPath().startsWith(DATA.getCanonicalPath())) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server: listening on " + InetAddress.getByName("appsite.example").getHostAddress() + ":80");
        Thread.currentThread().join();
    }
}
