/*
 * Shows one news entry read from the content provider by the intent's URI: title, date,
 * description, link and an optional enclosure image. The cursor is read once in onCreate and
 * closed in finally on every path, including the early return. Opening the entry is what marks it
 * read, by writing READDATE back through the same URI. The provider then notifies observers, so
 * lists over the entries can redraw.
 */
package ru.dorberio.allosetia.rssnews;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.Date;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.rssnews.provider.FeedData.EntryColumns;

/**
 * One news entry, opened by its content URI with the feed's name in the extra "feed_name". An
 * unread entry is marked read.
 */
public class EntryActivity extends AppCompatActivity {

    /**
     * Built when the activity object is constructed, before onCreate; its typefaces are used only
     * from onCreate.
     */
    private Fonts fonts = new Fonts(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rssnews_entry_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra("feed_name"));

        Uri uri = getIntent().getData();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            // When no row matches the URI, for example an id that is not stored, the screen closes
            // at once, and the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                finish();
                return;
            }
            TextView title = (TextView) findViewById(R.id.tv_entry_title);
            // Titles are parsed as HTML, like the description, so markup and entities in feed text
            // are rendered rather than shown raw.
            title.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex(EntryColumns.TITLE))));
            title.setTypeface(fonts.getBig());

            ((TextView) findViewById(R.id.tv_entry_date)).setText(DateFormat.getDateTimeInstance()
                    .format(new Date(cursor.getLong(cursor.getColumnIndex(EntryColumns.DATE)))));

            String description = cursor.getString(cursor.getColumnIndex(EntryColumns.DESCRIPTION));
            TextView descriptionView = (TextView) findViewById(R.id.tv_entry_description);
            // A null description shows empty text, so Html.fromHtml only ever receives non-null
            // input.
            descriptionView.setText(description != null ? Html.fromHtml(description) : "");
            descriptionView.setTypeface(fonts.getSmall());

            ((TextView) findViewById(R.id.tv_entry_link)).setText(cursor.getString(cursor.getColumnIndex(EntryColumns.LINK)));

            ImageView image = (ImageView) findViewById(R.id.iv_entry_image);
            String enclosure = cursor.getString(cursor.getColumnIndex(EntryColumns.ENCLOSURE));
            // Without an enclosure the image view is set to GONE, so it takes no space in the
            // layout.
            if (enclosure != null) {
                ImageLoader.getInstance().displayImage(enclosure, image);
            } else {
                image.setVisibility(View.GONE);
            }

            // Only the first opening stamps READDATE with the current epoch milliseconds. Later
            // openings keep that first read time and make no write.
            if (cursor.isNull(cursor.getColumnIndex(EntryColumns.READDATE))) {
                ContentValues values = new ContentValues();
                values.put(EntryColumns.READDATE, System.currentTimeMillis());
                getContentResolver().update(uri, values, null, null);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar finishes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
