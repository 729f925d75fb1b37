/*
 * Stand-in for the events feed http://feed.example/ya/afisha.xml of the app's feed server. The feed
 * is kept in server-data/feed.example/ya/afisha.xml with its dates written as of the day its root
 * names in dates_from; it is served with every date moved by the days from then to today, so its
 * sections stay current at any run. The poster and venue images it names lie as files under
 * server-data/feed.example/ya/img/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AfishaFeed {

    private static final Pattern DATE = Pattern.compile("(date_start|date_finish|dates_from)=\"(\\d{4}-\\d{2}-\\d{2})\"");

    static void register() {
        StubServer.route("feed.example/ya/afisha.xml", AfishaFeed::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        File file = new File(StubServer.DATA, "feed.example/ya/afisha.xml");
        String feed = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        StubServer.send(exchange, 200, movedTo(feed, LocalDate.now()).getBytes(StandardCharsets.UTF_8));
    }

    private static String movedTo(String feed, LocalDate today) {
        Matcher from = Pattern.compile("dates_from=\"(\\d{4}-\\d{2}-\\d{2})\"").matcher(feed);
        long days = from.find() ? ChronoUnit.DAYS.between(LocalDate.parse(from.group(1)), today) : 0;
        Matcher date = DATE.matcher(feed);
        StringBuffer moved = new StringBuffer();
        while (date.find()) {
            date.appendReplacement(moved, date.group(1) + "=\"" + LocalDate.parse(date.group(2)).plusDays(days) + "\"");
        }
        date.appendTail(moved);
        return moved.toString();
    }
}
