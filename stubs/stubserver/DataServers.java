/*
 * Part of the server stand-in for the app's data servers (updates.example and stat.example; the
 * appsite.example splash banner and the update files are served as is from stubs/server-data):
 *  - updates.example/app_updates/info.html answers the id of the newest update, the largest numeric
 *    folder under server-data/updates.example/app_updates that holds an update.xml;
 *  - stat.example/index.php takes a POST form whose field "key" holds the usage statistics JSON,
 *    keeps it and answers 200, or answers 400 when the body is not that JSON.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataServers {

    private static final List<JsonObject> STATS = Collections.synchronizedList(new ArrayList<JsonObject>());

    static void register() {
        StubServer.route("updates.example/app_updates/info.html", DataServers::newestUpdate);
        StubServer.route("stat.example/index.php", DataServers::stats);
    }

    /** The statistics reports received so far, oldest first. */
    public static List<JsonObject> stats() {
        return new ArrayList<>(STATS);
    }

    private static void newestUpdate(HttpExchange exchange) throws IOException {
        File[] updates = new File(StubServer.DATA, "updates.example/app_updates").listFiles();
        long newest = -1;
        for (File update : updates == null ? new File[0] : updates) {
            if (update.getName().matches("\\d+") && new File(update, "update.xml").isFile())
                newest = Math.max(newest, Long.parseLong(update.getName()));
        }
        if (newest < 0) {
            StubServer.send(exchange, 404, "no update".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 200, String.valueOf(newest).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void stats(HttpExchange exchange) throws IOException {
        JsonObject report = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            for (String field : StubServer.readBody(exchange).split("&")) {
                if (field.startsWith("key=")) report = parseReport(URLDecoder.decode(field.substring(4), "UTF-8"));
            }
        }
        if (report == null) {
            StubServer.send(exchange, 400, "bad statistics".getBytes(StandardCharsets.UTF_8));
            return;
        }
        STATS.add(report);
        System.out.println("stub server: statistics of " + report.getAsJsonObject("user").get("name").getAsString()
                + ": " + report);
        StubServer.send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** The report when json is the app's statistics object (user, views, search, organizations), else null. */
    private static JsonObject parseReport(String json) {
        try {
            JsonElement element = new JsonParser().parse(json);
            if (!element.isJsonObject()) return null;
            JsonObject report = element.getAsJsonObject();
            JsonElement user = report.get("user");
            if (user == null || !user.isJsonObject() || !user.getAsJsonObject().has("name")
                    || !report.has("views") || !report.get("views").isJsonObject()
                    || !report.has("search") || !report.get("search").isJsonArray()
                    || !report.has("organizations") || !report.get("organizations").isJsonArray())
                return null;
            return report;
        } catch (RuntimeException notJson) {
            return null;
        }
    }
}
