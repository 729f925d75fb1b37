/*
 * Stand-in for OnMapReadyCallback of the Google Maps Android API (com.google.android.gms.maps), which needs the
 * Play services app and Google's servers: called with the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
