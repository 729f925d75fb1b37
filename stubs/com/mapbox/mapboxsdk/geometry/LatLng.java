/*
 * Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.geometry.LatLng (the SDK needs its native
 * renderer and is not to be had here): a latitude/longitude pair with the members the app calls.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLng {

    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
