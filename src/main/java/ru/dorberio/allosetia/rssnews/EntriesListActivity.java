/*
 * Shows active news entries, newest first, in a staggered grid filled by loader 0 through
 * EntriesListAdapter. A RefreshFeedsEntriesDataTask, given this activity, starts on
 * pull-to-refresh, from the refresh menu item, and on first creation unless the "update" extra is
 * false. The RefreshableActivity callbacks drive the pull-to-refresh indicator, and refreshList
 * reloads loader 0. Tapping a cell opens that entry's content URI with its feed name as an extra.
 */
package ru.dorberio.allosetia.rssnews;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.MenuActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.rssnews.provider.FeedData;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class EntriesListActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, RefreshableActivity {

    private StaggeredGridView entriesGridView;
    private Uri uri;
    /**
     * Passed to EntriesListAdapter, which takes its small typeface from it.
     */
    private Fonts fonts = new Fonts(this);
    /**
     * Lets the anonymous refresh listener pass this activity as a Context.
     */
    private Context context;

    private PullToRefreshLayout mPullToRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rssnews_feed_entries_list_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Новости");

        context = this;
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                // Mark All Children as pullable
                .allChildrenArePullable()
                        // Set a OnRefreshListener
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {

                        // A new task is created for each pull, since one task instance can be
                        // executed only once.
                        RefreshFeedsEntriesDataTask refreshTask = new RefreshFeedsEntriesDataTask(context, null, EntriesListActivity.this);
                        refreshTask.execute();

                    }
                })
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);



        entriesGridView = (StaggeredGridView) findViewById(R.id.entries_grid);
        // Set before initLoader below, because onCreateLoader queries this URI.
        uri = FeedData.EntryColumns.CONTENT_URI_ACTIVE;
        // Starts with no cursor; onLoadFinished swaps one in when the loader delivers.
        entriesGridView.setAdapter(new EntriesListAdapter(this, null, fonts));

        entriesGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // For a cursor adapter the item is its cursor moved to that row; column 0
                        // is read as the entry id.
                        Cursor cursor = (Cursor) entriesGridView.getItemAtPosition(position);
                        long cursorId = cursor.getLong(0);




                        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
                                FeedData.EntryColumns.CONTENT_URI, cursorId));
                        intent.putExtra("feed_name", cursor.getString(cursor.getColumnIndex("feeds.name"))); // NB from table Feeds
                        startActivity(intent);
                    }
                });

        entriesGridView.setSelector(getResources().getDrawable(R.drawable.afisha_selector));

        //Создает загрузчик в соответствии с id = 0 и использует переданные аргументы
        getSupportLoaderManager().initLoader(0, null, this);

        // Refreshes only on a fresh start, not when restoring saved state, and only if the
        // launching intent does not set "update" to false; an absent extra counts as true.
        if (savedInstanceState == null && getIntent().getBooleanExtra("update", true)) {
            //обновление данных
            RefreshFeedsEntriesDataTask refreshTask = new RefreshFeedsEntriesDataTask(this, null, this);
            refreshTask.execute();
        }
    }

    @Override
    public void refreshList() {
        // Null until initLoader has created loader 0.
        Loader<Object> loader = getSupportLoaderManager().getLoader(0);

        if (loader != null) {
            // A started loader reloads its query at once; a stopped one is marked to reload when
            // started again.
            loader.onContentChanged();
        }
    }

    @Override
    public void startRefreshData() {
        // Requires onCreate to have run, since the layout field is set there.
        mPullToRefreshLayout.setRefreshing(true);
    }

    @Override
    public void endRefreshData() {
        // Notify PullToRefreshLayout that the refresh has finished
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    /**
     * Создает меню.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_rssnews_entries_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.abc_entries_refresh:
                RefreshFeedsEntriesDataTask refreshTask = new RefreshFeedsEntriesDataTask(this, null, this);
                refreshTask.execute();
                break;
            case R.id.abc_feed_filters:
                Intent intent = new Intent(this, FeedsListActivity.class);
                startActivity(intent);
                break;
            // The Up button starts MenuActivity as a new launch rather than finishing this
            // activity.
            case android.R.id.home:
                startActivity(new Intent(this, MenuActivity.class));
                break;
        }

        // Returns true for every item, including ids not handled by the switch.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("orientation_portrait", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen so the grid shows data changed while it was
        // hidden.
        refreshList();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by date descending, so the newest entries come first.
        StringBuilder sort = new StringBuilder("date").append(" DESC");

        // The selection keeps only rows whose isactive column equals "1".
        return new CursorLoader(this, uri, null, "isactive = ?", new String[]{"1"}, sort.toString());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((ResourceCursorAdapter) entriesGridView.getAdapter()).swapCursor(data);
    }

    /**
     * Drops the cursor so the adapter holds no reference once the loader's data is released.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((ResourceCursorAdapter) entriesGridView.getAdapter()).swapCursor(null);
    }



}
