/*
 * Unit-tests the minibus routing pieces without any screen. Coordinate strings are parsed into
 * doubles, a point is snapped onto a segment and onto the nearest segment of a route, and the best
 * routes are picked from a table. The routes helper fills a MatrixCursor with the same columns
 * that MTaxiRoutes reads from the database, giving the rows ids counted from 1. Distances in these
 * tests are plain differences in degrees, so the expected values are worked by hand.
 */
package ru.dorberio.allosetia.map.mtaxiRouting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dorberio.allosetia.map.mapsForgeMap.RoutesManager;

@RunWith(RobolectricTestRunner.class)
public class MTaxiRoutesTest {

    private static MTaxiRoutes routes(String[]... rows) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "taxi_num", "taxi_route", "taxi_route_back"});
        for (int i = 0; i < rows.length; i++) {
            // Each row array is the route number, the way there and the way back, in that order.
            cursor.addRow(new Object[]{i + 1, rows[i][0], rows[i][1], rows[i][2]});
        }
        return new MTaxiRoutes(cursor);
    }

    @Test
    public void routeStringsTakeCommaOrDotDecimalsAndRunsOfSpaces() {
        assertArrayEquals(new double[]{43.02, 44.68, 43.03, 44.69},
                RoutesManager.getParsedCords("43,02  44.68 43,03   44.69"), 1e-12);
    }

    @Test
    public void aPointSnapsToItsFootOnTheSegmentOrToTheNearerEnd() {
        GPSSegment segment = new GPSSegment(new GPSPoint(0, 0), new GPSPoint(0, 4));

        // The point (3, 1) drops onto the segment from (0, 0) to (0, 4) at its foot (0, 1), a
        // distance of 3.
        SnappedPoint inside = segment.getSnappedPoint(new GPSPoint(3, 1));
        assertEquals(3, inside.getDistance(), 1e-9);
        assertEquals(0, inside.getGPSPoint().getLat(), 1e-9);
        assertEquals(1, inside.getGPSPoint().getLong(), 1e-9);

        // The point (0, 7) is past the end (0, 4), so it snaps to that end, again at a distance of
        // 3.
        SnappedPoint beyond = segment.getSnappedPoint(new GPSPoint(0, 7));
        assertEquals(3, beyond.getDistance(), 1e-9);
        assertEquals(4, beyond.getGPSPoint().getLong(), 1e-9);
    }

    @Test
    public void theNearestSegmentGivesTheSnappedPointItsIndex() {
        // Three points make two segments: index 0 runs along latitude 43.00 and index 1 along
        // longitude 44.62.
        MTaxiRoute route = new MTaxiRoute("43.00 44.60 43.00 44.62 43.02 44.62", "5");

        // The point is 0.001 east of segment 1 and 0.01 from segment 0, so segment 1 is the
        // nearest.
        SnappedPoint snapped = route.distanceTo(new GPSPoint(43.01, 44.621));

        assertEquals(1, snapped.getSegmentIndex());
        assertEquals(0.001, snapped.getDistance(), 1e-9);
    }

    @Test
    public void bestRoutesKeepThoseWithinTheDeltaOfTheBestAndTravelDirection() {
        String east = "43.00 44.60 43.00 44.65 43.00 44.70";
        String west = "43.00 44.70 43.00 44.65 43.00 44.60";
        // Route 1 runs east with a way back west; route 2 runs east 0.001 north of it with no way
        // back; route 3 lies 0.05 north.
        MTaxiRoutes all = routes(
                new String[]{"1", east, west},
                new String[]{"2", "43.001 44.60 43.001 44.70", ""},
                new String[]{"3", "43.05 44.60 43.05 44.70", ""});

        // From latitude 43.0002, route 1 is 0.0002 away, route 2 is 0.0008 and route 3 is 0.0498,
        // so only routes 1 and 2 are expected; route 1 comes first and is taken in its forward
        // direction.
        MTaxiBestRoutesResult eastward = all.findBestRoutes(new GPSPoint(43.0002, 44.61), new GPSPoint(43.0002, 44.69));
        assertArrayEquals(new String[]{"1", "2"}, eastward.getBestRoutesNameArray());
        assertFalse(eastward.getNextRoute().isBackDirection());

        // Travelling west, route 1 is best on its way back, and on that way the start snaps to a
        // segment no later than the end's.
        MTaxiBestRoutesResult westward = all.findBestRoutes(new GPSPoint(43.0002, 44.69), new GPSPoint(43.0002, 44.61));
        MTaxiRouteResult best = westward.getNextRoute();
        assertEquals("1", best.getRoute().getRouteName());
        assertTrue(best.isBackDirection());
        assertTrue(best.getSnappedPointStart().getSegmentIndex() <= best.getSnappedPointEnd().getSegmentIndex());
    }

    @Test
    public void anEmptyRouteTableGivesNoRoutes() {
        // With no rows the result holds no routes, so getCount is 0.
        assertEquals(0, routes().findBestRoutes(new GPSPoint(43.0, 44.6), new GPSPoint(43.0, 44.7)).getCount());
    }
}
