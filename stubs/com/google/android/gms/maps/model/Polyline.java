/*
 * Stand-in for Polyline of the Google Maps Android API (com.google.android.gms.maps), which needs the
 * Play services app and Google's servers: a polyline kept by its GoogleMap until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    /** What the map that holds a polyline does for it. */
    public interface Host {
        void remove(Polyline polyline);
    }

    private final Host host;
    private final PolylineOptions options;

    public Polyline(Host host, PolylineOptions options) {
        this.host = host;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }

    public void remove() {
        host.remove(this);
    }
}
