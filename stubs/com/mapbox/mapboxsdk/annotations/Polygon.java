/*
 * Stand-in for Polygon of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: a filled polygon kept by its MapboxMap.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public final class Polygon {

    private final List<LatLng> points;
    private final int fillColor;

    Polygon(List<LatLng> points, int fillColor) {
        this.points = points;
        this.fillColor = fillColor;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }
}
