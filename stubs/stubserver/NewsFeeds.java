/*
 * Stand-in for the news feeds on feed.example (part of the server stand-in StubServer): GET
 * /rss/<feed>.xml answers the RSS document of stubs/server-data/feed.example/rss/<feed>.xml with the
 * items published to that feed since the start; POST /rss/<feed>.xml publishes the <item> element
 * in the request body to it. The enclosure images under /img/ are served from the data files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeeds {

    private static final Map<String, List<String>> PUBLISHED = new HashMap<>();

    static void register() {
        StubServer.route("feed.example/rss/", NewsFeeds::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(new File(StubServer.DATA, "feed.example"), path);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(StubServer.DATA.getCanonicalPath())) {
            StubServer.send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (PUBLISHED) {
            List<String> items = PUBLISHED.computeIfAbsent(path, key -> new ArrayList<>());
            if ("POST".equals(exchange.getRequestMethod())) {
                items.add(StubServer.readBody(exchange));
                StubServer.send(exchange, 201, new byte[0]);
                return;
            }
            String document = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int channelEnd = document.lastIndexOf("</channel>");
            document = document.substring(0, channelEnd) + String.join("\n", items) + document.substring(channelEnd);
            StubServer.send(exchange, 200, document.getBytes(StandardCharsets.UTF_8));
        }
    }
}
