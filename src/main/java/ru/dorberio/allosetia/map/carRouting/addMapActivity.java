/*
 * Lets callers set and read the map activity of a routing object.
 */
package ru.dorberio.allosetia.map.carRouting;

import ru.dorberio.allosetia.map.mapsForgeMap.MapsForgeMapActivity;

interface addMapActivity {

    void setMapActivity(MapsForgeMapActivity mapActivity);
    MapsForgeMapActivity getMapActivity();
}
