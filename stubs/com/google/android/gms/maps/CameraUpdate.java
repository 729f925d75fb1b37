/*
 * Stand-in for CameraUpdate of the Google Maps Android API (com.google.android.gms.maps), which needs the
 * Play services app and Google's servers: a change of the camera, applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        /** The camera after the change, on a map of the given size in pixels. */
        CameraPosition apply(CameraPosition camera, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
