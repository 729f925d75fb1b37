/*
 * Tests the offline Mapsforge map screen under Robolectric, reaching it the way a user would: from
 * an organization card, a search list, the street list, the minibus drawer, building taps and the
 * routing tools. A map is opened by replaying the intent that the earlier screen recorded, then
 * inspected through the first layer manager's layers, where the newest marker or polyline is last.
 * Taps are sent straight to the first map view's onTouchEvent at a marker's projected pixel plus
 * its offsets, or passed in as onMapClick coordinates. routeFromTheCard feeds a simulated GPS fix
 * into the card's route dialog so minibus and car routes can be checked.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorberio.allosetia.CoreScreensTest.waitUntil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.dorberio.allosetia.FreshStart;
import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.OrganizationsListActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.MTaxiDBHelper;
import ru.dorberio.allosetia.mainMenuSearch.MenuStreetsSearchListActivity;

@RunWith(RobolectricTestRunner.class)
public class MapsForgeMapActivityTest {

    @Before
    public void freshStart() throws Exception {
        // Each test starts from fresh singletons, so menus, routing state and the database match
        // the test data.
        FreshStart.singletons();
    }

    private static MapsForgeMapActivity open(Intent intent) {
        ActivityController<MapsForgeMapActivity> controller = Robolectric.buildActivity(MapsForgeMapActivity.class, intent);
        // setup() takes the activity through create, start and resume, so the map view and its
        // layers exist when it is returned.
        return controller.setup().get();
    }

    /** Touches the map view where the marker's bitmap is drawn. */
    static void tap(MapsForgeMapActivity activity, Marker marker) {
        // Projecting the marker's position gives pixel coordinates on the current view; adding the
        // marker's offsets moves the touch to where its bitmap is drawn, not to its anchor.
        Point p = new MapViewProjection(activity.mapViews.get(0)).toPixels(marker.getPosition());
        touch(activity, (float) p.x + marker.getHorizontalOffset(), (float) p.y + marker.getVerticalOffset());
    }

    private static void touch(MapsForgeMapActivity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Events go straight to onTouchEvent with no looper idling, so the map view must handle
        // the tap at once.
        activity.mapViews.get(0).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.mapViews.get(0).onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void anOrganizationGetsAMarkerWhoseBubbleOpensItsCard() throws InterruptedException {
        MapsForgeMapActivity activity = open(new Intent().putExtra("show", "org").putExtra("_id", 583L));

        Layers layers = activity.layerManagers.get(0).getLayers();
        // The organization's marker is expected to be the last layer added.
        Marker bubble = (Marker) layers.get(layers.size() - 1);
        assertEquals(new LatLong(43.0305, 44.6806), bubble.getPosition());
        assertEquals("Ювелирный салон «Золото Алании»", activity.getSupportActionBar().getTitle());

        // the map glides to the organization on the animator's thread; the tap waits until it is there
        MapViewPosition position = activity.mapViews.get(0).getModel().mapViewPosition;
        // The projection in tap depends on the current centre, so tapping before the glide ends
        // would miss the bitmap; 1e-4 degrees is the tolerance on the centre.
        waitUntil(() -> position.getCenter().distance(bubble.getPosition()) <= 1e-4);
        tap(activity, bubble);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), card.getComponent().getClassName());
        // The bubble's tap must open the same organization, 583, that the map was asked to show.
        assertEquals(583L, card.getLongExtra("org_id", 0));
    }

    @Test
    public void searchResultsFromTheListShowAsMarkersWithBubbles() {
        // The search runs in an AsyncTask, which now finishes inline before the menu is clicked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OrganizationsListActivity list = Robolectric.buildActivity(OrganizationsListActivity.class, new Intent()
                .putExtra("button", "search").putExtra("sText", "аптека").putExtra("actionbar", "Аптеки")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).clickMenuItem(R.id.abc_action_show_on_map);
        Intent toMap = shadowOf(list).getNextStartedActivity();
        assertEquals(MapsForgeMapActivity.class.getName(), toMap.getComponent().getClassName());

        MapsForgeMapActivity activity = open(toMap);
        List<Marker> markers = markers(activity);
        // The pharmacy search is expected to give two markers; the action bar carries the
        // "actionbar" extra as its title.
        assertEquals(2, markers.size());
        assertEquals("Аптеки", activity.getSupportActionBar().getTitle());

        tap(activity, markers.get(0));
        // Tapping the first result adds one layer, its bubble, as a third marker; tapping that
        // bubble opens the organization's card.
        assertEquals(3, markers(activity).size());
        tap(activity, markers(activity).get(2));
        assertEquals(OrganizationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStreetFromTheStreetListIsDrawnOnTheOfflineMap() {
        MenuStreetsSearchListActivity streets = Robolectric.buildActivity(MenuStreetsSearchListActivity.class,
                new Intent().putExtra("button", "all")).setup().get();
        ListView list = streets.findViewById(R.id.menuList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The list shows the street with a space after the dot, while the map's title, checked
            // below, has none.
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals("пр. Мира")) {
                row.findViewById(R.id.ibOnMap).performClick();
            }
        }
        Intent toMap = shadowOf(streets).getNextStartedActivity();
        assertEquals(MapsForgeMapActivity.class.getName(), toMap.getComponent().getClassName());

        MapsForgeMapActivity activity = open(toMap);
        assertEquals("пр.Мира", activity.getSupportActionBar().getTitle());
        // The street's line is the last layer, and its first and last points are the ends of the
        // drawn street.
        Polyline street = (Polyline) last(activity);
        assertEquals(new LatLong(43.0222, 44.6819), street.getLatLongs().get(0));
        assertEquals(new LatLong(43.0330, 44.6802), street.getLatLongs().get(street.getLatLongs().size() - 1));
    }

    @Test
    public void theMinibusDrawerDrawsTheChosenRouteBothWays() {
        MapsForgeMapActivity activity = open(new Intent().putExtra("show", "map"));
        shadowOf(activity).clickMenuItem(R.id.abc_mtaxi);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView num = drawer.getChildAt(i).findViewById(R.id.tv_num);
            // Rows are found by the route number text, not by their position in the drawer.
            if (num != null && num.getText().toString().equals("2")) {
                drawer.performItemClick(drawer.getChildAt(i), i, 0);
            }
        }
        assertEquals("№2", activity.getSupportActionBar().getTitle());
        Layers layers = activity.layerManagers.get(0).getLayers();
        // Both directions are drawn as separate polylines, the way there just before the way back
        // at the end of the layers.
        Polyline there = (Polyline) layers.get(layers.size() - 2);
        Polyline back = (Polyline) layers.get(layers.size() - 1);
        assertEquals(new LatLong(43.0040, 44.6650), there.getLatLongs().get(0));
        assertEquals(new LatLong(43.0620, 44.6650), back.getLatLongs().get(0));
    }

    @Test
    public void aBuildingTapListsItsOrganizationsAlsoAfterATapOnEmptyGround() {
        MapsForgeMapActivity activity = open(new Intent().putExtra("show", "map"));
        LatLong pharmacy = new LatLong(43.0241, 44.6815);
        // Zoom 18 on the building's coordinates gives onMapClick a close view of it.
        activity.mapViewPositions.get(0).setMapPosition(new MapPosition(pharmacy, (byte) 18));

        activity.onMapClick(pharmacy);
        Marker bubble = (Marker) last(activity);
        // a tap on empty ground leaves the bubble, which still opens its building's list
        activity.onMapClick(new LatLong(43.0241, 44.6825));
        tap(activity, bubble);

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationsListActivity.class.getName(), list.getComponent().getClassName());
        // The list is started with button "mfMap" and the building number as a String extra, "5",
        // not an int.
        assertEquals("mfMap", list.getStringExtra("button"));
        assertEquals("5", list.getStringExtra("building"));
    }

    @Test
    public void aStreetRunningEastToWestIsFittedWhole() {
        MapsForgeMapActivity activity = open(new Intent().putExtra("show", "street").putExtra("_id", 3));
        MapViewProjection projection = new MapViewProjection(activity.mapViews.get(0));
        // Both ends, which differ far more in longitude than in latitude, must lie between 0 and
        // the view's width in x; only the horizontal fit is checked.
        for (LatLong end : new LatLong[]{new LatLong(43.0270, 44.6720), new LatLong(43.0290, 44.6950)}) {
            Point p = projection.toPixels(end);
            assertTrue(p.toString(), p.x >= 0 && p.x <= activity.mapViews.get(0).getWidth());
        }
    }

    @Test
    public void routingSwitchedOffAndOnAgainStartsANewRoute() {
        MapsForgeMapActivity activity = open(new Intent().putExtra("show", "map"));
        shadowOf(activity).clickMenuItem(R.id.abc_routing);
        activity.onMapClick(new LatLong(43.0225, 44.6818));
        // abc_routing_active switches routing off; switching it on again must forget the earlier
        // start point.
        shadowOf(activity).clickMenuItem(R.id.abc_routing_active);
        shadowOf(activity).clickMenuItem(R.id.abc_routing);
        activity.onMapClick(new LatLong(43.0380, 44.6835));

        TextView hint = activity.findViewById(R.id.routing_hint);
        // The hint asking for the end point shows that the second click became a new start instead
        // of ending the old route.
        assertEquals("Выберите точку конца маршрута", hint.getText().toString());
    }

    @Test
    public void aMinibusSearchWithNoRoutesSaysSo() {
        // Deleting every m_taxi row leaves no minibus line, so the same two clicks that would find
        // a route must show the not_transport_exist message.
        MTaxiDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("m_taxi", null, null);
        MapsForgeMapActivity activity = open(new Intent().putExtra("show", "map"));
        shadowOf(activity).clickMenuItem(R.id.abc_routing);
        activity.onMapClick(new LatLong(43.0225, 44.6818));
        activity.onMapClick(new LatLong(43.0380, 44.6835));

        TextView hint = activity.findViewById(R.id.routing_hint);
        assertEquals(activity.getString(R.string.not_transport_exist), hint.getText().toString());
    }

    /** Picks a way in the card's route dialog and gives the location search a fix on prospekt Mira. */
    private static MapsForgeMapActivity routeFromTheCard(int button) {
        // The location lookup runs in an AsyncTask, which now finishes inline while the fix is
        // handled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on, since the card's routing waits for a location from it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OrganizationActivity card = Robolectric.buildActivity(OrganizationActivity.class,
                new Intent().putExtra("org_id", 583L)).setup().get();
        shadowOf(card).clickMenuItem(R.id.abc_routing);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.0225);
        fix.setLongitude(44.6818);
        // The fix carries the current time, so it reads as a fresh position rather than an old
        // one.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The card records the map intent with show set to "route" once the fix is handled; that
        // intent is replayed into a new map activity.
        Intent toMap = shadowOf(card).getNextStartedActivity();
        assertEquals("route", toMap.getStringExtra("show"));
        return open(toMap);
    }

    @Test
    public void theCardsRouteDialogFindsTheBestMinibusRoutes() {
        MapsForgeMapActivity activity = routeFromTheCard(DialogInterface.BUTTON_POSITIVE);

        TextView hint = activity.findViewById(R.id.routing_hint);
        assertTrue(hint.getText().toString().startsWith("Маршрут найден"));
        shadowOf(activity).clickMenuItem(R.id.abc_all_mtaxi_routes);
        ListView best = activity.findViewById(R.id.best_routes);
        // Two routes are expected, 11 first and 22 second, so the order of the best list matters.
        assertEquals(2, best.getAdapter().getCount());
        assertEquals("11", best.getAdapter().getItem(0));
        assertEquals("22", best.getAdapter().getItem(1));
    }

    @Test
    public void theCardsRouteDialogFindsACarRouteOnTheGraph() {
        MapsForgeMapActivity activity = routeFromTheCard(DialogInterface.BUTTON_NEGATIVE);
        // Drawing the car route needs one more idle after the activity opens before the hint shows
        // the distance.
        shadowOf(Looper.getMainLooper()).idle();

        String hint = ((TextView) activity.findViewById(R.id.routing_hint)).getText().toString();
        assertTrue(hint, hint.startsWith("Маршрут найден\nРасстояние: "));
        // (?s) lets .* run across the newline after "Маршрут найден", so the digits after
        // "Расстояние: " are captured; a hint that does not match leaves the text unchanged and
        // parseInt fails.
        int metres = Integer.parseInt(hint.replaceAll("(?s).*Расстояние: (\\d+) м.*", "$1"));
        assertTrue(hint, metres > 850 && metres < 1200);
        // At least a start and an end marker must be on the map with the found route.
        assertTrue(markers(activity).size() >= 2);
    }

    static Layer last(MapsForgeMapActivity activity) {
        Layers layers = activity.layerManagers.get(0).getLayers();
        // Layers are kept in the order they were added, so the last index holds the newest marker
        // or line.
        return layers.get(layers.size() - 1);
    }

    static List<Marker> markers(MapsForgeMapActivity activity) {
        List<Marker> markers = new ArrayList<>();
        for (Layer layer : activity.layerManagers.get(0).getLayers()) {
            // Only Marker layers are kept, in layer order; polylines and other layers are skipped.
            if (layer instanceof Marker) markers.add((Marker) layer);
        }
        return markers;
    }
}
