/*
 * A user-location overlay that passes a fix on to MyLocationOverlay only when it is non-null and
 * lies inside MapConstants.MAP_BBOX. Any other fix is dropped before the superclass sees it.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Context;
import android.location.Location;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Устанавливает слушатель для местоположения пользователя (+ проверка на нахождение в BBox)
 */
public class MyLocationOverlayWithBounds extends MyLocationOverlay
{
    public MyLocationOverlayWithBounds(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        super(context, mapViewPosition, bitmap);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null)
            return;

        LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude());
        // Only latitude and longitude are checked. For example, a fix at latitude 43.1 is above
        // BBOX_LAT_MAX, so it is ignored.
        if (!MapConstants.MAP_BBOX.contains(latLong))
            return;//пользователь вне границ bbox - метку не отображаем

        super.onLocationChanged(location);
    }
}
