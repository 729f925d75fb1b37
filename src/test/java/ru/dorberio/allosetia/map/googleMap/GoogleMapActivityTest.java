/*
 * Checks the Google Maps screen through Robolectric by driving it the way a user would: from an
 * organization card's address, by a tap on a building, and from a street intent. Each test first
 * resets shared singletons with FreshStart, then builds the activities it needs. It reaches the
 * map through the fragment's getMapAsync callback and reads markers, titles and started intents
 * back. The static tap helper is public because MapBoxViewTest reuses it on its own map surface.
 */
package ru.dorberio.allosetia.map.googleMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.FreshStart;
import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.filters.GPSState;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {

    /** A single tap on a map's surface, as a finger gives it. */
    public static void tap(View surface, float x, float y) {
        // DOWN and UP share one down time t, and UP is stamped 20 ms later, so the pair reads as
        // one short tap rather than a drag or long press.
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by a second lets click handlers that the map view posts, such
        // as tap detection and info-window clicks, run before the caller checks for a started
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void withGoogleChosenTheCardsAddressShowsTheOrganizationWhoseWindowLeadsBack() throws Exception {
        // Singletons are reset so preferences and data left by an earlier test cannot change which
        // map opens.
        FreshStart.singletons();
        // Storing "1" under SelectMap makes the card's address open the Google map; commit()
        // writes synchronously, so the setting is in place before the card is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SelectMap", "1").commit();
        OrganizationActivity card = Robolectric.buildActivity(OrganizationActivity.class,
                new Intent().putExtra("org_id", 583L)).setup().get();
        ListView info = card.findViewById(R.id.lvInfo);
        // Only the ListView's laid-out children are visited, so the address row must be on screen
        // after setup(); each row whose tv_info text contains the street name gets a click.
        for (int i = 0; i < info.getChildCount(); i++) {
            TextView address = info.getChildAt(i).findViewById(R.id.tv_info);
            if (address != null && address.getText().toString().contains("Мира")) {
                info.performItemClick(info.getChildAt(i), info.getPositionForView(info.getChildAt(i)), 0);
            }
        }
        // The card does not start the map itself under Robolectric; the recorded intent is
        // replayed into a fresh GoogleMapActivity.
        Intent toMap = shadowOf(card).getNextStartedActivity();
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, toMap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map it is handed, since a captured local
        // must be effectively final.
        GoogleMap[] googleMap = new GoogleMap[1];
        fragment.getMapAsync(ready -> googleMap[0] = ready);
        // getMapAsync delivers the map through a posted callback, so the looper has to idle before
        // googleMap[0] is set.
        shadowOf(Looper.getMainLooper()).idle();
        Marker org = googleMap[0].getMarkers().get(0);
        assertEquals("Ювелирный салон «Золото Алании»", org.getTitle());
        assertTrue(org.isInfoWindowShown());

        View surface = fragment.getView();
        float x = surface.getWidth() / 2f;
        // The tap lands 32 dp above the view's centre; at density 2 that is 64 pixels, scaled so
        // the offset is the same on any screen density.
        float y = surface.getHeight() / 2f - 32 * map.getResources().getDisplayMetrics().density;
        tap(surface, x, y);

        // Tapping the open info window is expected to start OrganizationActivity again with the
        // same org_id, 583, that the card was opened with.
        Intent back = shadowOf(map).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(583L, back.getLongExtra("org_id", 0));
    }

    @Test
    public void aTapBesideABuildingWithALetteredNumberListsItsOrganizations() throws Exception {
        FreshStart.singletons();
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class,
                new Intent().putExtra("show", "map")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] googleMap = new GoogleMap[1];
        fragment.getMapAsync(ready -> googleMap[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();

        // Both camera moves are instant, so the centre of the view is this point at zoom 18 when
        // the tap is sent.
        googleMap[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(43.0251, 44.6898)));
        googleMap[0].moveCamera(CameraUpdateFactory.zoomTo(18));
        tap(fragment.getView(), fragment.getView().getWidth() / 2f, fragment.getView().getHeight() / 2f);
        // The building's marker is expected to be the last one added, so it is read from the end
        // of the marker list.
        Marker building = googleMap[0].getMarkers().get(googleMap[0].getMarkers().size() - 1);
        // The title is passed as the assertion message, so a failure shows the text the marker
        // actually got.
        assertTrue(building.getTitle(), building.getTitle().contains("Салон красоты «Шарм»"));
    }

    @Test
    public void aStreetWithNoStoredLineOpensWithItsTitleAndARouteOfOnePointIsCentredOnIt() throws Exception {
        FreshStart.singletons();
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class,
                new Intent().putExtra("show", "street").putExtra("_id", 7)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Street 7 has no stored line, yet the action bar must still show its name.
        assertEquals("ул.Садовая", map.getSupportActionBar().getTitle());

        // A route of a single point, parsed from one latitude and longitude pair, has that same
        // point as its centre; getX is latitude and getY longitude, each checked to within 1e-9.
        GPSState.Point centre = RoutesManager.getRouteCenter(RoutesManager.getParsedCords("43.0150 44.6640"));
        assertEquals(43.0150, centre.getX(), 1e-9);
        assertEquals(44.6640, centre.getY(), 1e-9);
    }
}
