/*
 * Inserts one entry straight through the content resolver, opens EntryActivity on its URI as the
 * grid would, and checks the rendered title and text, the hidden image and the read time stored in
 * the entry row. readDate gives that time back, or null while the row is unread, and open starts a
 * fresh activity on each call.
 */
package ru.dorberio.allosetia.rssnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.rssnews.provider.FeedData.EntryColumns;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Long readDate(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // isNull is checked first because getLong would give 0 for a NULL column, which could
            // not be told apart from a stored time.
            return cursor.isNull(cursor.getColumnIndex(EntryColumns.READDATE))
                    ? null : cursor.getLong(cursor.getColumnIndex(EntryColumns.READDATE));
        }
    }

    private EntryActivity open(Uri uri) {
        // The feed_name extra is what the action bar title shows, as the first check asserts.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).putExtra("feed_name", "Культура");
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    @Test
    public void anEntryWithoutImageShowsItsTextAndKeepsTheTimeItWasFirstRead() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put(EntryColumns.FEED_ID, 2);
        values.put(EntryColumns.TITLE, "Премьера &laquo;Сада&raquo;");
        values.put(EntryColumns.DESCRIPTION, "<p>Спектакль покажут <b>трижды</b>.</p>");
        values.put(EntryColumns.LINK, "http://feed.example/culture/1.html");
        values.put(EntryColumns.GUID, "http://feed.example/culture/1.html");
        values.put(EntryColumns.DATE, 1765728000000L);
        Uri uri = resolver.insert(EntryColumns.CONTENT_URI, values);

        EntryActivity entry = open(uri);

        assertEquals("Культура", entry.getSupportActionBar().getTitle());
        assertEquals("Премьера «Сада»", ((TextView) entry.findViewById(R.id.tv_entry_title)).getText().toString());
        // trim drops the line breaks that the paragraph tag leaves around the converted text.
        assertEquals("Спектакль покажут трижды.",
                ((TextView) entry.findViewById(R.id.tv_entry_description)).getText().toString().trim());
        assertEquals(View.GONE, entry.findViewById(R.id.iv_entry_image).getVisibility());
        Long firstRead = readDate(uri);
        assertNotNull(firstRead);

        // The pause makes a second stamping of the read time give a different value, so the
        // equality below shows that the first one was kept.
        Thread.sleep(5);
        open(uri);
        assertEquals(firstRead, readDate(uri));
    }
}
