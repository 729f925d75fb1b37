/*
 * Returns the device's last known position as a LatLng, or null when no permission or no fix is
 * available. On Android 6.0 and later, a missing fine-location permission triggers a runtime
 * request and a toast, and the call returns null. The caller must therefore call again once the
 * user has granted access.
 */
package ru.dorberio.allosetia.map.mapBox.Extended;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;

public class GetCurrentLocationGPS {

    public static LatLng getLocation(FragmentActivity activity) {

        //Сначала необходимо разрешение. Проверка разрешения
        LocationManager lm =(LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Below API 23, location permission is granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= 23) {
            if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                // The answer arrives in the activity's permission-result callback under
                // MapBoxView.REQUIRED_PERMISSION; this call does not wait for it.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MapBoxView.REQUIRED_PERMISSION);
                Toast.makeText(activity.getBaseContext(), R.string.not_permission_location, Toast.LENGTH_LONG).show();
                return null;
            }else{
                return getCurrentLocationWithPermission(lm);
            }
        }else{
            return getCurrentLocationWithPermission(lm);
        }
    }

    /** Если разрешение предоставлено, то получаем местоположение */
    private static LatLng getCurrentLocationWithPermission(LocationManager locationManager){
        try {
            Location myPosition = null;
            // Providers are tried in the order passive, network, GPS, and the first one with a
            // cached fix wins. No new fix is requested, so the result can be stale, and it is null
            // if no provider has one.
            if (locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                myPosition = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                myPosition = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                myPosition = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if(myPosition != null){
                return new LatLng(myPosition.getLatitude(), myPosition.getLongitude());
            }
        }catch(SecurityException se){
            se.printStackTrace();
        }
        return null;
    }

}
