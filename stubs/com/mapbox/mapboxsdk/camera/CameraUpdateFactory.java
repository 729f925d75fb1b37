/*
 * Stand-in for CameraUpdateFactory of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: the camera changes the app asks for.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return mapboxMap -> mapboxMap.getCameraForLatLngBounds(bounds, new int[]{padding, padding, padding, padding});
    }
}
