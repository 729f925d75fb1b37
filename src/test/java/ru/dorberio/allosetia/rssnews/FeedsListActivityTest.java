/*
 * Checks that turning a feed off in FeedsListActivity removes its entries from the active query
 * that the news grid uses. It also checks that the choice is stored: a new activity shows it, and
 * clicking again brings the entries back.
 */
package ru.dorberio.allosetia.rssnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.rssnews.provider.FeedData.EntryColumns;

@RunWith(RobolectricTestRunner.class)
public class FeedsListActivityTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void addEntry(long feedId, String title) {
        ContentValues values = new ContentValues();
        values.put(EntryColumns.FEED_ID, feedId);
        values.put(EntryColumns.TITLE, title);
        // The title doubles as the GUID, so the two entries never share one.
        values.put(EntryColumns.GUID, title);
        values.put(EntryColumns.DATE, 1L);
        resolver.insert(EntryColumns.CONTENT_URI, values);
    }

    /** The titles that the news grid's query answers */
    private List<String> activeTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = resolver.query(EntryColumns.CONTENT_URI_ACTIVE, null, "isactive = ?", new String[]{"1"},
                "date DESC")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndex(EntryColumns.TITLE)));
            }
        }
        return titles;
    }

    private ListView startFeedsList() {
        return (ListView) Robolectric.setupActivity(FeedsListActivity.class).findViewById(R.id.lv_feeds);
    }

    @Test
    public void aFeedTurnedOffLeavesTheActiveEntriesUntilItIsTurnedOnAgain() {
        addEntry(1, "новость");
        addEntry(2, "спектакль");
        ListView feeds = startFeedsList();
        // The list counts feeds, not entries, and holds three before any refresh; row 1 starts
        // checked.
        assertEquals(3, feeds.getCount());
        assertTrue(feeds.isItemChecked(1));

        // Row 1 is feed 2 here, so turning it off leaves only the feed 1 entry active.
        shadowOf(feeds).performItemClick(1);
        assertEquals(List.of("новость"), activeTitles());

        // A fresh activity must read the turned-off state back from storage.
        feeds = startFeedsList();
        assertFalse(feeds.isItemChecked(1));
        assertTrue(feeds.isItemChecked(0));
        shadowOf(feeds).performItemClick(1);
        // Both entries share date 1, so only the count is checked, not their order.
        assertEquals(2, activeTitles().size());
    }
}
