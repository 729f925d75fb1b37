/*
 * Records how one route matched a query: the route, the two snapped points, their summed distance
 * and whether the back direction was used. It also frames that match on the map through a bounding
 * box spanning the two snapped points and through their midpoint. The static getBBox builds the
 * same kind of box for any two points.
 */
package ru.dorberio.allosetia.map.mtaxiRouting;

import org.mapsforge.core.model.BoundingBox;

public class MTaxiRouteResult {

	private MTaxiRoute route;
	private SnappedPoint snappedPointStart;
	private SnappedPoint snappedPointEnd;
	private double distance;
	/**
	 * True when the points were matched on the return segments of an MTaxiRouteBi.
	 */
	private boolean isBackDirection;

	public MTaxiRouteResult(MTaxiRoute route,
			SnappedPoint snappedPointStart, SnappedPoint snappedPointEnd,
			double distance, boolean isBackDirection) {
		this.route = route;
		this.snappedPointStart = snappedPointStart;
		this.snappedPointEnd = snappedPointEnd;
		this.distance = distance;
		this.isBackDirection = isBackDirection;
	}

	public MTaxiRoute getRoute() {
		return route;
	}

	public boolean isBackDirection() {
		return isBackDirection;
	}

	public SnappedPoint getSnappedPointStart() {
		return snappedPointStart;
	}

	public SnappedPoint getSnappedPointEnd() {
		return snappedPointEnd;
	}

	public double getDistance() {
		return distance;
	}

	public BoundingBox getBBox() {
		double minLat;
		double maxLat;

		// Each axis is ordered separately, so the box is valid whatever the direction of travel;
		// equal values take the else branch and give the same bounds.
		if (snappedPointStart.getGPSPoint().getLat() < snappedPointEnd.getGPSPoint().getLat()) {
			minLat = snappedPointStart.getGPSPoint().getLat();
			maxLat = snappedPointEnd.getGPSPoint().getLat();
		} else {
			minLat = snappedPointEnd.getGPSPoint().getLat();
			maxLat = snappedPointStart.getGPSPoint().getLat();
		}
		double minLon;
		double maxLon;
		if (snappedPointStart.getGPSPoint().getLong() < snappedPointEnd.getGPSPoint().getLong()) {
			minLon = snappedPointStart.getGPSPoint().getLong();
			maxLon = snappedPointEnd.getGPSPoint().getLong();
		} else {
			minLon = snappedPointEnd.getGPSPoint().getLong();
			maxLon = snappedPointStart.getGPSPoint().getLong();
		}
		// Arguments follow mapsforge's (minLatitude, minLongitude, maxLatitude, maxLongitude)
		// order.
		return new BoundingBox(minLat, minLon, maxLat, maxLon);
	}

	/**
	 * Same box as the instance getBBox, but for any two points, such as the raw query start and
	 * end.
	 */
	public static BoundingBox getBBox(GPSPoint first, GPSPoint second) {
		double minLat;
		double maxLat;

		if (first.getLat() < second.getLat()) {
			minLat = first.getLat();
			maxLat = second.getLat();
		} else {
			minLat = second.getLat();
			maxLat = first.getLat();
		}
		double minLon;
		double maxLon;
		if (first.getLong() < second.getLong()) {
			minLon = first.getLong();
			maxLon = second.getLong();
		} else {
			minLon = second.getLong();
			maxLon = first.getLong();
		}
		return new BoundingBox(minLat, minLon, maxLat, maxLon);
	}
	
	public GPSPoint getCenterPoint(){
		// Plain mean of the coordinates, e.g. (43.0, 44.6) and (43.2, 44.8) give (43.1, 44.7).
		double lat = (snappedPointStart.getGPSPoint().getLat() + snappedPointEnd.getGPSPoint().getLat())/2;
		double lon = (snappedPointStart.getGPSPoint().getLong() + snappedPointEnd.getGPSPoint().getLong())/2;
		return new GPSPoint(lat, lon); 
	}

}
