/*
 * Exercises the local SQLite databases under Robolectric: the main organisation database, user
 * data, taxi routes and buildings. FreshStart.singletons() runs before each test, and the first
 * test checks that opening the main helper copies its database onto external storage and records
 * its name in Options. Later tests query through the data source classes, sometimes after editing
 * rows directly, to check weekday filtering, reopening after close, skipping a taxi with an empty
 * route and hiding an expired keyword banner.
 */
package ru.dorberio.allosetia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.dorberio.allosetia.FreshStart;
import ru.dorberio.allosetia.Options;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    private Application app;

    @Before
    public void emptyStorage() throws Exception {
        FreshStart.singletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartOpensEveryDatabaseFromItsAssetWithTheSampleRows() {
        AllOsetiaDBHelper main = AllOsetiaDBHelper.getInstance(app);
        main.openDataBase();

        // The copy must exceed MIN_DB_SIZE_IN_BYTE, so an empty or cut-off file fails here.
        File copied = new File(Environment.getExternalStorageDirectory(), "AllOsetia/data/" + AllOsetiaDBHelper.DATABASE_FIRST_NAME);
        assertTrue(copied.length() > AllOsetiaDBHelper.MIN_DB_SIZE_IN_BYTE);
        assertEquals(AllOsetiaDBHelper.DATABASE_FIRST_NAME, Options.getInstance(app).getXmlDataBaseName());
        assertEquals(24, new OrganizationsDataSource(main).getOrganizationsForUk("", 1).getCount());
        assertEquals(6, new TRubricsDataSource(main).getTRubrics(1L).getCount());

        UserDataSource user = new UserDataSource(UserDataDBHelper.getInstance(app));
        assertTrue(user.addDeviceId(app));
        assertTrue(user.getDeviceId().endsWith("_android"));
        assertEquals(5, new MTaxiDataSource(MTaxiDBHelper.getInstance(app)).getAllTaxi().getCount());
        assertEquals("5", new BuildingsDataSource(BuildingsDBHelper.getInstance(app))
                .getClosestBuildings(new LatLong(43.0240, 44.6816)).get(0).streetNum);
    }

    @Test
    public void rubricListAndSearchFilterByTheSameWeekday() {
        AllOsetiaDBHelper main = AllOsetiaDBHelper.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // Turns Calendar's Sunday-first 1 to 7 into a Monday-first 0 to 6: Monday is (2 + 5) % 7 =
        // 0 and Sunday is (1 + 5) % 7 = 6.
        int monday0 = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Leaves organisation 5 with only its modes row for today, so both queries below find it
        // only if they compute the weekday the same way.
        main.getWritableDatabase().execSQL("DELETE FROM modes WHERE mode_org_id = 5 AND mode_day != ?", new Object[]{monday0});
        OrganizationsDataSource organizations = new OrganizationsDataSource(main);
        // Only the second of the four filter flags is set.
        boolean[] roundTheClock = {false, true, false, false};

        // The filters and the trailing 1 and 0 are the same in both calls, so only rubric list
        // versus search text differs.
        assertTrue(ids(organizations.getOrganizationsByRubricsWithFilters(
                new ArrayList<>(Arrays.asList(740L)), roundTheClock, 1, 0)).contains(5L));
        assertTrue(ids(organizations.getOrganizationsFastWithFilters("аптека", roundTheClock, 1, 0)).contains(5L));
    }

    @Test
    public void aClosedHelperOpensAgainForTheNextDataSource() {
        AllOsetiaDBHelper main = AllOsetiaDBHelper.getInstance(app);
        // The test expects a new data source over the same helper to work after an earlier one was
        // closed.
        new OrganizationsDataSource(main).close();
        assertEquals(24, new OrganizationsDataSource(main).getOrganizationsForUk("", 1).getCount());
        UserDataDBHelper user = UserDataDBHelper.getInstance(app);
        new UserDataSource(user).close();
        // No device id was added in this test, so the getter gives an empty string rather than
        // failing.
        assertEquals("", new UserDataSource(user).getDeviceId());
        BuildingsDBHelper buildings = BuildingsDBHelper.getInstance(app);
        new BuildingsDataSource(buildings).close();
        assertEquals("5", new BuildingsDataSource(buildings).getClosestBuildings(new LatLong(43.0240, 44.6816)).get(0).streetNum);
    }

    @Test
    public void aTaxiWithoutRouteIsSkippedWhileTheOthersNearAPointAreFound() {
        MTaxiDBHelper taxi = MTaxiDBHelper.getInstance(app);
        // A row with an empty route, added before the search; the search must skip it and still
        // log the others it finds.
        taxi.getWritableDatabase().execSQL("INSERT INTO m_taxi (taxi_num, taxi_route) VALUES (?, ?)", new Object[]{"1", ""});
        new MTaxiDataSource(taxi).getMTaxiNearLatLong(new LatLong(43.0300, 44.6807));
        assertTrue(ShadowLog.getLogsForTag("mtaxi_near_point shtiba").get(0).msg.contains("11 "));
    }

    @Test
    public void anExpiredKeywordBannerIsNotFound() {
        OrganizationsDataSource organizations = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(app));
        assertEquals(0, organizations.getItemsContTextByKeyWord(new ArrayList<>(Arrays.asList("такси"))).getCount());
        assertEquals(1, organizations.getItemsContTextByKeyWord(new ArrayList<>(Arrays.asList("аптека"))).getCount());
    }

    /**
     * Collects column 0 of every remaining row; moveToNext starts from before the first row, and
     * the cursor is closed here so callers need not.
     */
    private static ArrayList<Long> ids(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        cursor.close();
        return ids;
    }
}
