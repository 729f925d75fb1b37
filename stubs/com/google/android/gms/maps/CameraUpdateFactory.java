/*
 * Stand-in for CameraUpdateFactory of the Google Maps Android API (com.google.android.gms.maps), which needs the
 * Play services app and Google's servers: the camera changes the app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(latLng, camera.zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(camera.target, zoom));
    }

    /** The largest zoom that shows the bounds, with padding pixels left on each side, centred. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((camera, width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0. Layout has not yet occurred for the map view.");
            }
            double west = Mercator.x(bounds.southwest.longitude);
            double east = Mercator.x(bounds.northeast.longitude);
            double north = Mercator.y(bounds.northeast.latitude);
            double south = Mercator.y(bounds.southwest.latitude);
            double zoomX = Math.log((width - 2 * padding) / density / Mercator.TILE / (east - west)) / Math.log(2);
            double zoomY = Math.log((height - 2 * padding) / density / Mercator.TILE / (south - north)) / Math.log(2);
            LatLng target = new LatLng(Mercator.latitude((north + south) / 2), Mercator.longitude((west + east) / 2));
            return new CameraPosition(target, (float) Math.min(zoomX, zoomY));
        });
    }
}
