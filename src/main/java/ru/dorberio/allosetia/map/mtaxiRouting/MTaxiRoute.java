/*
 * Models a one-way route as a list of consecutive coordinate segments and matches a pair of query
 * points to it. Each point is snapped to the segment it lies closest to, and the sum of the two
 * snap distances becomes the route's score in an MTaxiRouteResult. MTaxiRouteBi reuses this
 * parsing and snapping for two directions.
 */
package ru.dorberio.allosetia.map.mtaxiRouting;

import java.util.ArrayList;

import ru.dorberio.allosetia.map.mapsForgeMap.RoutesManager;

public class MTaxiRoute {

	protected String routeName;
	protected ArrayList<GPSSegment> gpsSegments;

	public MTaxiRoute(String routeCords, String taxiName) {
		this.routeName = taxiName;
		gpsSegments = getGPSSegments(routeCords);
	}

	protected ArrayList<GPSSegment> getGPSSegments(String routeCords) {
		if (routeCords == null) {
			return null;
		}
		double[] parsedCords = RoutesManager.getParsedCords(routeCords);

		ArrayList<GPSSegment> gpsSegments = new ArrayList<GPSSegment>();

		// Each pair of neighbouring points forms one segment, so 6 numbers (3 points) give 2
		// segments.
		for (int i = 0; i < parsedCords.length - 2; i += 2) {
			GPSPoint start = new GPSPoint(parsedCords[i], parsedCords[i + 1]);
			GPSPoint end = new GPSPoint(parsedCords[i + 2], parsedCords[i + 3]);
			gpsSegments.add(new GPSSegment(start, end));
		}
		return gpsSegments;
	}

	public MTaxiRouteResult getRouteResult(GPSPoint lastGPSPoint,
			GPSPoint currGPSPoint) {
		// Both points are snapped over the whole route independently, so their order along the
		// route is not checked and the result is never marked as going back.
		SnappedPoint snappedLast = distanceTo(lastGPSPoint);
		SnappedPoint snappedCurr = distanceTo(currGPSPoint);
		if (snappedLast == null || snappedCurr == null) {// мы не нашли маршрут
			return null;
		}
		double distance = snappedLast.getDistance() + snappedCurr.getDistance();
		return new MTaxiRouteResult(this, snappedLast, snappedCurr, distance,
				false);
	}

	protected SnappedPoint distanceToFromSegment(
			ArrayList<GPSSegment> segments, GPSPoint gpsPoint, int fromIndex) {
		double distance = Double.MAX_VALUE;
		GPSSegment nearestSegment = null;
		int nearestSegmentIndex = -1;
		// A linear scan from fromIndex keeps the first segment with the smallest distance; with no
		// segment in range nearestSegment stays null.
		for (int i = fromIndex; i < segments.size(); i++) {
			double currDistance = segments.get(i).distanceToSegment(gpsPoint);
			if (currDistance < distance) {
				distance = currDistance;
				nearestSegment = segments.get(i);
				nearestSegmentIndex = i;
			}
		}
		SnappedPoint snappedPoint = null;

		try {
			snappedPoint = nearestSegment.getSnappedPoint(gpsPoint)
					.setSegmentIndex(nearestSegmentIndex);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return snappedPoint;
	}

	public SnappedPoint distanceTo(GPSPoint gpsPoint) {
		return distanceToFromSegment(gpsSegments, gpsPoint, 0);
	}

	public String getRouteName() {
		return routeName;
	}
}
