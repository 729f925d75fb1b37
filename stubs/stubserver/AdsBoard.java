/*
 * Stand-in for the ads board's server (ads.example and ob.board.example, the same paths on both): the
 * rubric tree with live ad counts, a rubric's filters, the ads narrowed by search text, filters and
 * range bounds in the chosen order, and the registration (which adds an ad) and login pages. It works
 * from stubs/server-data/ads.example/board.json; the ad images are files beside it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdsBoard {

    private static final String[] HOSTS = {"ads.example", "ob.board.example"};
    private static JsonObject board;
    /** phone -> {password, name} of the users registered through the registration page. */
    private static final Map<String, String[]> users = new HashMap<>();

    public static void register() {
        for (String host : HOSTS) {
            String main = host + "/index.php/main/";
            StubServer.route(main + "device/get_categories", json(AdsBoard::categories));
            StubServer.route(main + "device/ajax_device_get_cat_par", json(AdsBoard::rubricFilters));
            StubServer.route(main + "device/get_ad", json(AdsBoard::ads));
            StubServer.route(main + "registration_device", AdsBoard::registration);
            StubServer.route(main + "login_device", AdsBoard::login);
        }
    }

    private interface JsonAnswer {
        JsonElement answer(HttpExchange exchange) throws IOException;
    }

    private static HttpHandler json(JsonAnswer answer) {
        return exchange -> {
            String body;
            synchronized (AdsBoard.class) {
                body = answer.answer(exchange).toString();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            StubServer.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        };
    }

    private static JsonObject board() throws IOException {
        if (board == null) {
            File file = new File(new File(StubServer.DATA, "ads.example"), "board.json");
            board = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return board;
    }

    private static JsonArray allAds() throws IOException {
        return board().getAsJsonArray("ads");
    }

    /** Main rubrics carry their position in g_sort; their children follow with g_sort null. */
    private static JsonElement categories(HttpExchange exchange) throws IOException {
        JsonArray answer = new JsonArray();
        int position = 0;
        for (JsonElement main : board().getAsJsonArray("rubrics")) {
            answer.add(rubric(main.getAsJsonObject(), String.valueOf(++position), null));
            for (JsonElement child : main.getAsJsonObject().getAsJsonArray("children")) {
                int count = 0;
                for (JsonElement ad : allAds()) {
                    if (string(ad, "category").equals(string(child, "id"))) count++;
                }
                answer.add(rubric(child.getAsJsonObject(), null, String.valueOf(count)));
            }
        }
        return answer;
    }

    private static JsonObject rubric(JsonObject rubric, String gSort, String count) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", string(rubric, "id"));
        answer.addProperty("name", string(rubric, "name"));
        answer.add("g_sort", gSort == null ? JsonNull.INSTANCE : new JsonPrimitive(gSort));
        answer.add("count", count == null ? JsonNull.INSTANCE : new JsonPrimitive(count));
        return answer;
    }

    /** The range filters, then the rubric itself, then {"parametrs": [one entry per group value]}. */
    private static JsonElement rubricFilters(HttpExchange exchange) throws IOException {
        String id = query(StubServer.readBody(exchange)).get("id");
        JsonArray answer = new JsonArray();
        JsonObject child = findRubric(id);
        if (child == null) return answer;
        answer.addAll(child.getAsJsonArray("ranges"));
        JsonObject self = new JsonObject();
        self.addProperty("id", id);
        self.addProperty("name", string(child, "name"));
        answer.add(self);
        JsonArray params = new JsonArray();
        for (JsonElement group : child.getAsJsonArray("groups")) {
            for (JsonElement param : group.getAsJsonObject().getAsJsonArray("params")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("ad_group_params_Id", string(group, "id"));
                entry.addProperty("ad_group_params_Name", string(group, "name"));
                entry.addProperty("ad_params_Name", string(param, "name"));
                entry.addProperty("ad_params_Id", string(param, "id"));
                params.add(entry);
            }
        }
        JsonObject last = new JsonObject();
        last.add("parametrs", params);
        answer.add(last);
        return answer;
    }

    private static JsonObject findRubric(String id) throws IOException {
        for (JsonElement main : board().getAsJsonArray("rubrics")) {
            for (JsonElement child : main.getAsJsonObject().getAsJsonArray("children")) {
                if (string(child, "id").equals(id)) return child.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * text_of_find (in the name), category, param_find ("12_/15": every value), and any other key as a
     * range "low_up" ("null" for an open end) on the price or on the ad's value of that name; sort 1 is
     * price up, 2 price down, anything else newest first.
     */
    private static JsonElement ads(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String text = query.getOrDefault("text_of_find", "").toLowerCase(Locale.ROOT);
        String category = query.getOrDefault("category", "");
        List<String> params = query.getOrDefault("param_find", "").isEmpty()
                ? new ArrayList<>() : Arrays.asList(query.get("param_find").split("_/"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : allAds()) {
            JsonObject ad = element.getAsJsonObject();
            if (!string(ad, "name_ad").toLowerCase(Locale.ROOT).contains(text)) continue;
            if (!category.isEmpty() && !string(ad, "category").equals(category)) continue;
            List<String> adParams = new ArrayList<>();
            for (JsonElement param : ad.getAsJsonArray("params")) adParams.add(param.getAsString());
            if (!adParams.containsAll(params)) continue;
            if (inRanges(ad, query)) found.add(ad);
        }
        final String sort = query.getOrDefault("sort", "NULL");
        found.sort((a, b) -> sort.equals("1") ? Double.compare(price(a), price(b))
                : sort.equals("2") ? Double.compare(price(b), price(a))
                : string(b, "data_time_add").compareTo(string(a, "data_time_add")));
        JsonArray answer = new JsonArray();
        for (JsonObject ad : found) {
            JsonObject snap = new JsonObject();
            for (String key : new String[]{"id_ad", "name_ad", "price", "data_time_add", "img_ad"}) {
                snap.addProperty(key, string(ad, key));
            }
            answer.add(snap);
        }
        return answer;
    }

    private static boolean inRanges(JsonObject ad, Map<String, String> query) {
        for (Map.Entry<String, String> range : query.entrySet()) {
            if (Arrays.asList("text_of_find", "category", "sort", "param_find").contains(range.getKey())) continue;
            String[] bounds = range.getValue().split("_", -1);
            if (bounds.length != 2) continue;
            String value = range.getKey().equals("price") ? string(ad, "price")
                    : ad.getAsJsonObject("values").has(range.getKey()) ? string(ad.getAsJsonObject("values"), range.getKey()) : null;
            if (value == null) return false;
            try {
                double number = Double.parseDouble(value);
                if (!bounds[0].equals("null") && number < Double.parseDouble(bounds[0])) return false;
                if (!bounds[1].equals("null") && number > Double.parseDouble(bounds[1])) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    private static double price(JsonObject ad) {
        return Double.parseDouble(string(ad, "price"));
    }

    /** GET: the form; POST: registers the phone (or checks its password) and adds the ad to its rubric. */
    private static void registration(HttpExchange exchange) throws IOException {
        String message = "";
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(StubServer.readBody(exchange));
            synchronized (AdsBoard.class) {
                String phone = form.getOrDefault("phone", "");
                String[] user = users.get(phone);
                if (phone.isEmpty() || form.getOrDefault("password", "").isEmpty()
                        || form.getOrDefault("name_ad", "").isEmpty() || findRubric(form.get("category")) == null
                        || !form.getOrDefault("price", "").matches("\\d+")) {
                    message = "Заполните все поля";
                } else if (user != null && !user[0].equals(form.get("password"))) {
                    message = "Неверный пароль для этого телефона";
                } else {
                    users.put(phone, new String[]{form.get("password"), form.getOrDefault("name", "")});
                    JsonObject ad = new JsonObject();
                    ad.addProperty("id_ad", String.valueOf(100000 + allAds().size()));
                    ad.addProperty("category", form.get("category"));
                    ad.addProperty("name_ad", form.get("name_ad"));
                    ad.addProperty("price", form.get("price"));
                    ad.addProperty("data_time_add", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
                    ad.addProperty("img_ad", "NULL");
                    ad.add("params", new JsonArray());
                    ad.add("values", new JsonObject());
                    allAds().add(ad);
                    message = "Объявление добавлено";
                }
            }
        }
        StringBuilder options = new StringBuilder();
        for (JsonElement main : board().getAsJsonArray("rubrics")) {
            for (JsonElement child : main.getAsJsonObject().getAsJsonArray("children")) {
                options.append("<option value=\"").append(html(string(child, "id"))).append("\">")
                        .append(html(string(child, "name"))).append("</option>");
            }
        }
        page(exchange, "Подать объявление", message,
                "<input name=\"name\" placeholder=\"Ваше имя\"><br><input name=\"phone\" placeholder=\"Телефон\"><br>"
                        + "<input name=\"password\" type=\"password\" placeholder=\"Пароль\"><br>"
                        + "<select name=\"category\">" + options + "</select><br>"
                        + "<input name=\"name_ad\" placeholder=\"Заголовок\"><br><input name=\"price\" placeholder=\"Цена, руб.\"><br>"
                        + "<button>Подать</button>");
    }

    /** GET: the form; POST: checks the phone and password of a user registered here. */
    private static void login(HttpExchange exchange) throws IOException {
        String message = "";
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(StubServer.readBody(exchange));
            synchronized (AdsBoard.class) {
                String[] user = users.get(form.getOrDefault("phone", ""));
                message = user != null && user[0].equals(form.get("password"))
                        ? "Вы вошли как " + user[1] : "Неверный телефон или пароль";
            }
        }
        page(exchange, "Вход", message,
                "<input name=\"phone\" placeholder=\"Телефон\"><br>"
                        + "<input name=\"password\" type=\"password\" placeholder=\"Пароль\"><br><button>Войти</button>");
    }

    private static void page(HttpExchange exchange, String title, String message, String fields) throws IOException {
        String body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><p>" + html(message) + "</p><form method=\"post\">" + fields + "</form></body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        StubServer.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            values.put(URLDecoder.decode(key, "UTF-8"), equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    private static String string(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
