/*
 * Drives single screens of the directory app under Robolectric against the sample data. Each test
 * builds an activity from an intent, waits for its list to fill, taps a row and checks the intent
 * that the tap started. It then often builds the next screen from that same intent, so one test
 * follows a user's path from screen to screen. The static helpers keep no state of their own. They
 * sleep and idle the main looper because lists fill only after the activity's setup has returned.
 * freshStart runs before every test, so singletons and the external data folder start anew each
 * time.
 */
package ru.dorberio.allosetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.commonSearch.CommonSearchActivity;
import ru.dorberio.allosetia.commonSearch.GetSearchResults;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.TaxiPaidDataSource;
import ru.dorberio.allosetia.filters.FiltersActivity;
import ru.dorberio.allosetia.mainMenuRubrics.MMRubricsListActivity;
import ru.dorberio.allosetia.mainMenuRubrics.taxiRubric.TaxiRubricActivity;
import ru.dorberio.allosetia.mainMenuSearch.MenuBuildingsSearchListActivity;
import ru.dorberio.allosetia.mainMenuSearch.MenuStreetsSearchListActivity;
import ru.dorberio.allosetia.preferences.Prefs;

/** The directory screens' main paths, one a test, on the sample data. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

    @Before
    public void freshStart() throws Exception {
        // Clears cached singletons first, so a database helper or Options object left by an
        // earlier test in the same sandbox is not reused. Then it creates the AllOsetia/data
        // folder under external storage; mkdirs does nothing if the folder already exists.
        FreshStart.singletons();
        new File(Environment.getExternalStorageDirectory(), "AllOsetia/data").mkdirs();
    }

    /**
     * Advances the paused main looper by 50 ms and runs every task due in that window, including
     * delayed callbacks posted for up to 50 ms ahead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Polls at most 500 times, each round 10 ms of real sleep plus 50 ms of looper time, so it
     * gives up after about 5 s of wall time. When the condition already holds it returns at once
     * without sleeping. If the condition is still false after the last round, the final assertTrue
     * fails the test.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start and resume until it is visible. The single
     * idle afterwards runs work posted during setup before the caller looks at any views.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Builds an explicit intent on the application context; the extras that callers chain onto it
     * are what the screen reads when it starts.
     */
    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static ListView loadedList(Activity activity, int id) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(id);
        // Requires at least one row, so a search that yields nothing fails here inside waitUntil
        // rather than handing back an empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a row the way a user does after the list has bound its rows, last row bound last. */
    static Intent tap(Activity activity, ListView list, int position) {
        // Asks the adapter for its last item before the click, as the javadoc's order requires.
        // Callers only pass lists that are already loaded, because an empty adapter would make
        // this index -1.
        list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        // performItemClick calls the list's item-click listener. getNextStartedActivity then takes
        // the intent that the listener started, or returns null if the tap started nothing.
        shadowOf(list).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Binds a new row for the position with no view to recycle, so the text can be read even for
     * rows that are not laid out on screen.
     */
    static String name(ListView list, int position, int textId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /**
     * Depth-first, pre-order search that may return the root itself. It returns the first match in
     * child order, or null when the tree holds no view of that type.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The extra is put as a long because every caller reads org_id back with getLongExtra. A
     * missing extra there becomes 0, and this method would then open the card for id 0.
     */
    static OrganizationActivity card(long orgId) {
        return start(OrganizationActivity.class, intent(OrganizationActivity.class).putExtra("org_id", orgId));
    }

    @Test
    public void typedSearchReachesTheResultsTheListAndTheCard() throws Exception {
        // A bare AppCompatActivity stands in as the caller of GetSearchResults. The four false
        // flags have the same shape that FiltersActivity takes and returns. execute returns before
        // the results screen has been started, so the test waits until a started intent shows up.
        Activity menu = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new GetSearchResults(menu, 1, 0, new boolean[4]).execute(new ArrayList<>(Arrays.asList("аптека")));
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // Builds the results screen from the captured intent, so the query and flags it sees are
        // exactly the ones GetSearchResults put in.
        CommonSearchActivity results = start(CommonSearchActivity.class, shadowOf(menu).getNextStartedActivity());
        assertEquals("аптека", results.getSupportActionBar().getTitle());

        ListView summary = loadedList(results, R.id.lvMain);
        assertEquals("Организации", name(summary, 0, R.id.tv_cs_item));
        assertEquals("2", name(summary, 0, R.id.tv_cs_item_number));
        ListView ads = (ListView) results.findViewById(R.id.items_ad_context_text);
        assertEquals(1, ads.getAdapter().getCount());
        // Grants CALL_PHONE before the ad's phone button is clicked. The click is then expected to
        // start an intent whose data is a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ads.getAdapter().getView(0, null, ads).findViewById(R.id.imageButton_tel).performClick();
        assertEquals("tel:88672538089", shadowOf(results).getNextStartedActivity().getDataString());

        Intent found = tap(results, summary, 0);
        // The summary row passes button=search, which OrganizationsListActivity receives through
        // this same intent.
        assertEquals("search", found.getStringExtra("button"));

        OrganizationsListActivity orgs = start(OrganizationsListActivity.class, found);
        ListView list = loadedList(orgs, R.id.lvMain);
        // The two rows match the count of "2" shown on the summary row earlier.
        assertEquals(2, list.getAdapter().getCount());
        String first = name(list, 0, R.id.tv_org_name);
        // Comparing the card's title with the first row's name ties the org_id extra to the row
        // that was actually tapped.
        OrganizationActivity card = card(tap(orgs, list, 0).getLongExtra("org_id", 0));
        assertEquals(first, card.getSupportActionBar().getTitle());
    }

    @Test
    public void tappedRubricOpensItsOrganizationsAndTheCardDialsTheNumberAlone() throws Exception {
        RubricsListActivity rubrics = start(RubricsListActivity.class,
                intent(RubricsListActivity.class).putExtra("from", "list"));
        ListView list = loadedList(rubrics, R.id.lvMain);
        assertEquals("АПТЕКИ", name(list, 2, R.id.tv_rubr_name));
        Intent orgsIntent = tap(rubrics, list, 2);
        // rubr_id travels as a serializable list of longs; tapping position 2 gives a list that
        // holds only 740.
        assertEquals(Arrays.asList(740L), orgsIntent.getSerializableExtra("rubr_id"));

        OrganizationsListActivity orgs = start(OrganizationsListActivity.class, orgsIntent);
        assertEquals(2, loadedList(orgs, R.id.lvMain).getAdapter().getCount());

        OrganizationActivity card = card(579);
        ListView info = (ListView) card.findViewById(R.id.lvInfo);
        // header, details, address, then the two phones "number owner"
        assertEquals("8 (8672) 40-57-91 приемная", ((java.util.Map<?, ?>) info.getAdapter().getItem(4)).get("text"));
        // The dial intent carries the number but not the owner word that follows it in the row
        // text. ACTION_DIAL only opens a dialer, so no call permission is granted in this test.
        shadowOf(info).performItemClick(4);
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8 (8672) 40-57-91", dial.getDataString());
    }

    @Test
    public void thematicTreeOpensTheTappedCategoryAndALeafListsItsOrganizations() throws Exception {
        // Opens the tree at trubr_id 1 as its root level.
        TRubricsListActivity tree = start(TRubricsListActivity.class, intent(TRubricsListActivity.class).putExtra("trubr_id", 1L));
        ListView list = loadedList(tree, R.id.lvMain);
        assertEquals("Автомобили", name(list, 0, R.id.tv_trubr_name));
        Intent deeper = tap(tree, list, 0);
        // A category that has children reopens TRubricsListActivity one level deeper, here at id
        // 2300, instead of listing organizations.
        assertEquals(TRubricsListActivity.class.getName(), deeper.getComponent().getClassName());
        assertEquals(2300L, deeper.getLongExtra("trubr_id", 0));

        TRubricsListActivity cars = start(TRubricsListActivity.class, deeper);
        ListView leaves = loadedList(cars, R.id.lvMain);
        assertEquals("АЗС", name(leaves, 0, R.id.tv_trubr_name));
        // A leaf ends the tree: its tap sends button alf_rub_them, a one-element rubr_id list and
        // the leaf's own name as the action bar title.
        Intent orgs = tap(cars, leaves, 0);
        assertEquals("alf_rub_them", orgs.getStringExtra("button"));
        assertEquals(Arrays.asList(500L), orgs.getSerializableExtra("rubr_id"));
        assertEquals("АЗС", orgs.getStringExtra("actionbar"));
    }

    @Test
    public void organizationsIndexNarrowsAsTypedAndOpensTheTappedOne() throws Exception {
        OrganizationsListActivity index = start(OrganizationsListActivity.class,
                intent(OrganizationsListActivity.class).putExtra("button", "alf_uk"));
        ListView list = loadedList(index, R.id.lvMain);
        // The alf_uk index of the sample data holds 24 organizations before any filtering.
        assertEquals(24, list.getAdapter().getCount());

        // No waitUntil follows setQuery, so the list must already be narrowed when setQuery
        // returns; passing false means the query is only typed, not submitted.
        find(index.getWindow().getDecorView(), SearchView.class).setQuery("шиномонтаж", false);
        assertEquals(2, list.getAdapter().getCount());
        String first = name(list, 0, R.id.tv_org_name);
        assertTrue(first.startsWith("Шиномонтаж"));
        long id = tap(index, list, 0).getLongExtra("org_id", 0);
        assertEquals(first, card(id).getSupportActionBar().getTitle());
    }

    @Test
    public void favouriteIsAddedOnTheCardListedAndRemoved() throws Exception {
        OrganizationActivity card = card(1376);
        // Clicking the item that shows the "not favourite" state adds the organization, and the
        // favourites list built afterwards shows it.
        shadowOf(card).clickMenuItem(R.id.abc_fav_false);
        OrganizationsListActivity favs = start(OrganizationsListActivity.class,
                intent(OrganizationsListActivity.class).putExtra("button", "fav"));
        ListView list = loadedList(favs, R.id.lvMain);
        assertEquals("Ресторан «Терек»", name(list, 0, R.id.tv_org_name));

        shadowOf(card).clickMenuItem(R.id.abc_fav_true);
        // A new list is started because the first one loaded before the removal and would still
        // show the old rows.
        favs = start(OrganizationsListActivity.class, intent(OrganizationsListActivity.class).putExtra("button", "fav"));
        TextView empty = (TextView) favs.findViewById(R.id.tv_empty);
        // The empty-state text only becomes visible once loading finds no favourites, so the test
        // waits for it.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(empty.getText().toString().startsWith("Вы можете добавить"));
    }

    @Test
    public void filtersReturnTheTickedSwitchesAndCancelReturnsNothing() throws Exception {
        FiltersActivity filters = start(FiltersActivity.class,
                intent(FiltersActivity.class).putExtra("filters", new boolean[]{true, false, false, false}));
        ListView list = (ListView) filters.findViewById(R.id.lvFilters);
        // getChildAt only works because setup has already laid out all four rows as children.
        // Toggling row 0 off and row 3 on turns {true,false,false,false} into the expected
        // {false,false,false,true}.
        list.getChildAt(0).performClick();
        list.getChildAt(3).performClick();
        filters.findViewById(R.id.filtersOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        assertArrayEquals(new boolean[]{false, false, false, true},
                shadowOf(filters).getResultIntent().getBooleanArrayExtra("result"));

        filters = start(FiltersActivity.class, intent(FiltersActivity.class).putExtra("filters", new boolean[4]));
        // Cancel finishes the screen with RESULT_CANCELED, and no result intent is checked.
        filters.findViewById(R.id.filtersCancel).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filters).getResultCode());
    }

    @Test
    public void taxiChoiceSavesTheTappedRow() throws Exception {
        TaxiRubricActivity taxis = start(TaxiRubricActivity.class, intent(TaxiRubricActivity.class));
        ListView list = (ListView) taxis.findViewById(R.id.taxiPaidList);
        assertEquals(6, list.getAdapter().getCount());
        // Clicking views bound outside the list's layout still changes the rows' state. The ticks
        // are then checked both on a newly bound view and in the stored data.
        list.getAdapter().getView(4, null, list).performClick();
        list.getAdapter().getView(0, null, list).performClick();
        // a row scrolled out and back binds again with the saved tick
        assertTrue(((CheckBox) list.getAdapter().getView(4, null, list).findViewById(R.id.cb_is_active)).isChecked());

        // Reads the saved state back through a newly opened data source, so the check covers the
        // database and not just the views.
        TaxiPaidDataSource source = new TaxiPaidDataSource(taxis);
        source.open();
        Cursor active = source.getPaidTaxi();
        StringBuilder flags = new StringBuilder();
        // Appends each row's active column in cursor order; "011110" means the first and last rows
        // are 0 and the four in between are 1.
        for (active.moveToFirst(); !active.isAfterLast(); active.moveToNext()) flags.append(active.getInt(active.getColumnIndex("active")));
        assertEquals("011110", flags.toString());
    }

    @Test
    public void streetLeadsToItsOrganizations() throws Exception {
        MenuStreetsSearchListActivity streets = start(MenuStreetsSearchListActivity.class,
                intent(MenuStreetsSearchListActivity.class).putExtra("button", "search").putExtra("query", "мира"));
        ListView list = (ListView) streets.findViewById(R.id.menuList);
        assertEquals(1, list.getAdapter().getCount());
        Intent street = tap(streets, list, 0);
        // str_name carries the street type and the name together, and the buildings screen is
        // built from this intent.
        assertEquals("пр. Мира", street.getStringExtra("str_name"));

        MenuBuildingsSearchListActivity buildings = start(MenuBuildingsSearchListActivity.class, street);
        ListView orgs = (ListView) buildings.findViewById(R.id.menuList);
        assertEquals(6, orgs.getAdapter().getCount());
        String second = name(orgs, 1, R.id.tv_name);
        assertEquals(second, card(tap(buildings, orgs, 1).getLongExtra("org_id", 0)).getSupportActionBar().getTitle());
    }

    @Test
    public void streetsAreCountedAndListedInTheChosenTown() throws Exception {
        // Adds a street to city 2 so that a town-limited search has something to find.
        AllOsetiaDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO streets (str_name, str_city_id, str_type) VALUES (?, ?, ?)", new Object[]{"Ленина", 2, "ул."});
        // commit writes synchronously, so SelectTown already reads as "2" when the results screen
        // starts.
        Options.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().putString("SelectTown", "2").commit();
        // Builds the results intent by hand with queries and ne_query, skipping GetSearchResults.
        CommonSearchActivity results = start(CommonSearchActivity.class, intent(CommonSearchActivity.class)
                .putStringArrayListExtra("queries", new ArrayList<>(Arrays.asList("ленина"))).putExtra("ne_query", "ленина"));
        ListView summary = loadedList(results, R.id.lvMain);
        assertEquals("Улицы", name(summary, 0, R.id.tv_cs_item));

        ListView streets = (ListView) start(MenuStreetsSearchListActivity.class, tap(results, summary, 0)).findViewById(R.id.menuList);
        // The row shows str_type, a space, then str_name, so "ул." and "Ленина" become "ул.
        // Ленина".
        assertEquals("ул. Ленина", name(streets, 0, R.id.tv_name));
    }

    @Test
    public void rubricGridOpensItsRubricsAndEditModeOffersThePicker() throws Exception {
        AppCompatActivity menu = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The TableLayout is never attached to a window; fillTable fills its rows, and the cell in
        // row 0, column 2 is used throughout.
        TableLayout table = new TableLayout(menu);
        new RubricGrid(menu, table, Options.getInstance(menu), new boolean[4]).fillTable();
        View pharmacies = ((TableRow) table.getChildAt(0)).getChildAt(2);
        pharmacies.performClick();
        Intent orgs = shadowOf(menu).getNextStartedActivity();
        assertEquals(Arrays.asList(740L), orgs.getSerializableExtra("rubr_id"));
        assertEquals("Аптеки", orgs.getStringExtra("actionbar"));

        // After two long clicks no saved choice remains under rubric_ao_grid_index_2. A plain
        // click then starts MMRubricsListActivity for a result instead of an organizations list.
        pharmacies.performLongClick();
        pharmacies.performLongClick();
        assertFalse(Options.getInstance(menu).getPreferences().contains("rubric_ao_grid_index_2"));
        pharmacies.performClick();
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MMRubricsListActivity.class.getName(), picker.getComponent().getClassName());
        // index_in_grid 2 is the cell's place in the grid: row 0 times four columns plus column 2.
        assertEquals(2, picker.getIntExtra("index_in_grid", -1));
    }

    @Test
    public void settingsHoldTheTownsAndKeepTheChosenRadius() throws Exception {
        Prefs prefs = start(Prefs.class, intent(Prefs.class));
        // Prefs places its PreferenceFragment in android.R.id.content, which is why the preference
        // is looked up through that fragment.
        com.afollestad.materialdialogs.prefs.MaterialListPreference radius =
                (com.afollestad.materialdialogs.prefs.MaterialListPreference)
                        ((android.preference.PreferenceFragment) prefs.getFragmentManager()
                                .findFragmentById(android.R.id.content)).findPreference("OrgRadius");
        assertEquals("0.000041", radius.getValue());
        // setValue persists the string, and Options.getDistance reads it back as the double
        // 0.000182 within 1e-9.
        radius.setValue("0.000182");
        assertEquals(0.000182, Options.getInstance(prefs).getDistance(), 1e-9);

        // A second Prefs screen, built from scratch, shows the value stored earlier, proving that
        // it was persisted.
        prefs = start(Prefs.class, intent(Prefs.class));
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                prefs.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("0.000182", ((android.preference.ListPreference) fragment.findPreference("OrgRadius")).getValue());
        CharSequence[] towns = ((android.preference.ListPreference) fragment.findPreference("SelectTown")).getEntries();
        // The town entries are "Все города" followed by the single town in the sample data.
        assertArrayEquals(new CharSequence[]{"Все города", "Владикавказ"}, towns);
        assertNotNull(fragment.findPreference("SelectMap"));
    }
}
