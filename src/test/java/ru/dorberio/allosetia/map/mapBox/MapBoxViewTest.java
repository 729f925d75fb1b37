/*
 * Exercises the Mapbox map screen end to end under Robolectric: opening it from a card, trips
 * planned by transport, car and on foot, building taps, lifecycle cleanup, listener counts,
 * garbage collection of a route builder, and failing downloads. Before each test, singletons are
 * reset, a stub data server is started, AsyncTasks are made to run inline on the calling thread,
 * and storage and location permissions are granted. Trips are built with open, then pick twice,
 * then trip's polling loop. Cards are read back by binding adapter positions directly. Several
 * tests read the static MapBoxView.mapboxMap and viewPager, so they rely on the activity opened
 * last in the same test.
 */
package ru.dorberio.allosetia.map.mapBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.dorberio.allosetia.FreshStart;
import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.googleMap.GoogleMapActivityTest;
import ru.dorberio.allosetia.map.mapBox.Extended.BuildRouteTrip;
import ru.dorberio.allosetia.map.mapBox.Extended.Fragment.FragRoutingTrip;
import ru.dorberio.allosetia.map.mapBox.Extended.Load.GetDataJson;
import ru.dorberio.allosetia.map.mapBox.Extended.Transport;
import ru.dorberio.allosetia.map.mapBox.Extended.TransportHelper;

@RunWith(RobolectricTestRunner.class)
public class MapBoxViewTest {

    @Before
    public void freshStart() throws Exception {
        FreshStart.singletons();
        stubserver.StubServer.start();
        // Running each AsyncTask right where execute() is called makes background loads finish
        // before the next line; the download test swaps in its own queue instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void idle() {
        // A fixed 100 ms step lets posted map and UI work run without advancing the clock
        // unboundedly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static MapBoxView open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the map is initialised
        // before the looper is idled.
        MapBoxView map = Robolectric.buildActivity(MapBoxView.class, intent).setup().get();
        idle();
        return map;
    }

    @Test
    public void theCardsAddressOpensTheMapWithTheOrganizationsMarker() {
        OrganizationActivity card = Robolectric.buildActivity(OrganizationActivity.class,
                new Intent().putExtra("org_id", 583L)).setup().get();
        ListView info = card.findViewById(R.id.lvInfo);
        // Only visible rows are scanned; the row whose address contains the street name is
        // clicked, and that click records the intent that opens the map.
        for (int i = 0; i < info.getChildCount(); i++) {
            TextView address = info.getChildAt(i).findViewById(R.id.tv_info);
            if (address != null && address.getText().toString().contains("Мира")) {
                info.performItemClick(info.getChildAt(i), info.getPositionForView(info.getChildAt(i)), 0);
            }
        }
        open(shadowOf(card).getNextStartedActivity());

        // The static mapboxMap belongs to the MapBoxView just opened, so the first marker is
        // expected to be the organization's.
        Marker marker = MapBoxView.mapboxMap.getMarkers().get(0);
        assertEquals("Ювелирный салон «Золото Алании»", marker.getTitle());
        assertEquals("пр. Мира 30", marker.getSnippet());
        assertTrue(marker.isInfoWindowShown());
        // LatLng values are compared as strings, so latitude and longitude must match as printed
        // rather than within a tolerance.
        assertEquals(new LatLng(43.0305, 44.6806).toString(), MapBoxView.mapboxMap.getCameraPosition().target.toString());
    }

    /** Pans the map to a place and taps the marker button that takes the map's centre. */
    private static void pick(MapBoxView map, double lat, double lng) {
        // A duration of 0 makes easeCamera jump at once, so the map's centre is the requested
        // point when the marker button reads it.
        MapBoxView.mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(15).build()), 0);
        map.findViewById(R.id.marker_location).performClick();
        idle();
    }

    /** The trip from the south end of prospekt Mira to prospekt Kosta, as the given tab lists it. */
    private static RecyclerView trip(int tab) throws InterruptedException {
        // Both tabs share these two end points, so transport, car and foot results describe the
        // same trip.
        return trip(tab, 43.0225, 44.6818, 43.0380, 44.6835);
    }

    private static RecyclerView trip(int tab, double fromLat, double fromLng, double toLat, double toLng) throws InterruptedException {
        MapBoxView map = open(new Intent().putExtra("show", "map"));
        // The routing button opens the location picker; the two pick calls then set the start and
        // the end in that order.
        map.findViewById(R.id.fabSetRoutesTrip).performClick();
        idle();
        pick(map, fromLat, fromLng);
        pick(map, toLat, toLng);
        // Selecting the tab does not fill its list at once, so the loop below waits for the page's
        // adapter.
        MapBoxView.viewPager.setCurrentItem(tab);
        // Up to 100 rounds, each of a 100 ms looper step and a 20 ms real sleep, give the route
        // search time to finish before the test fails with "no trip cards".
        for (int i = 0; i < 100; i++) {
            idle();
            for (Fragment page : map.getSupportFragmentManager().getFragments()) {
                // Pages are matched by the int argument "valstatusFrahment" equal to the tab
                // index; the key is used as the fragment stores it.
                if (page instanceof FragRoutingTrip && page.getArguments().getInt("valstatusFrahment") == tab) {
                    RecyclerView cards = page.getView().findViewById(R.id.recyclerViewTransport);
                    if (cards.getAdapter() != null) return cards;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no trip cards");
    }

    private static View card(RecyclerView cards, int position) {
        RecyclerView.Adapter adapter = cards.getAdapter();
        // Creating and binding a holder by hand gives a card's view even when the RecyclerView has
        // not laid out any children under Robolectric.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cards, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void aTripByTransportOffersTheLinesPassingBothPointsInThatOrder() throws Exception {
        RecyclerView cards = trip(0);

        // Only one line, Tram 1, is expected to pass both points in the given order, 150 m from
        // the start.
        assertEquals(1, cards.getAdapter().getItemCount());
        View tram = card(cards, 0);
        assertEquals("Трамвай # 1", text(tram, R.id.textViewNameTransport));
        assertEquals("Расстояние до: 150 м.", text(tram, R.id.textViewDistance));

        // Clicking the card must make that line's layer visible on the map; the layer is looked up
        // by its id in the map's style.
        tram.performClick();
        assertEquals("visible", MapBoxView.mapboxMap.getStyle()
                .getLayer("idShowCurrentTransLayer1totram").getVisibility().getValue());

        // For points that no line serves in order, the list still holds one card, carrying the
        // "not found" message in its textView.
        RecyclerView none = trip(0, 43.0287, 44.6900, 43.0150, 44.6640);
        assertEquals(1, none.getAdapter().getItemCount());
        assertEquals("Подходящего транспорта не найдено", text(card(none, 0), R.id.textView));
    }

    @Test
    public void aBuildingTapListsTheOrganizationsInsideIt() {
        MapBoxView map = open(new Intent().putExtra("show", "map"));
        MapBoxView.mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(43.0240, 44.6816)).zoom(17).build()), 0);
        View surface = map.findViewById(R.id.mapBoxView);
        // The shared tap from GoogleMapActivityTest sends a short DOWN/UP pair at the view's
        // centre, where the eased camera put the building, and idles the looper for a second.
        GoogleMapActivityTest.tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);

        Intent list = shadowOf(map).getNextStartedActivity();
        assertEquals("orgs_ids", list.getStringExtra("button"));
        // The building is expected to hold only organization 5, handed over as an integer list
        // under the key named by the button extra.
        assertEquals(Arrays.asList(5), list.getIntegerArrayListExtra("orgs_ids"));
    }

    @Test
    public void aTripByCarAndOnFootGivesDistanceAndTimeFromTheGraph() throws Exception {
        // The second trip opens another MapBoxView, so each card is read before the next trip
        // replaces the static map and view pager.
        View car = card(trip(1), 0);
        View foot = card(trip(2), 0);

        // The car distance must read 1.5 to 1.9 km, written with a dot as the decimal separator.
        assertTrue(text(car, R.id.textViewDistance), text(car, R.id.textViewDistance).matches("1\\.[5-9] км\\."));
        double carMinutes = Double.parseDouble(text(car, R.id.textViewTime).replace(" мин.", ""));
        double footMinutes = Double.parseDouble(text(foot, R.id.textViewTime).replace(" мин.", ""));
        // Walking should take about six times as long as driving, give or take 1.5: car 3 min and
        // foot 18 min gives 6, and any ratio from 4.5 to 7.5 passes.
        assertEquals(6, footMinutes / carMinutes, 1.5);
    }

    @Test
    public void leavingTheMapDestroysItsMapView() {
        ActivityController<MapBoxView> screen = Robolectric.buildActivity(MapBoxView.class,
                new Intent().putExtra("show", "map")).setup();
        MapView view = screen.get().findViewById(R.id.mapBoxView);
        // Going through pause and stop before destroy mirrors the real order of callbacks; the
        // MapView must end up destroyed too.
        screen.pause().stop().destroy();
        assertTrue(view.isDestroyed());
    }

    @Test
    public void reopeningTheLocationPickerKeepsOneBackStackListener() throws Exception {
        MapBoxView map = open(new Intent().putExtra("show", "map"));
        // Opening the picker three times must not stack a back-stack listener for each opening.
        for (int i = 0; i < 3; i++) {
            map.findViewById(R.id.fabSetRoutesTrip).performClick();
            idle();
        }
        // The list of listeners is private to the support FragmentManager, so it is read by
        // reflection under the field name "mBackStackChangeListeners"; the test breaks if that
        // library renames the field.
        Field listeners = map.getSupportFragmentManager().getClass().getDeclaredField("mBackStackChangeListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(map.getSupportFragmentManager())).size());
    }

    /**
     * The builder is made in a separate method, so no local in the test still refers to it and
     * only the weak reference survives the return.
     */
    private static WeakReference<BuildRouteTrip> builderWithMarkerA(MapBoxView map) {
        BuildRouteTrip trip = new BuildRouteTrip(map, MapBoxView.mapboxMap);
        trip.setCoordA(new LatLng(43.0225, 44.6818));
        return new WeakReference<>(trip);
    }

    @Test
    public void aCollectedRouteBuilderTakesItsMarkersAndLeavesTheShownLine() throws Exception {
        MapBoxView map = open(new Intent().putExtra("show", "map"));
        Transport tram = TransportHelper.getListTrans().get(0);
        // The tram line is shown first, so the test can check that removing the builder's markers
        // leaves other map content alone.
        tram.showTransportRoute(MapBoxView.mapboxMap);
        WeakReference<BuildRouteTrip> old = builderWithMarkerA(map);
        // Garbage collection is asked for up to 100 times, with finalization, a 10 ms sleep and a
        // looper step each round, until the builder's markers are gone from the map.
        for (int i = 0; i < 100 && !MapBoxView.mapboxMap.getMarkers().isEmpty(); i++) {
            System.gc();
            System.runFinalization();
            Thread.sleep(10);
            idle();
        }
        assertNull(old.get());
        assertTrue(MapBoxView.mapboxMap.getMarkers().isEmpty());
        // Markers must be gone while the tram layer that was shown separately stays visible.
        assertEquals("visible", MapBoxView.mapboxMap.getStyle().getLayer(tram.getIdLayerUniqueMap()).getVisibility().getValue());
    }

    @Test
    public void aFailedLinesDownloadKeepsTheSavedLinesAndIsTriedAgainAtTheNextStart() throws Exception {
        MapBoxView map = open(new Intent().putExtra("show", "map"));
        int saved = TransportHelper.getListTrans().size();
        // Before the failure, every saved line must have its own layer id.
        assertEquals(saved, TransportHelper.getAllIdLayers().length);

        SharedPreferences prefs = map.getSharedPreferences("my_key_prefe_name", Context.MODE_PRIVATE);
        // Recording a lines file name in preferences makes the failed download's effect visible:
        // afterwards the key must be removed.
        prefs.edit().putString("my_key_prefe_name_transport", "transport_routes_v0.geojson").commit();
        Field lines = TransportHelper.class.getDeclaredField("listTrans");
        lines.setAccessible(true);
        // Clearing the static list by reflection makes the next TransportHelper load the lines
        // again instead of reusing those in memory.
        lines.set(null, null);
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are now queued instead of run, so the test chooses what runs while the stub server
        // is up and what runs after it is stopped.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        new TransportHelper(map);
        // The first queued task runs with the server still up; the second must exist as well, or
        // remove(0) throws.
        tasks.remove(0).run();
        stubserver.StubServer.stop();
        try {
            tasks.remove(0).run();
            idle();
        } finally {
            // The server is restarted even if the task throws, so a failure here does not leave it
            // down.
            stubserver.StubServer.start();
        }
        // After the failed download the saved lines must still be there, and the stored file name
        // must be cleared so the next start tries again.
        assertEquals(saved, TransportHelper.getListTrans().size());
        assertNull(prefs.getString("my_key_prefe_name_transport", null));
    }

    /** What a request hands on: "error" from the error callback, then each value callBackFunc gets. */
    private static List<String> request(ProgressBar bar, String url) {
        List<String> got = new ArrayList<>();
        // The third constructor argument is passed as null; values for callBackFunc and messages
        // for the error callback go into the same list, in the order they arrive.
        new GetDataJson(RuntimeEnvironment.getApplication(), bar, null, got::add)
                .setErrorCallBack(message -> got.add("error")).execute(url);
        idle();
        return got;
    }

    @Test
    public void aFailedRequestHidesTheProgressAndReportsTheErrorOnce() {
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication());
        // A missing path, a wrong port and, below, no active network each give "error" once
        // followed by one null value, and the progress bar ends up GONE.
        assertEquals(Arrays.asList("error", null), request(bar, "http://data-host.example/data_map/none.json"));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(Arrays.asList("error", null), request(bar, "http://data-host.example:81/data_map/version_files.json"));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("error", null), request(bar, "http://data-host.example/data_map/version_files.json"));
    }
}
