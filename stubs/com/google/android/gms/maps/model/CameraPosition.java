/*
 * Stand-in for CameraPosition of the Google Maps Android API (com.google.android.gms.maps), which needs the
 * Play services app and Google's servers: where the camera looks and at what zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
