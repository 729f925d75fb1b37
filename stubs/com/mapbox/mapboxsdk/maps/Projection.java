/*
 * Stand-in for Projection of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: turns map points into pixels of the MapView and back.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Both directions assume a north-up map seen from straight above, using only the camera's target
 * and zoom. The Mapbox SDK also applies the camera's bearing and tilt.
 */
public class Projection {

    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    public PointF toScreenLocation(LatLng latLng) {
        return toScreen(latLng.getLatitude(), latLng.getLongitude());
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = Mercator.worldSize(camera.zoom, density());
        return new LatLng(
                Mercator.latitude(Mercator.y(camera.target.getLatitude()) + (point.y - view.getHeight() / 2f) / size),
                Mercator.longitude(Mercator.x(camera.target.getLongitude()) + (point.x - view.getWidth() / 2f) / size));
    }

    PointF toScreen(double latitude, double longitude) {
        CameraPosition camera = map.getCameraPosition();
        double size = Mercator.worldSize(camera.zoom, density());
        return new PointF(
                (float) ((Mercator.x(longitude) - Mercator.x(camera.target.getLongitude())) * size + view.getWidth() / 2f),
                (float) ((Mercator.y(latitude) - Mercator.y(camera.target.getLatitude())) * size + view.getHeight() / 2f));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
