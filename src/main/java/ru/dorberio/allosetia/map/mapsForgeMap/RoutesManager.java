/*
 * Turns route coordinate strings into mapsforge polylines, adds them to a map's layer list and can
 * frame the map around a route. getParsedCords parses a string into a flat array of alternating
 * latitude and longitude, and getRoute builds a stroked Polyline from that array. Both showRoute
 * overloads add the polyline to the given Layers and also record it in lastLayers, so
 * clearLastRoutes can later reach what was shown. showRouteAndSetMapPosition then derives a
 * bounding box and a zoom level from the drawn points.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Context;

import java.util.List;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Polyline;

import ru.dorberio.allosetia.R;

public class RoutesManager {

	/**
	 * Used only to read the route stroke width from the dimension resources.
	 */
	private Context context;

	/**
	 * Receives each polyline that either showRoute overload adds, and is handed the layer list
	 * again by clearLastRoutes.
	 */
	private LastLayers lastLayers;

	public RoutesManager(Context context) {
		this.lastLayers = new LastLayers();
		this.context = context;
	}
	
	/**
	 * Commas become dots and runs of spaces separate tokens, so "43,02 44,68 43,03 44,69" yields
	 * [43.02, 44.68, 43.03, 44.69]; null or empty input gives null, and any token that is not a
	 * number makes parseDouble throw NumberFormatException.
	 */
	public static double[] getParsedCords(String routeCords){
		if (routeCords == null || routeCords.equals("")){
			return null;
		}
		routeCords = routeCords.replace(',', '.');

		String[] arrCords = routeCords.split("[ ]+");
		double[] cords = new double[arrCords.length];
		for (int i = 0; i < arrCords.length; i++) {
			cords[i] = Double.parseDouble(arrCords[i]);
		}
		return cords;
	}
	
	
	private Polyline getRoute(double[] cords, int color) {
		int strokeWidth = (int) context.getResources().getDimension(
				R.dimen.map_route_overlay_width);
		Paint paint = Utils.createPaint(color, strokeWidth, Style.STROKE);

		Polyline routeOverlay = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
		// The loop fills the list that getLatLongs returns, which is how the points reach the
		// polyline; with 6 numbers (3 points) it runs twice and adds 4 entries, the middle point
		// twice.
		List<LatLong> routeList = routeOverlay.getLatLongs();

		// each step adds both ends of the current segment
		for (int i = 0; i < cords.length - 2; i += 2) {
			routeList.add(new LatLong(cords[i], cords[i + 1]));
			routeList.add(new LatLong(cords[i + 2], cords[i + 3]));
		}
		return routeOverlay;
	}

	/**
	 * With exactly two points the centre is their midpoint; otherwise it is an existing vertex
	 * near the middle, at point index 1 + (n - 1) / 2 in integer division, e.g. 5 points (10
	 * numbers) give idx 4 and the fourth point at cords[6], cords[7].
	 */
	public static LatLong getRouteCenter(double[] cords) {
		double longitude;
		double latitude;
		if (cords.length == 4) {
			latitude = (cords[0] + cords[cords.length - 2]) / 2;
			longitude = (cords[1] + cords[cords.length - 1]) / 2;
		} else {
			int idx = (cords.length - 2) / 4 * 2;
			latitude = cords[2 + idx];
			longitude = cords[3 + idx];
		}
		return new LatLong(latitude, longitude);
	}
	

	
	public void showRouteAndSetMapPosition(MapView mapView, String routeCords, int color) {
		Polyline polyline = showRoute(mapView.getLayerManager().getLayers(),
				routeCords, color);
		if (polyline == null) {
			return;
		}
		
		BoundingBox bBox = getRouteBBox(polyline);
		// The zoom is estimated from the box, the view size in pixels and the tile size, then
		// narrowed to a byte for MapPosition.
		byte zoomLevel = (byte)Utils.zoomToBounds(bBox, mapView.getModel().mapViewDimension.getDimension(), mapView.getModel().displayModel.getTileSize());
		
		LatLong centerPoint = bBox.getCenterPoint();
		
		// The position is only changed when the estimate is above 0; otherwise the map keeps its
		// current view.
		if (zoomLevel > 0) {
			mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(centerPoint, zoomLevel));
		}
	}

	public Polyline showRoute(Layers layers, String routeCords, int color) {
		double[] cords = getParsedCords(routeCords);
		if (cords == null) {
			return null;
		}
		Polyline polyline = getRoute(cords, color);
		layers.add(polyline);
		lastLayers.addLayer(polyline);
		return polyline;
	}
	
	/**
	 * Array variant for callers that already hold parsed coordinates; it expects a non-null array
	 * and returns nothing.
	 */
	public void showRoute(Layers layers, double[] cords, int color) {
		Polyline polyline = getRoute(cords, color);
		layers.add(polyline);
		lastLayers.addLayer(polyline);
	}
	

	
	/**
	 * Scans all points once, tracking the extremes of latitude and longitude, and builds the box
	 * in mapsforge's (minLat, minLon, maxLat, maxLon) order.
	 */
	private BoundingBox getRouteBBox(Polyline polyline){
		List<LatLong> points = polyline.getLatLongs();
		double maxLat = 0.0;
		double minLat = Double.MAX_VALUE;
		double maxLon = 0.0;
		double minLon = Double.MAX_VALUE;
		for(int i = 0; i < points.size(); i++){
			LatLong point = points.get(i);
			if (point.latitude > maxLat){
				maxLat = point.latitude;
			}
			if (point.latitude < minLat){
				minLat = point.latitude;
			}
			if (point.longitude > maxLon){
				maxLon = point.longitude;
			}
			if (point.longitude < minLon){
				minLon = point.longitude;
			}
			
		}
		return new BoundingBox(minLat, minLon, maxLat, maxLon);
	}
	
	
	/**
	 * Passes the same layer list the routes were added to, so lastLayers can act on it.
	 */
	public void clearLastRoutes(Layers layers){
		lastLayers.clear(layers);
	}
	
	
}
