/*
 * Robolectric tests that drive the directory screens against the app's organizations database,
 * each checking one rule or branch. They cover the nearby filter, a tap during a filter reload,
 * cards with missing fields, rubric grid edit mode, image measuring, the route dialog, the
 * personal page, an unknown organization, the shops catalogue and the about screens. Every test
 * begins with freshStart and reuses the screen helpers of CoreScreensTest. The ids, names and
 * counts it asserts are those of that database.
 */
package ru.dorberio.allosetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorberio.allosetia.CoreScreensTest.card;
import static ru.dorberio.allosetia.CoreScreensTest.idle;
import static ru.dorberio.allosetia.CoreScreensTest.intent;
import static ru.dorberio.allosetia.CoreScreensTest.loadedList;
import static ru.dorberio.allosetia.CoreScreensTest.name;
import static ru.dorberio.allosetia.CoreScreensTest.start;
import static ru.dorberio.allosetia.CoreScreensTest.tap;
import static ru.dorberio.allosetia.CoreScreensTest.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.organizationPersonal.OrganizationPersonalActivity;
import ru.dorberio.allosetia.preferences.AboutActivity;
import ru.dorberio.allosetia.preferences.InfoActivity;

/** The rules and branches the directory screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * The Robolectric application, used for system services and the database helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        // Runs before each test, so singleton state does not carry over from one test to the next;
        // the AllOsetia/data folder is then made under Robolectric's external storage.
        FreshStart.singletons();
        new File(Environment.getExternalStorageDirectory(), "AllOsetia/data").mkdirs();
    }

    @Test
    public void nearbyFilterWaitsForAFixAndKeepsOnlyTheCloseOrganizations() throws Exception {
        // The permission and an enabled GPS provider are set up before the list starts, so the
        // simulated fix below can reach it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OrganizationsListActivity pharmacies = start(OrganizationsListActivity.class, intent(OrganizationsListActivity.class)
                .putExtra("button", "alf_rub").putExtra("rubr_id", new ArrayList<>(Arrays.asList(740L))));
        ListView list = loadedList(pharmacies, R.id.lvMain);
        // Rubric 740 holds two organizations before any filter.
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(pharmacies).clickMenuItem(R.id.abc_action_filters);
        // The result is delivered as if FiltersActivity returned it, with only the first of the
        // four flags set.
        shadowOf(pharmacies).receiveResult(intent(ru.dorberio.allosetia.filters.FiltersActivity.class),
                Activity.RESULT_OK, new Intent().putExtra("result", new boolean[]{true, false, false, false}));
        idle();
        // Until a location arrives, the list keeps both rows.
        assertEquals(2, list.getAdapter().getCount());
        Location atPharmacy5 = new Location(LocationManager.GPS_PROVIDER);
        atPharmacy5.setLatitude(43.0241);
        atPharmacy5.setLongitude(44.6815);
        atPharmacy5.setTime(System.currentTimeMillis());
        // A fix at these coordinates should leave one row, and tapping it must open organization
        // 5.
        shadowOf(locationManager).simulateLocation(atPharmacy5);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(5L, tap(pharmacies, list, 0).getLongExtra("org_id", 0));
    }

    @Test
    public void rowTappedWhileAFilterReloadRunsOpensTheOrganizationItShows() throws Exception {
        OrganizationsListActivity pharmacies = start(OrganizationsListActivity.class, intent(OrganizationsListActivity.class)
                .putExtra("button", "alf_rub").putExtra("rubr_id", new ArrayList<>(Arrays.asList(740L))));
        ListView list = loadedList(pharmacies, R.id.lvMain);
        // Finds which row shows Аптека №5 instead of assuming an order.
        int pharmacy5 = name(list, 0, R.id.tv_org_name).equals("Аптека №5") ? 0 : 1;
        // the reload to the one pharmacy with a site queries at once; its rows wait on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // onActivityResult is called directly, so the reload begins before the tap. The tap must
        // still resolve to organization 5 from the row on screen.
        pharmacies.onActivityResult(OrganizationsListActivity.GET_FILTER, Activity.RESULT_OK,
                new Intent().putExtra("result", new boolean[]{false, false, false, true}));
        assertEquals(5L, tap(pharmacies, list, pharmacy5).getLongExtra("org_id", 0));
    }

    @Test
    public void cardWithoutAddressOpensAndWithoutWorkModeItsRubricOpensTheList() {
        // Writes straight to the database, so card 612 has a null address and card 583 a null work
        // mode.
        SQLiteDatabase db = AllOsetiaDBHelper.getInstance(app).getWritableDatabase();
        db.execSQL("UPDATE organizations SET org_cache_address = NULL WHERE _id = ?", new Object[]{612});
        db.execSQL("UPDATE organizations SET org_cache_mode = NULL WHERE _id = ?", new Object[]{583});
        // The title shows that the card for 612 opened instead of leaving.
        assertEquals("Шиномонтаж у Казбека", card(612).getSupportActionBar().getTitle());

        OrganizationActivity card = card(583);
        // header, address, phone, site, then the rubric
        shadowOf((ListView) card.findViewById(R.id.lvInfo)).performItemClick(4);
        // Rubric ids travel as a serializable list, here the single rubric 7005.
        assertEquals(Arrays.asList(7005L), shadowOf(card).getNextStartedActivity().getSerializableExtra("rubr_id"));
    }

    @Test
    public void rubricGridLeftEditModeEntersItAgainOnALongPress() {
        // A bare activity hosts the grid, with a fresh boolean[4] passed as given.
        AppCompatActivity menu = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TableLayout table = new TableLayout(menu);
        RubricGrid grid = new RubricGrid(menu, table, Options.getInstance(menu), new boolean[4]);
        grid.fillTable();
        // The third cell of the first row, matching grid index 2 in the preference key checked
        // below.
        View pharmacies = ((TableRow) table.getChildAt(0)).getChildAt(2);
        pharmacies.performLongClick();
        grid.exitFromEditMode();
        pharmacies.performLongClick();
        // Passing requires a stored key for grid index 2 after the long press that follows
        // exitFromEditMode.
        assertTrue(Options.getInstance(menu).getPreferences().contains("rubric_ao_grid_index_2"));
    }

    @Test
    public void resizableImageWithoutASizeTakesTheOfferedSize() {
        ResizableImageView image = new ResizableImageView(app);
        // The drawable is given no size, so the expected 100 by 50 is exactly the offered exact
        // width and at-most height.
        image.setImageDrawable(new ShapeDrawable());
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        assertEquals(100, image.getMeasuredWidth());
        assertEquals(50, image.getMeasuredHeight());
    }

    @Test
    public void routeDialogWithLocationOffWaitsForAFixUntilCancelled() {
        // Location is off before the card opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        OrganizationActivity card = card(583);
        shadowOf(card).clickMenuItem(R.id.abc_routing);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets the work posted by the button run, so the next dialog is the latest one.
        idle();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertNull(shadowOf(card).getNextStartedActivity());
        waiting.cancel();
        assertFalse(waiting.isShowing());
    }

    @Test
    public void detailsIconOpensThePersonalPageWithTextAndPhotos() throws Exception {
        // ImageLoader is a process-wide singleton that needs init before displayImage; the guard
        // skips init when an earlier test has already done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
        }
        OrganizationActivity card = card(579);
        ListView info = (ListView) card.findViewById(R.id.lvInfo);
        // Row 1 of the info list is built through the adapter, and its icon is clicked.
        info.getAdapter().getView(1, null, info).findViewById(R.id.iv_info).performClick();
        Intent personal = shadowOf(card).getNextStartedActivity();
        assertEquals(579L, personal.getLongExtra("org_id", 0));

        OrganizationPersonalActivity page = start(OrganizationPersonalActivity.class, personal);
        assertEquals("Медицинский центр «Здоровье»", page.getSupportActionBar().getTitle());
        assertTrue(((TextView) page.findViewById(R.id.tv_personal_text)).getText().length() > 0);
        // Organization 579 yields two photo links, so two image views are added.
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_personal_photos)).getChildCount());
    }

    @Test
    public void unknownOrganizationLeavesWithAMessage() {
        // No organization has id 424242, so the card finishes and shows a toast.
        OrganizationActivity card = card(424242);
        assertTrue(card.isFinishing());
        assertEquals("Организация в БД не найденна!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopsCatalogueLeadsThroughTheTreeToItsBannerOrganization() throws Exception {
        ru.dorberio.allosetia.favShops.MenuActivity shops = start(ru.dorberio.allosetia.favShops.MenuActivity.class,
                intent(ru.dorberio.allosetia.favShops.MenuActivity.class));
        shops.findViewById(R.id.im_for_self).performClick();
        Intent self = shadowOf(shops).getNextStartedActivity();
        // Each step carries a trubr_id down the tree: 1997 from the first button, 1655 from its
        // first row, and at that level the banner leads to organization 11552.
        assertEquals(1997L, self.getLongExtra("trubr_id", 0));

        ru.dorberio.allosetia.favShops.TRubricsListActivity tree = start(ru.dorberio.allosetia.favShops.TRubricsListActivity.class, self);
        Intent clothes = tap(tree, loadedList(tree, R.id.lvMain), 0);
        assertEquals(1655L, clothes.getLongExtra("trubr_id", 0));

        tree = start(ru.dorberio.allosetia.favShops.TRubricsListActivity.class, clothes);
        loadedList(tree, R.id.lvMain);
        ImageView banner = (ImageView) tree.findViewById(R.id.im_lvBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(11552L, shadowOf(tree).getNextStartedActivity().getLongExtra("org_id", 0));
    }

    @Test
    public void aboutInformationShowsTheVersion() throws Exception {
        AboutActivity about = start(AboutActivity.class, intent(AboutActivity.class));
        // Item 3 of the about list is expected to open InfoActivity.
        shadowOf((ListView) about.findViewById(R.id.prefListView)).performItemClick(3);
        Intent info = shadowOf(about).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());

        ListView lines = (ListView) start(InfoActivity.class, info).findViewById(R.id.prefListView);
        // The first line of the info list is the version line.
        assertEquals("Версия: 1.0", lines.getAdapter().getItem(0));
    }

    @Test
    public void aboutMailAndSmsWithNoAppToTakeThemLeaveTheScreenOpen() {
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device without such apps. The screen has to survive that and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AboutActivity about = start(AboutActivity.class, intent(AboutActivity.class));
        ListView items = (ListView) about.findViewById(R.id.prefListView);
        shadowOf(items).performItemClick(0);
        shadowOf(items).performItemClick(2);
        shadowOf(items).performItemClick(1);
        // Item 1 opens a dialog, and its second choice is tapped.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertFalse(about.isFinishing());
    }
}
