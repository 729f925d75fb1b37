/*
 * Callback that receives a Location through its single method, onComplete.
 */
package ru.dorberio.allosetia.filters;

import android.location.Location;

public interface FindLocationTaskInterface {
        public void onComplete(Location location);
}
