/*
 * Computes routes on the bundled Vladikavkaz graph between two fixed points and compares route
 * types. distance() loads the graph storage, asks for a path from 43.0330, 44.6890 to 43.0380,
 * 44.6835 and returns the first route's distance from the resulting JSON. The tests check that the
 * foot route is about 860 m and more than 300 m shorter than the car route, that a storage folder
 * holding only the first graph file still routes, and that a missing area gives a null hopper and
 * an error log.
 */
package ru.dorberio.allosetia.map.carRouting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.mapbox.geojson.Point;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.dorberio.allosetia.FreshStart;

@RunWith(RobolectricTestRunner.class)
public class MapCarFootRoutingTest {

    @Before
    public void synchronousTasks() throws Exception {
        FreshStart.singletons();
        // AsyncTasks run inline, so the graph load finishes before the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Distance in metres of the graph's route from Markusa street to prospekt Kosta. */
    private static double distance(int routeType) throws Exception {
        final MapCarFootRouting routing = new MapCarFootRouting();
        routing.setAsset(RuntimeEnvironment.getApplication().getAssets());
        final JSONObject[] found = new JSONObject[1];
        final List<?>[] points = new List<?>[1];
        // The path is requested from the load callback, since it needs the loaded graph.
        routing.mapLoadGraphStorage(() -> routing.mapCalcPath(43.0330, 44.6890, 43.0380, 44.6835, routeType,
                (JSONObject routes, List<Point> listPoint) -> {
                    found[0] = routes;
                    points[0] = listPoint;
                }));
        // Runs the callbacks posted to the main looper, which fill found and points.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject route = found[0].getJSONArray("routes").getJSONObject(0);
        assertTrue(points[0].size() >= 2);
        // The last point must lie within 0.0005 degrees of the destination longitude.
        assertEquals(44.6835, ((Point) points[0].get(points[0].size() - 1)).longitude(), 0.0005);
        return route.getDouble("distance");
    }

    @Test
    public void feetTakeTheFootwayThatCarsGoAround() throws Exception {
        double foot = distance(2);
        double car = distance(1);

        assertEquals(860, foot, 150);
        // The car route must be more than 300 m longer than the foot route; both values are shown
        // on failure.
        assertTrue(car + " vs " + foot, car > foot + 300);
    }

    @Test
    public void aCopyCutShortAfterTheFirstGraphFileIsCompletedOnTheNextLoad() throws Exception {
        // Copies only the first asset file into the storage folder, leaving the graph incomplete;
        // the next load must still give a foot route of about 860 m.
        String first = RuntimeEnvironment.getApplication().getAssets().list("vladikavkaz3")[0];
        File folder = new File(Environment.getExternalStorageDirectory(), "AllOsetia/routing-v3/vladikavkaz3");
        folder.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("vladikavkaz3/" + first)) {
            Files.copy(in, new File(folder, first).toPath());
        }

        assertEquals(860, distance(2), 150);
    }

    @Test
    public void aMissingGraphFolderIsReportedAndNotUsed() {
        MapCarFootRouting routing = new MapCarFootRouting();
        routing.setAsset(RuntimeEnvironment.getApplication().getAssets());
        routing.currentArea = "missing";
        // The sentinel differs from null, so a null result shows the callback ran and saw no
        // hopper.
        Object[] hopper = {"not called"};
        routing.mapLoadGraphStorage(() -> hopper[0] = routing.hopper);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(hopper[0]);
        assertFalse(ShadowLog.getLogsForTag("ERROR").isEmpty());
    }
}
