/*
 * Fixed map centre, bounds and zoom range. MAP_BBOX is built from the min/max values and is used
 * by MyLocationOverlayWithBounds to ignore positions outside the area.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import org.mapsforge.core.model.BoundingBox;

public class MapConstants
{
    public static final double BBOX_LAT_CENTER = 43.021051;
    public static final double BBOX_LAT_MAX = 43.075158;
    public static final double BBOX_LAT_MIN = 42.973004;
    public static final double BBOX_LONG_CENTER = 44.682072;
    public static final double BBOX_LONG_MAX = 44.714012;
    public static final double BBOX_LONG_MIN = 44.614792;

    /**
     * Argument order is minimum latitude, minimum longitude, maximum latitude, maximum longitude.
     */
    public static final BoundingBox MAP_BBOX = new BoundingBox(
            BBOX_LAT_MIN, BBOX_LONG_MIN,
            BBOX_LAT_MAX, BBOX_LONG_MAX);

    public static final int ZOOM_LEVEL_MIN = 12;
    public static final int ZOOM_LEVEL_MAX = 20;
    public static final int ZOOM_LEVEL_START = 13;
}
