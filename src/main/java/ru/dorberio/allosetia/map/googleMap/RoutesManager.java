/*
 * Turns space-separated coordinate strings into flat latitude/longitude arrays and picks a rough
 * centre point; these static helpers are also used by the Google map screen. The instance side
 * draws a route on an osmdroid MapView as one PathOverlay per segment. It records every overlay in
 * lastRoutes so clearLastRoutes can take them off that map later.
 */
package ru.dorberio.allosetia.map.googleMap;

import android.content.Context;
import android.graphics.Paint;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;

import ru.dorberio.allosetia.filters.GPSState;

public class RoutesManager {
    private LastRoutes lastRoutes = new LastRoutes();
    private Context context;

    public RoutesManager(Context context) {
        this.context = context;
    }

    public static double[] getParsedCords(String cords) {
        // Null or empty input returns null, which showRoute checks before drawing.
        if (cords == null || cords.equals("")) return null;
        // Comma decimal marks become dots, so "43,02 44,68" parses to 43.02 and 44.68; tokens are
        // split on runs of spaces and any other bad token throws NumberFormatException.
        cords = cords.replace(',', '.');
        String[] split = cords.split("[ ]+");
        double[] parsedCords = new double[split.length];
        for (int j = 0; j < split.length; j++) {
            parsedCords[j] = Double.parseDouble(split[j]);
        }
        return parsedCords;
    }

    public ArrayList<PathOverlay> getRoute(double[] cords, int clr) {
        ArrayList<PathOverlay> overlays = new ArrayList<>();
        // Each pass joins point j to the next point; for 6 values (3 points) j takes 0 and 2,
        // giving two segments, and fewer than 4 values give no segments.
        for (int j = 0; j < (cords.length - 2); j += 2) {
            PathOverlay po = new PathOverlay(clr, context);
            po.addPoint(new GeoPoint(cords[j], cords[j + 1]));
            po.addPoint(new GeoPoint(cords[j + 2], cords[j + 3]));

            Paint p = po.getPaint();
            // An alpha of 90 out of 255 makes the line semi-transparent, and the width is 5.
            p.setAlpha(90);
            p.setStrokeWidth(5);

            overlays.add(po);
        }
        return overlays;
    }

    public static GPSState.Point getRouteCenter(double[] cords) {
        double x,y;
        // With two points the centre is their midpoint; a single point is its own centre.
        if (cords.length <= 4) {
            x = (cords[0] + cords[cords.length - 2]) / 2;
            y = (cords[1] + cords[cords.length - 1]) / 2;
        }
        else {
            // Otherwise one point near the middle is picked: for 10 values (5 points) step is
            // (8/4)*2 = 4, so values 6 and 7, the fourth point, are returned.
            int step = ((cords.length-2)/4)*2; //(*2 потому, что координаты идут парами)
            x = cords[step + 2];
            y = cords[step + 3];
        }

        return new GPSState.Point(x,y);
    }

    /**
     * The overlays go straight onto the given MapView and are also recorded, so clearLastRoutes
     * can remove them later.
     */
    public GPSState.Point showRoute(MapView mapView, String coord, int clr) { //возвращает точку центра маршрута (на большую точность не претендуем, это только для фокуса)
        double[] cords = getParsedCords(coord);
        if (cords == null) return null;
        ArrayList<PathOverlay> path = getRoute(cords, clr);

        for (PathOverlay po : path) {
            po.setColor(clr);
            mapView.getOverlays().add(po);
        }
        // The new segments are added to the ones already recorded, so several routes can be
        // recorded before a clear.
        lastRoutes.addRoute(path);
        return getRouteCenter(cords);
    }

    public void clearLastRoutes(MapView mapView) {
        lastRoutes.clear(mapView);
    }

    private static class LastRoutes {
        private ArrayList<PathOverlay> lastRoutes;

        public LastRoutes() {
            this.lastRoutes = new ArrayList<PathOverlay>();
        }

        public void addRoute(ArrayList<PathOverlay> pathOverlays) {
            for (PathOverlay po : pathOverlays) {
                lastRoutes.add(po);
            }
        }

        /**
         * Each recorded overlay is removed from the given MapView.
         */
        public void clear(MapView mapView) {
            for (PathOverlay po : lastRoutes) {
                mapView.getOverlays().remove(po);
            }
        }
    }
}
