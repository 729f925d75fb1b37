package ru.dorberio.allosetia.map.mapsForgeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.dorberio.allosetia.FreshStart;
import ru.dorberio.allosetia.OrganizationActivity;

@RunWith(RobolectricTestRunner.class)
public class MapsForgeMapActivityTest {

    @Before
    public void freshStart() throws Exception {
        FreshStart.singletons();
    }

    private static MapsForgeMapActivity open(Intent intent) {
        ActivityController<MapsForgeMapActivity> controller = Robolectric.buildActivity(MapsForgeMapActivity.class, intent);
        return controller.setup().get();
    }

    /** Touches the map view where the marker's bitmap is drawn. */
    static void tap(MapsForgeMapActivity activity, Marker marker) {
        Point p = new MapViewProjection(activity.mapViews.get(0)).toPixels(marker.getPosition());
        touch(activity, (float) p.x + marker.getHorizontalOffset(), (float) p.y + marker.getVerticalOffset());
    }

    /** Touches the map view at a place on the map and lets the tap be confirmed. */
    static void tap(MapsForgeMapActivity activity, LatLong place) {
        Point p = new MapViewProjection(activity.mapViews.get(0)).toPixels(place);
        touch(activity, (float) p.x, (float) p.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(MapsForgeMapActivity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.mapViews.get(0).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.mapViews.get(0).onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void anOrganizationGetsAMarkerWhoseBubbleOpensItsCard() {
        MapsForgeMapActivity activity = open(new Intent().putExtra("show", "org").putExtra("_id", 583L));

        Layers layers = activity.layerManagers.get(0).getLayers();
        Marker bubble = (Marker) layers.get(layers.size() - 1);
        assertEquals(new LatLong(43.0305, 44.6806), bubble.getPosition());
        assertEquals("Ювелирный салон «Золото Алании»", activity.getSupportActionBar().getTitle());

        tap(activity, bubble);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(583L, card.getLongExtra("org_id", 0));
    }
}
