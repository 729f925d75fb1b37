/*
 * Checks that the main menu's map button opens the map chosen in preferences. With no choice it
 * starts the Mapbox screen, whose style must hold the transport stop layer and whose camera sits
 * on the city. With SelectMap set to 1 it starts the Google map screen, whose camera sits midway
 * between two latitudes. AsyncTasks run inline, location and storage permissions are granted up
 * front, and the paused main looper is advanced by hand.
 */
package ru.dorberio.allosetia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.dorberio.allosetia.FreshStart;
import ru.dorberio.allosetia.MenuActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.googleMap.GoogleMapActivity;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;

@RunWith(RobolectricTestRunner.class)
public class MainMenuMapTest {

    /**
     * Advances the paused main looper 200 ms so map setup posted to it runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void theMapButtonOpensTheCityOnTheChosenMap() throws Exception {
        FreshStart.singletons();
        stubserver.StubServer.start();
        // Runs every AsyncTask on the calling thread, so its result exists before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        // Drops any activity the menu started while setting up, so the next read returns the map
        // screen.
        shadowOf(menu).clearNextStartedActivities();

        menu.findViewById(R.id.im_map).performClick();
        Intent city = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapBoxView.class.getName(), city.getComponent().getClassName());
        Robolectric.buildActivity(MapBoxView.class, city).setup();
        idle();
        // mapboxMap is read as a static field of MapBoxView; its style must include the layer with
        // id transport-stop.
        assertNotNull(MapBoxView.mapboxMap.getStyle().getLayer("transport-stop"));
        assertEquals(43.0280, MapBoxView.mapboxMap.getCameraPosition().target.getLatitude(), 1e-6);

        // commit() writes synchronously, so the next tap already sees the choice.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SelectMap", "1").commit();
        menu.findViewById(R.id.im_map).performClick();
        Intent google = shadowOf(menu).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), google.getComponent().getClassName());
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, google).setup().get();
        idle();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> googleMap[0] = ready);
        idle();
        // Expected centre latitude is (42.973004 + 43.075158) / 2 = 43.024081, checked within
        // 0.01.
        assertEquals((42.973004 + 43.075158) / 2, googleMap[0].getCameraPosition().target.latitude, 0.01);
    }
}
