/*
 * Stand-in for LatLngBounds of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: the box around the points given to its builder.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {

    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public static final class Builder {

        private double latNorth = -90;
        private double lonEast = -180;
        private double latSouth = 90;
        private double lonWest = 180;

        public Builder include(LatLng latLng) {
            latNorth = Math.max(latNorth, latLng.getLatitude());
            latSouth = Math.min(latSouth, latLng.getLatitude());
            lonEast = Math.max(lonEast, latLng.getLongitude());
            lonWest = Math.min(lonWest, latLng.getLongitude());
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
        }
    }
}
