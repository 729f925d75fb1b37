/*
 * Stand-in for Marker of the Google Maps Android API (com.google.android.gms.maps), which needs the
 * Play services app and Google's servers: a marker kept by its GoogleMap, which shows its info window.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** What the map that holds a marker does for it. */
    public interface Host {
        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void remove(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.remove(this);
    }
}
