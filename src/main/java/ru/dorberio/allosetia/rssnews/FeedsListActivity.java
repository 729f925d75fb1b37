/*
 * Lets the user switch feeds on and off in a multiple-choice list backed by a cursor over the
 * feeds table, ordered by id. Check marks are set once from ISACTIVE after the adapter is
 * attached, and each tap writes the row's new checked state back to that feed's row. The cursor is
 * kept in a field so it lives as long as the adapter, and it is closed in onDestroy.
 */
package ru.dorberio.allosetia.rssnews;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.rssnews.provider.FeedData.FeedColumns;

/**
 * The feed choice: a checked feed is active; the entries of an unchecked one leave the news grid.
 */
public class FeedsListActivity extends AppCompatActivity {

    private ListView feedsListView;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rssnews_feeds_list_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Ленты новостей");

        feedsListView = (ListView) findViewById(R.id.lv_feeds);
        feedsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        cursor = getContentResolver().query(FeedColumns.CONTENT_URI, null, null, null, FeedColumns._ID);
        feedsListView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                cursor, new String[]{FeedColumns.NAME}, new int[]{android.R.id.text1}, 0));
        int isActiveColumn = cursor.getColumnIndex(FeedColumns.ISACTIVE);
        // Cursor position equals list position because the adapter shows this same cursor in the
        // same order. A value of 1 checks the row, and any other value leaves it unchecked.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            feedsListView.setItemChecked(cursor.getPosition(), cursor.getInt(isActiveColumn) == 1);
        }

        feedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                // By the time onItemClick runs, the list has already toggled the row, so
                // isItemChecked gives the new state. Checked stores 1 and unchecked stores 0, and
                // id is the feed's _id supplied by the cursor adapter.
                values.put(FeedColumns.ISACTIVE, feedsListView.isItemChecked(position) ? 1 : 0);
                getContentResolver().update(ContentUris.withAppendedId(FeedColumns.CONTENT_URI, id), values, null, null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closed before super, once the list no longer needs it.
        cursor.close();
        super.onDestroy();
    }
}
