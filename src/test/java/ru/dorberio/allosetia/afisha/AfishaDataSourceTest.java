/*
 * Each test first writes a feed to the file the cached download uses, then has the
 * AfishaDataSource singleton parse it with useData. The feed holds three events, three places and
 * three sections: one ending today, one that ended yesterday and one with "скоро" instead of
 * dates. The tests check which sections and events survive, the category stats, a feed that names
 * a DTD, and the Russian date interval text.
 */
package ru.dorberio.allosetia.afisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AfishaDataSourceTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private AfishaDataSource aDS;

    private static String day(int fromToday) {
        // The date uses the default time zone, so day(0) is today's local date; fromToday * DAY is
        // computed in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * DAY));
    }

    /**
     * Builds one section linking an event id to a place id, with a fixed time and format.
     */
    private static String section(String id, String event, String place, String start, String finish) {
        return "<section id=\"" + id + "\" date_start=\"" + start + "\" date_finish=\"" + finish
                + "\" time=\"19:00\" format=\"2D\"><event id=\"" + event + "\"/><place id=\"" + place + "\"/></section>";
    }

    /** Writes a feed where the cached download lies and parses it as LoadAfishaAsyncTask does. */
    @Before
    public void useFeed() throws Exception {
        String feed = "<?xml version=\"1.0\" encoding=\"utf-8\"?><afisha>"
                + "<event id=\"1\"><type>cinema</type><title>Сегодня</title><country>Россия</country><year>2026</year>"
                + "<trailers><trailer_url>http://www.youtube.com/t1</trailer_url></trailers>"
                + "<text><![CDATA[<p>Описание</p>]]></text></event>"
                + "<event id=\"2\"><type>cinema</type><title>Вчера</title></event>"
                + "<event id=\"3\"><type>theatre</type><title>Без даты</title></event>"
                + "<place id=\"10\"><type>cinema</type><title>Зал 1</title></place>"
                + "<place id=\"11\"><type>cinema</type><title>Зал 2</title></place>"
                + "<place id=\"12\"><type>concert</type><title>Сцена</title></place>"
                + section("1", "1", "10", day(-3), day(0))
                + section("2", "2", "11", day(-3), day(-1))
                + section("3", "3", "12", "скоро", "скоро")
                + "</afisha>";
        // The file goes to AllOsetia/CACHE_PATH on external storage, named by the MD5 of XML_NAME.
        File dir = new File(Environment.getExternalStorageDirectory(), "AllOsetia/" + AfishaDataSource.CACHE_PATH);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, AfishaDataSource.MD5(AfishaDataSource.XML_NAME)))) {
            out.write(feed.getBytes("UTF-8"));
        }
        aDS = AfishaDataSource.getInstance();
        aDS.useData();
    }

    @Test
    public void sectionsFinishedBeforeTodayOrUndatedAreDroppedWithTheirEvents() {
        ArrayList<HashMap<String, String>> sections = aDS.getSections();
        // Section 1 ends today and is kept; section 2 ended yesterday and section 3 has no real
        // dates, so both are dropped.
        assertEquals(1, sections.size());
        assertEquals("1", sections.get(0).get(AfishaDataSource.KEY_EVENT));
        assertEquals("10", sections.get(0).get(AfishaDataSource.KEY_PLACE));

        ArrayList<HashMap<String, String>> events = aDS.getEvents("");
        // Only event 1 remains because events 2 and 3 belonged to dropped sections; places are not
        // pruned, so all three remain below.
        assertEquals(1, events.size());
        assertEquals("Сегодня", events.get(0).get(AfishaDataSource.KEY_TITLE));
        assertEquals("http://www.youtube.com/t1", events.get(0).get(AfishaDataSource.KEY_TRAILERS_URL));
        assertEquals("<p>Описание</p>", events.get(0).get(AfishaDataSource.KEY_TEXT));
        // An element missing from the feed, such as the director, reads as an empty string.
        assertEquals("", events.get(0).get(AfishaDataSource.KEY_DIRECTOR));
        assertEquals(3, aDS.getPlaces("").size());
    }

    @Test
    public void statsListOnlyCategoriesWithCurrentEvents() {
        ArrayList<HashMap<String, String>> stats = aDS.getStats();
        assertEquals(1, stats.size());
        assertEquals("Кино", stats.get(0).get("name"));
        // Only cinema appears: one current event and two cinema places, counting Зал 2 although
        // its section was dropped; theatre and concert have no current events.
        assertEquals("События: 1, Места: 2", stats.get(0).get("stats"));
        assertEquals("0", stats.get(0).get("index"));
    }

    @Test
    public void aFeedNamingItsDtdIsReadWithoutFetchingIt() throws Exception {
        File feed = new File(Environment.getExternalStorageDirectory(),
                "AllOsetia/" + AfishaDataSource.CACHE_PATH + "/" + AfishaDataSource.MD5(AfishaDataSource.XML_NAME));
        String text = new String(Files.readAllBytes(feed.toPath()), "UTF-8");
        // Adds a DOCTYPE naming afisha.dtd, a file that is not written; useData must still succeed
        // and give the same stats.
        Files.write(feed.toPath(), text.replace("<afisha>", "<!DOCTYPE afisha SYSTEM \"afisha.dtd\"><afisha>").getBytes("UTF-8"));

        assertTrue(aDS.useData());
        assertEquals(1, aDS.getStats().size());
    }

    @Test
    public void russianDateIntervalNamesOneDayOrBothEnds() {
        // Equal dates give one day with the month in the genitive, different dates give "с … до
        // …", and a start that is not a date gives null.
        assertEquals("5 марта", AfishaDataSource.getRussianDateInterval("2026-03-05", "2026-03-05"));
        assertEquals("с 28 февраля до 10 марта", AfishaDataSource.getRussianDateInterval("2026-02-28", "2026-03-10"));
        assertNull(AfishaDataSource.getRussianDateInterval("скоро", "2026-03-10"));
    }
}
