/*
 * Drives the events screens end to end under Robolectric: each test taps the main menu's events
 * button, waits for the progress dialog to close, then starts the screen that tap asked for and
 * checks the categories, events grid, venue list, event page and venue page built from the served
 * feed. Time moves by hand on the paused main looper through idle(), while load() also sleeps in
 * real time so work off the main thread can finish. The event and venue tests build their own
 * intents from the AfishaDataSource singleton, so they call load() first to fill it.
 */
package ru.dorberio.allosetia.afisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dorberio.allosetia.MenuActivity;
import ru.dorberio.allosetia.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AfishaScreensTest {

    /**
     * Main menu built anew in setUp; load() taps its button and reads which activity that tap
     * started.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // Started before every test; the offline test stops it and restarts it in its finally
        // block.
        StubServer.start();
        // Tears down an image loader singleton left by an earlier test, so building the menu
        // starts from an uninitialised loader.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
    }

    /**
     * Advances the paused main looper by 50 ms, running each task posted for that window; work
     * posted during setup or clicks runs only when this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the main menu's events button, waits out the load and returns the screen it starts. */
    private Intent load() throws Exception {
        // Returns null when the tap starts no activity, which the offline test expects when
        // neither the server nor a readable cached copy is there.
        menu.findViewById(R.id.im_afisha).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Polls at most 500 times, about 5 s of real time: the sleep gives work on other threads
        // time to finish, and idle() runs whatever it posts back to the main thread.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails here if the dialog is still up after the 500 rounds, instead of letting the test
        // read a missing activity.
        assertFalse(progress.isShowing());
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Creates, starts and resumes the screen with the given intent, then idles so work it posted
     * during setup has run before any assertion.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the extras the event and venue screens are started with: the id under the given key
     * plus the events, places and sections lists read from the AfishaDataSource singleton, which
     * these tests fill by calling load() first.
     */
    private static Intent listsIntent(Class<?> screen, String key, int id) {
        AfishaDataSource aDS = AfishaDataSource.getInstance();
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, id)
                .putExtra("eventsListItems", aDS.getEvents("")).putExtra("placesListItems", aDS.getPlaces(""))
                .putExtra("sectionsListItems", aDS.getSections());
    }

    @Test
    public void eventsLoadShowsProgressThenCategoriesWithCounts() throws Exception {
        Intent home = load();
        assertEquals(AfishaActivity.class.getName(), home.getComponent().getClassName());
        // The default passed is true, so a missing extra fails just as a true one would.
        assertFalse(home.getBooleanExtra("old_data", true));

        AfishaActivity activity = start(AfishaActivity.class, home);
        ListView categories = (ListView) activity.findViewById(R.id.lv_afisha_categories);
        assertEquals(4, categories.getAdapter().getCount());
        // Rows are built through getView with no recycled view, the same path the list takes on
        // first layout.
        View cinema = categories.getAdapter().getView(0, null, categories);
        assertEquals("Кино", text(cinema, android.R.id.text1));
        assertEquals("События: 2, Места: 2", text(cinema, android.R.id.text2));
        // No subtitle on freshly loaded data; the offline test below expects one for the cached
        // copy.
        assertNull(activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void withTheServerStoppedTheCachedFeedOpensAsOldDataAndWithoutItNothingOpens() throws Exception {
        // This first load has the server running and leaves the cached copy that the offline loads
        // below open.
        load();
        StubServer.stop();
        try {
            Intent home = load();
            assertTrue(home.getBooleanExtra("old_data", false));
            AfishaActivity activity = start(AfishaActivity.class, home);
            assertEquals(4, ((ListView) activity.findViewById(R.id.lv_afisha_categories)).getAdapter().getCount());
            assertTrue(activity.getSupportActionBar().getSubtitle().toString().startsWith("Сохраненная"));

            // The cache file is named by the MD5 of the feed name under AllOsetia/imgcache;
            // overwriting it with a cut-off document makes the cached copy unparseable, so nothing
            // opens.
            File cached = new File(Environment.getExternalStorageDirectory(), "AllOsetia/imgcache/"
                    + AfishaDataSource.MD5(AfishaDataSource.XML_NAME));
            Files.write(cached.toPath(), "<afisha><event id=\"101\">".getBytes("UTF-8"));
            assertNull(load());
            // With no cached copy and no server, the load ends in a toast and again starts
            // nothing.
            cached.delete();
            assertNull(load());
            assertEquals("Нет соединения с интернетом", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted even when an assertion fails, so the stopped server doesn't carry into
            // other tests.
            StubServer.start();
        }
    }

    @Test
    public void categoryShowsItsEventsGridAndVenues() throws Exception {
        AfishaActivity activity = start(AfishaActivity.class, load());
        // Clicking a category swaps the list for that category's grid and venue list inside the
        // same activity, which is why back returns to the categories below.
        shadowOf((ListView) activity.findViewById(R.id.lv_afisha_categories)).performItemClick(0);
        idle();
        assertEquals("Кино", activity.getSupportActionBar().getTitle());

        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.staggeredGridView1);
        assertEquals(2, grid.getChildCount());
        assertEquals("Снежный перевал", text(grid.getChildAt(0), R.id.textViewTitle));
        assertEquals("Россия 2026", text(grid.getChildAt(0), R.id.textViewCountryYear));
        grid.getChildAt(0).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(AfishaEventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(101, event.getIntExtra("event_id", 0));

        ListView venues = (ListView) activity.findViewById(R.id.lvAfisha);
        assertEquals(2, venues.getAdapter().getCount());
        assertEquals("ул. Примерная, 1", text(venues.getAdapter().getView(0, null, venues), R.id.tv_afisha_place_adress));
        shadowOf(venues).performItemClick(1);
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(AfishaPlaceActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(502, place.getIntExtra("place_id", 0));

        // Back first closes the category view rather than the activity, restoring the list and the
        // default title.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_afisha_categories).getVisibility());
        assertEquals("Афиша", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void eventShowsItsInformationAndScheduleAndOpensVenueImageAndTrailer() throws Exception {
        load();
        AfishaEventActivity activity = start(AfishaEventActivity.class,
                listsIntent(AfishaEventActivity.class, "event_id", 101));
        // getRootView searches the whole window, so text() finds the info fields wherever the
        // layout nests them.
        View info = activity.findViewById(R.id.tv_afisha_event_title).getRootView();
        assertEquals("Снежный перевал", text(info, R.id.tv_afisha_event_title));
        assertEquals("Россия, 2026", text(info, R.id.tv_afisha_event_country_year));
        assertEquals("Длительность: 112 мин.", text(info, R.id.tv_afisha_event_runtime));
        assertEquals("Режиссер: И. Петров", text(info, R.id.tv_afisha_event_director));

        // The trailer button starts an intent whose data is the watch URL; the poster starts the
        // full-screen viewer with the image URL as an extra.
        info.findViewById(R.id.ib_trailer).performClick();
        assertEquals("http://www.youtube.com/watch?v=snow-pass", shadowOf(activity).getNextStartedActivity().getDataString());
        info.findViewById(R.id.iv_afisha_event_img).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(AfishaImageFullScreenActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://feed.example/ya/img/event-101.png", image.getStringExtra("image_url"));

        ListView schedule = (ListView) activity.findViewById(R.id.lvAfisha);
        assertEquals(2, schedule.getAdapter().getCount());
        // Schedule rows are HashMaps keyed title, date and time; the date is matched only by
        // shape, two day numbers each followed by a word.
        HashMap<?, ?> first = (HashMap<?, ?>) schedule.getAdapter().getItem(0);
        assertEquals("Кинотеатр «Северный»", first.get("title"));
        assertTrue(((String) first.get("date")).matches("с \\d+ \\S+ до \\d+ \\S+"));
        assertEquals("10:00, 14:30, 19:00", first.get("time"));
        shadowOf(schedule).performItemClick(0);
        assertEquals(501, shadowOf(activity).getNextStartedActivity().getIntExtra("place_id", 0));
    }

    @Test
    public void venueShowsItsInformationAndScheduleAndOpensEvent() throws Exception {
        load();
        AfishaPlaceActivity activity = start(AfishaPlaceActivity.class,
                listsIntent(AfishaPlaceActivity.class, "place_id", 501));
        View info = activity.findViewById(R.id.tv_afisha_place_title).getRootView();
        assertEquals("Кинотеатр «Северный»", text(info, R.id.tv_afisha_place_title));
        assertEquals("+7 (8672) 00-00-01", text(info, R.id.tv_afisha_place_phone));
        assertEquals("Средний чек: 400 рублей", text(info, R.id.tv_afisha_place_price));

        ListView schedule = (ListView) activity.findViewById(R.id.lvAfisha);
        assertEquals(2, schedule.getAdapter().getCount());
        assertEquals("Город у реки", ((HashMap<?, ?>) schedule.getAdapter().getItem(1)).get("title"));
        shadowOf(schedule).performItemClick(1);
        assertEquals(102, shadowOf(activity).getNextStartedActivity().getIntExtra("event_id", 0));

        // The exit menu item leads back to MenuActivity.
        shadowOf(activity).clickMenuItem(R.id.abc_afisha_exit);
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
