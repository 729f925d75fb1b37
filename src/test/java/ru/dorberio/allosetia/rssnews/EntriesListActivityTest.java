/*
 * Robolectric tests of the news grid in EntriesListActivity, fed by the feeds served after
 * StubServer.start(). setUp builds the activity through its start-up callbacks and waits in
 * awaitLoaded until the grid's cursor settles. Each test then acts through the menu, a pull
 * gesture, FeedsListActivity or EntryActivity, and reads the grid back through cells() as "title |
 * feed | unread" strings. After another screen has run, returnToGrid pauses and resumes the
 * activity and waits again before the cells are read.
 */
package ru.dorberio.allosetia.rssnews;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.dorberio.allosetia.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntriesListActivityTest {

    private ActivityController<EntriesListActivity> controller;
    private EntriesListActivity activity;
    private StaggeredGridView grid;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Each AsyncTask now runs its background work right on the thread that executes it, so
        // only the callbacks posted to the main looper are left for awaitLoaded to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // as the main menu does before it opens the news
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        controller = Robolectric.buildActivity(EntriesListActivity.class).setup();
        activity = controller.get();
        grid = (StaggeredGridView) activity.findViewById(R.id.entries_grid);
        awaitLoaded();
    }

    /** Lets the grid's loader deliver its new cursor, and the ones that follow it */
    private void awaitLoaded() throws InterruptedException {
        Cursor shown = ((CursorAdapter) grid.getAdapter()).getCursor();
        boolean changed = false;
        // The loop runs at most 500 rounds of 10 ms, about five seconds. It stops once 10 rounds
        // in a row pass with no new cursor after at least one change; if the cursor never changes,
        // all 500 rounds run and the method returns without failing. Example: a swap seen in round
        // 3 keeps quiet at 0 through round 3, then quiet counts 1 to 10 over rounds 4 to 13, and
        // the loop ends after 14 rounds.
        for (int i = 0, quiet = 0; i < 500 && quiet < 10; i++) {
            // The sleep lets real time pass for work done off the main thread; idle() then runs
            // what that work posted to the main looper.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            Cursor now = ((CursorAdapter) grid.getAdapter()).getCursor();
            // Cursors are compared by reference, so any newly delivered cursor object counts as a
            // change, even with the same rows.
            changed |= now != shown;
            quiet = now != shown || !changed ? 0 : quiet + 1;
            shown = now;
        }
    }

    private void returnToGrid() throws InterruptedException {
        controller.pause().resume();
        awaitLoaded();
    }

    /** Title, feed name and boldness of each cell */
    private List<String> cells() {
        ListAdapter adapter = grid.getAdapter();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            TextView title = (TextView) cell.findViewById(R.id.tv_entry_desc);
            cells.add(title.getText() + " | " + ((TextView) cell.findViewById(R.id.tv_entry_feed_name)).getText()
                    + (title.getTypeface().getStyle() == Typeface.BOLD ? " | unread" : ""));
        }
        return cells;
    }

    @Test
    public void showsTheServersEntriesNewestFirstWithTheirFeeds() {
        Cursor cursor = (Cursor) grid.getItemAtPosition(0);
        assertTrue(cursor.getCount() >= 9);
        for (int i = 1; i < cursor.getCount(); i++) {
            // Each getItemAtPosition call moves the one shared cursor, so the date is read right
            // after the call, before the next call moves it on.
            long newer = ((Cursor) grid.getItemAtPosition(i - 1)).getLong(cursor.getColumnIndex("date"));
            assertTrue(newer >= ((Cursor) grid.getItemAtPosition(i)).getLong(cursor.getColumnIndex("date")));
        }
        List<String> cells = cells();
        assertTrue(cells.indexOf("Во Владикавказе открыли новый сквер | Новости | unread")
                < cells.indexOf("Премьера в драматическом театре | Культура | unread"));
        assertTrue(cells.indexOf("Премьера в драматическом театре | Культура | unread")
                < cells.indexOf("Открыт каток в центральном парке | Спорт | unread"));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertNotNull(((ImageView) cell.findViewById(R.id.iv_my_feed)).getDrawable());
    }

    @Test
    public void theRefreshItemAndAPullFetchNewlyPublishedItems() throws Exception {
        int count = grid.getAdapter().getCount();
        RefreshFeedsEntriesDataTaskTest.publish("news.xml", "<item><title>Срочная новость</title>"
                + "<guid>news-urgent</guid><pubDate>Mon, 01 Jun 2020 09:00:00 +0300</pubDate></item>");

        shadowOf(activity).clickMenuItem(R.id.abc_entries_refresh);
        awaitLoaded();
        assertEquals(count + 1, grid.getAdapter().getCount());
        assertTrue(cells().contains("Срочная новость | Новости | unread"));

        RefreshFeedsEntriesDataTaskTest.publish("sport.xml", "<item><title>Новый рекорд</title>"
                + "<guid>sport-record</guid><pubDate>Mon, 01 Jun 2020 08:00:00 +0300</pubDate></item>");
        // The touches drag ptr_layout from near its top down to its last pixel row within 200 ms
        // of event time, which the check below requires to start a refresh.
        View layout = activity.findViewById(R.id.ptr_layout);
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50, layout.getHeight() - 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 50, layout.getHeight() - 1, 0));
        awaitLoaded();
        assertTrue(cells().contains("Новый рекорд | Спорт | unread"));
    }

    @Test
    public void aFeedTurnedOffInTheFeedChoiceLeavesTheGrid() throws Exception {
        // Robolectric records the started intent instead of starting FeedsListActivity, so the
        // test builds that activity from the intent.
        shadowOf(activity).clickMenuItem(R.id.abc_feed_filters);
        Intent choice = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedsListActivity.class.getName(), choice.getComponent().getClassName());
        FeedsListActivity feeds = Robolectric.buildActivity(FeedsListActivity.class, choice).setup().get();
        // Clicking the third feed row turns that feed off; the checks below expect it to be the
        // sport feed, while culture stays.
        shadowOf((android.widget.ListView) feeds.findViewById(R.id.lv_feeds)).performItemClick(2);

        returnToGrid();
        assertFalse(cells().toString().contains("| Спорт"));
        assertTrue(cells().toString().contains("| Культура"));
    }

    @Test
    public void anEntryOpensFromTheGridAndShowsAsReadAfterwards() throws Exception {
        String first = cells().get(0);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The copy gets the MIME type the content resolver reports for the entry URI, so the
        // package manager can match it against the manifest filters and name EntryActivity.
        Intent typed = new Intent(open).setDataAndType(open.getData(), activity.getContentResolver().getType(open.getData()));
        assertEquals(EntryActivity.class.getName(),
                activity.getPackageManager().resolveActivity(typed, 0).activityInfo.name);

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, open).setup().get();
        assertEquals(first, ((TextView) entry.findViewById(R.id.tv_entry_title)).getText() + " | "
                + entry.getSupportActionBar().getTitle() + " | unread");

        returnToGrid();
        // Back on the grid, the same entry is still first but no longer bold, so opening it marked
        // it read without changing the order.
        assertEquals(first.replace(" | unread", ""), cells().get(0));
    }
}
