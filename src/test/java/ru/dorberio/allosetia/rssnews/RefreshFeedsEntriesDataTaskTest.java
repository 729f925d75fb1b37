/*
 * Runs RefreshFeedsEntriesDataTask over the feeds available after StubServer.start() and checks
 * what it stores, reading rows back through the content resolver. The screen it reports to is an
 * anonymous RefreshableActivity that records each callback name in calls, in order. refresh runs
 * the task's background work inline, then idles the main looper so the callbacks posted there run
 * too. publish adds items to a feed beforehand.
 */
package ru.dorberio.allosetia.rssnews;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.dorberio.allosetia.rssnews.provider.FeedData.EntryColumns;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RefreshFeedsEntriesDataTaskTest {

    private final List<String> calls = new ArrayList<>();

    private final RefreshableActivity screen = new RefreshableActivity() {
        @Override
        public void refreshList() {
            calls.add("refreshList");
        }

        @Override
        public void startRefreshData() {
            calls.add("start");
        }

        @Override
        public void endRefreshData() {
            calls.add("end");
        }
    };

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Publishes an RSS item on the server stand-in's feed */
    static void publish(String feed, String item) throws IOException {
        // POSTing to the feed's URL adds the item to that feed; a response of 201 confirms it was
        // taken, and any other code fails the calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://feed.example/rss/" + feed).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(item.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, connection.getResponseCode());
    }

    private void refresh() {
        // With the executor set in setUp, execute() fetches at once; idle() then runs the
        // main-looper work that the recorded calls depend on.
        new RefreshFeedsEntriesDataTask(RuntimeEnvironment.getApplication(), null, screen).execute();
        shadowOf(getMainLooper()).idle();
    }

    private ContentValues entry(String guid) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(EntryColumns.CONTENT_URI,
                null, EntryColumns.GUID + " = ?", new String[]{guid}, null)) {
            // Exactly one row must carry the guid, so every lookup also checks that the item was
            // not stored twice; the guid serves as the assertion's message.
            assertEquals(guid, 1, cursor.getCount());
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    private int entriesCount() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(EntryColumns.CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void storesTheItemsOfEveryFeedAndTellsTheScreen() {
        refresh();

        assertEquals(Arrays.asList("start", "refreshList", "end"), calls);
        assertTrue(entriesCount() >= 9);
        ContentValues sport = entry("http://feed.example/sport/1.html");
        assertEquals("Борцы привезли три золотые медали", sport.getAsString(EntryColumns.TITLE));
        assertEquals("<p>Турнир прошёл в Москве.</p>", sport.getAsString(EntryColumns.DESCRIPTION));
        assertEquals("http://feed.example/img/sport-1.png", sport.getAsString(EntryColumns.ENCLOSURE));
        // The expected time is built with a +03:00 offset and compared as epoch milliseconds, the
        // form DATE is stored in.
        assertEquals(OffsetDateTime.of(2025, 12, 14, 21, 15, 0, 0, ZoneOffset.ofHours(3)).toInstant().toEpochMilli(),
                (long) sport.getAsLong(EntryColumns.DATE));
        assertEquals(3, (long) sport.getAsLong(EntryColumns.FEED_ID));
        assertNull(sport.get(EntryColumns.READDATE));
    }

    @Test
    public void anItemWithoutGuidOrDateFallsBackToItsLinkOrTitleAndTheFetchTime() throws IOException {
        // This item has a link but no guid, and a pubDate that cannot be parsed, so it is looked
        // up by its link and must get the fetch time. Its CDATA title keeps the tags as plain
        // text.
        publish("culture.xml", "<item><title><![CDATA[Новый <b>сезон</b>]]></title>"
                + "<link>http://feed.example/culture/season.html</link><pubDate>вчера</pubDate></item>");
        // With neither guid nor link, the title becomes the guid, which is why entry() finds it by
        // title below.
        publish("culture.xml", "<item><title>Без ссылки</title></item>");
        // Taken before refresh, so any date set at fetch time is at least this value.
        long before = System.currentTimeMillis();

        refresh();

        ContentValues season = entry("http://feed.example/culture/season.html");
        assertEquals("Новый <b>сезон</b>", season.getAsString(EntryColumns.TITLE));
        assertTrue(season.getAsLong(EntryColumns.DATE) >= before);
        assertNull(season.get(EntryColumns.ENCLOSURE));
        assertTrue(entry("Без ссылки").getAsLong(EntryColumns.DATE) >= before);
    }

    @Test
    public void anItemIsStoredOnceHoweverOftenItIsFetched() throws IOException {
        String item = "<item><title>Дважды</title><guid>sport-twice</guid>"
                + "<pubDate>Mon, 01 Jun 2020 10:00:00 +0300</pubDate></item>";
        // The same guid appears twice in one feed and the feed is fetched twice; all of this must
        // still yield one row.
        publish("sport.xml", item);
        publish("sport.xml", item);

        refresh();
        int count = entriesCount();
        refresh();

        assertEquals(count, entriesCount());
        entry("sport-twice");
    }
}
