package ru.dorberio.allosetia.filters;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Finds one location fix through the enabled providers and hands it to the task; the fix then
 * becomes the providers' last known location. Without an enabled provider or the location
 * permission no fix comes and the task is not called; the caller's dialog waits to be cancelled.
 */
public class GPSState implements LocationListener {

    private LocationManager locationManager;
    private FindLocationTaskInterface task;

    public GPSState(Context context, FindLocationTaskInterface task) {
        this.task = task;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopUpdates();
        }
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        stopUpdates();
        task.onComplete(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * A point on the map: x is the latitude, y the longitude.
     */
    public static class Point {

        private double x;
        private double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
