/*
 * Stand-in for the map projection of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here (own helper): Web Mercator, the world as a square of side 1, TILE dp wide at zoom 0.
 */
package com.mapbox.mapboxsdk.maps;

final class Mercator {

    static final double TILE = 512;

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    /** Pixels across the whole world at the zoom. */
    static double worldSize(double zoom, float density) {
        return TILE * Math.pow(2, zoom) * density;
    }
}
