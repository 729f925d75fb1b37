/*
 * Robolectric tests that open the ads board screens (rubric tree, ad list, sort dialog, filters,
 * search and the add page) after StubServer.start. Every test that reads data first waits for the
 * screen's progress bar to reach GONE. openRubric and openItems build an ItemsActivity from an
 * intent and wait for it to load. shownAds renders every row into a "description | price" string
 * so that order and content can be compared as one list. searchableOf builds the SearchableInfo
 * that the search box needs before it can send a query.
 */
package ru.dorberio.allosetia.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertisement.add_ad.Activity_add_ad;
import ru.dorberio.allosetia.advertisement.filters.FiltersActivity;
import ru.dorberio.allosetia.advertisement.items.ItemsActivity;
import ru.dorberio.allosetia.advertisement.rubrics.RubricsActivity;
import stubserver.StubServer;

/** What the ads board does, from its screens against the server stand-in's board. */
@RunWith(RobolectricTestRunner.class)
public class AdsBoardTest {

    @Before
    public void setUp() throws Exception {
        // This runs before every test; the test that stops StubServer starts it again in its
        // finally block.
        StubServer.start();
        // ImageLoader is a process-wide singleton, so the check keeps initialization to the first
        // test that reaches it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        }
    }

    /**
     * Polls up to 400 times at 25 ms each, about 10 seconds, and idles the main looper each round
     * so results posted by background loads reach the views. The final assertion makes a timeout
     * fail the test.
     */
    static void waitUntilLoaded(Activity activity, int progressId) throws InterruptedException {
        View progress = activity.findViewById(progressId);
        for (int i = 0; i < 400 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * The rubric id and name travel as the "intent_rubric_id_key" and "intent_rubric_name_key"
     * extras; the name becomes the action bar title.
     */
    private static ItemsActivity openRubric(String id, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemsActivity.class)
                .putExtra("intent_rubric_id_key", id).putExtra("intent_rubric_name_key", name);
        return openItems(intent);
    }

    private static ItemsActivity openItems(Intent intent) throws InterruptedException {
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class, intent).setup().get();
        waitUntilLoaded(items, R.id.pb_items_loading);
        return items;
    }

    private static List<String> shownAds(Activity items) {
        ListView list = (ListView) items.findViewById(R.id.lv_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh row for each position,
            // so rows that are not laid out on screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            // For example, the first car ad becomes "Toyota Camry | 640000 руб.".
            rows.add(((TextView) row.findViewById(R.id.tv_descr)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_price)).getText());
        }
        return rows;
    }

    @Test
    public void rubricTreeShowsMainRubricsWithTheirChildrenAndAdCounts() throws Exception {
        RubricsActivity rubrics = Robolectric.setupActivity(RubricsActivity.class);
        waitUntilLoaded(rubrics, R.id.pb_rubrics_loading);

        ExpandableListView list = (ExpandableListView) rubrics.findViewById(R.id.lv_rubrics);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // There are two main rubrics; group 1 is real estate, and child (0, 0) is passenger cars
        // with a count of "(4)". Child (0, 2) has its count view hidden.
        assertEquals(2, adapter.getGroupCount());
        View group = adapter.getGroupView(1, false, null, list);
        assertEquals("Недвижимость", ((TextView) group.findViewById(R.id.textGroup)).getText().toString());
        View cars = adapter.getChildView(0, 0, false, null, list);
        assertEquals("Легковые автомобили", ((TextView) cars.findViewById(R.id.textChild)).getText().toString());
        assertEquals("(4)", ((TextView) cars.findViewById(R.id.countChild)).getText().toString());
        assertEquals(View.GONE, adapter.getChildView(0, 2, false, null, list).findViewById(R.id.countChild).getVisibility());
    }

    @Test
    public void aRubricOpensItsAdsNewestFirstAndAnEmptyOneOnlyTells() throws Exception {
        RubricsActivity rubrics = Robolectric.setupActivity(RubricsActivity.class);
        waitUntilLoaded(rubrics, R.id.pb_rubrics_loading);
        ExpandableListView list = (ExpandableListView) rubrics.findViewById(R.id.lv_rubrics);
        // With group 0 expanded, flat position 0 is its header and positions 1 to 3 are its
        // children. Position 3 is child 2, the rubric without a shown count, and clicking it only
        // shows a toast. Position 1 is the car rubric.
        list.expandGroup(0);

        list.performItemClick(null, 3, 0);
        assertNull(shadowOf(rubrics).getNextStartedActivity());
        assertEquals("В рубрике нет товаров", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 1, 0);
        ItemsActivity items = openItems(shadowOf(rubrics).getNextStartedActivity());
        assertEquals("Легковые автомобили", items.getSupportActionBar().getTitle());
        // The expected order is newest first, which differs from the price order in the sort test.
        assertEquals(Arrays.asList("Toyota Camry | 640000 руб.", "Hyundai Solaris хэтчбек | 430000 руб.",
                "ВАЗ 2107, хорошее состояние | 85000 руб.", "Нива 4x4 | 210000 руб."), shownAds(items));
    }

    @Test
    public void sortingByPriceReordersTheAds() throws Exception {
        ItemsActivity items = openRubric("11", "Легковые автомобили");

        // The sort menu item opens a list dialog; choosing position 1 reloads the list in
        // ascending price: 85000, 210000, 430000, 640000.
        shadowOf(items).clickMenuItem(R.id.ads_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        waitUntilLoaded(items, R.id.pb_items_loading);

        assertEquals(Arrays.asList("ВАЗ 2107, хорошее состояние | 85000 руб.", "Нива 4x4 | 210000 руб.",
                "Hyundai Solaris хэтчбек | 430000 руб.", "Toyota Camry | 640000 руб."), shownAds(items));
    }

    @Test
    public void aFilterNarrowsTheAds() throws Exception {
        ItemsActivity items = openRubric("11", "Легковые автомобили");

        shadowOf(items).clickMenuItem(R.id.ads_filters);
        // The filters screen is started for a result, and the same intent is later handed back to
        // receiveResult so the result matches that request.
        Intent toFilters = shadowOf(items).getNextStartedActivityForResult().intent;
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, toFilters).setup().get();
        waitUntilLoaded(filters, R.id.pb_filters_loading);
        // The first spinner row is the gearbox group and the first range row is price; selection 0
        // and an upper bound of 300000 are set.
        LinearLayout gearbox = (LinearLayout) ((LinearLayout) filters.findViewById(R.id.ll_spinners)).getChildAt(0);
        assertEquals("Коробка передач", ((TextView) gearbox.findViewById(R.id.tv_spinner_descr)).getText().toString());
        ((Spinner) gearbox.findViewById(R.id.spinner)).setSelection(0);
        View price = ((LinearLayout) filters.findViewById(R.id.ll_range_filters)).getChildAt(0);
        ((TextView) price.findViewById(R.id.et_up_bound)).setText("300000");
        filters.findViewById(R.id.tv_show_ads).performClick();

        Intent result = shadowOf(filters).getResultIntent();
        // The string is built from the choices: gearbox selection 0 gives param id 12, and the
        // price range with only an upper bound becomes "price=null_300000".
        assertEquals("param_find=12&price=null_300000", result.getStringExtra(FiltersActivity.INTENT_RUBRIC_FILTERS_URL_APPEND_STRING));
        shadowOf(items).receiveResult(toFilters, Activity.RESULT_OK, result);
        waitUntilLoaded(items, R.id.pb_items_loading);
        // Only the two ads priced at or below 300000 remain after the reload.
        assertEquals(Arrays.asList("ВАЗ 2107, хорошее состояние | 85000 руб.", "Нива 4x4 | 210000 руб."), shownAds(items));
    }

    @Test
    public void showAdsAfterTheFiltersFailedToLoadGoesBackWithTheFiltersUnchanged() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra(FiltersActivity.INTENT_RUBRIC_ID_EXTRA_KEY, "11");
        // StubServer is stopped before the screen is built, so the filters load fails and shows
        // the "NO CONNECTION" toast; finally restarts it even when an assertion fails.
        StubServer.stop();
        try {
            FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
            waitUntilLoaded(filters, R.id.pb_filters_loading);
            assertEquals("NO CONNECTION", ShadowToast.getTextOfLatestToast());
            filters.findViewById(R.id.tv_show_ads).performClick();

            // Show ads with no loaded filters closes the screen without a result intent, so the
            // ads list keeps its filters.
            assertTrue(filters.isFinishing());
            assertNull(shadowOf(filters).getResultIntent());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void theSearchBoxSendsItsQueryToTheAdsListWhichListsTheMatches() throws Exception {
        RubricsActivity rubrics = Robolectric.setupActivity(RubricsActivity.class);
        // A MenuBuilder lets onCreateOptionsMenu inflate the menu without an action bar, so the
        // SearchView can be taken from the search item.
        MenuBuilder menu = new MenuBuilder(rubrics);
        rubrics.onCreateOptionsMenu(menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(searchableOf(rubrics));

        // Submitting with true makes the SearchView start the search activity given by the
        // searchable info set above.
        searchView.setQuery("квартира", true);
        Intent search = shadowOf(rubrics).getNextStartedActivity();
        assertEquals(ItemsActivity.class.getName(), search.getComponent().getClassName());
        ItemsActivity items = openItems(search);
        assertEquals(Arrays.asList("Однокомнатная квартира у парка | 1900000 руб.",
                "Двухкомнатная квартира, ремонт | 2750000 руб."), shownAds(items));
    }

    /** What the platform's search service answers: the searchable of the activity's default_searchable. */
    private static SearchableInfo searchableOf(Activity activity) throws Exception {
        PackageManager pm = activity.getPackageManager();
        String target = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        // The meta-data value is appended to the package name as it is, so it has to be a class
        // name that starts with a dot.
        ComponentName searchable = new ComponentName(activity, activity.getPackageName() + target);
        ActivityInfo info = pm.getActivityInfo(searchable, PackageManager.GET_META_DATA);
        // getActivityMetaData is a non-public static method of SearchableInfo, hence setAccessible
        // and a null receiver in invoke.
        Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, XmlPullParser.class, ComponentName.class);
        read.setAccessible(true);
        return (SearchableInfo) read.invoke(null, activity, info.loadXmlMetaData(pm, "android.app.searchable"), searchable);
    }

    @Test
    public void addOpensTheInAppRegistrationPage() throws Exception {
        RubricsActivity rubrics = Robolectric.setupActivity(RubricsActivity.class);

        // The add item opens Activity_add_ad, whose WebView must have loaded the registration
        // page.
        shadowOf(rubrics).clickMenuItem(R.id.add_new_ad);
        Activity_add_ad page = Robolectric.buildActivity(Activity_add_ad.class, shadowOf(rubrics).getNextStartedActivity()).setup().get();

        assertEquals("http://ob.board.example/index.php/main/registration_device",
                shadowOf((WebView) page.findViewById(R.id.add_ad_new)).getLastLoadedUrl());
    }
}
