package ru.dorberio.allosetia;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

/**
 * The application: holds the cursor that an organizations list hands to a map screen, and answers
 * the last location fix that the device has found.
 */
public class AllOsetiaApp extends Application {

    private Cursor sharedCursor;

    public Cursor getSharedCursor() {
        return sharedCursor;
    }

    public void setSharedCursor(Cursor sharedCursor) {
        this.sharedCursor = sharedCursor;
    }

    /**
     * The newest last known fix of the location providers, or null when there is none (or no
     * location permission).
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
