package ru.dorberio.allosetia.map.mtaxiRouting;

import android.util.Log;

import java.util.ArrayList;

/**
 * A route with separate forward and back paths; the result uses whichever direction gives the
 * smaller total distance.
 */
public class MTaxiRouteBi extends MTaxiRoute {

	ArrayList<GPSSegment> gpsSegmentsBack;

	public MTaxiRouteBi(String routeCords, String routeBackCords,
			String routeName) {
		super(routeCords, routeName);
		gpsSegmentsBack = getGPSSegments(routeBackCords);
		Log.d("route name initialized", routeName);

	}

	@Override
	public MTaxiRouteResult getRouteResult(GPSPoint lastGPSPoint,
			GPSPoint currGPSPoint) {
		SnappedPoint snappedLast;
		SnappedPoint snappedCurr;
		double distance = 0d;

		snappedLast = distanceToStart(gpsSegments, lastGPSPoint);
		if (snappedLast != null) {
			// The end point is only searched from the start point's segment onward, so travel has
			// to follow the path order.
			snappedCurr = distanceToEnd(gpsSegments, currGPSPoint,
					snappedLast.getSegmentIndex());
			distance = snappedLast.getDistance() + snappedCurr.getDistance();
		} else {
			snappedCurr = null;
		}

		double distanceBack = 0d;
		SnappedPoint snappedLastBack;
		SnappedPoint snappedCurrBack;
		snappedLastBack = distanceToStart(gpsSegmentsBack, lastGPSPoint);
		if (snappedLastBack != null) {
			snappedCurrBack = distanceToEnd(gpsSegmentsBack, currGPSPoint,
					snappedLastBack.getSegmentIndex());
			distanceBack = snappedLastBack.getDistance()
					+ snappedCurrBack.getDistance();
		} else {
			snappedCurrBack = null;
		}

		// On a tie, or when the forward path failed with distance left at 0, the comparison still
		// needs care: a failed direction keeps distance 0, which beats any real value, and the
		// null check that follows then returns null for the whole route.
		if (distance < distanceBack) {
			if (snappedLast == null || snappedCurr == null) {
				return null;
			}
			return new MTaxiRouteResult(this, snappedLast, snappedCurr,
					distance, false);
		} else {
			if (snappedLastBack == null || snappedCurrBack == null) {
				return null;
			}
			return new MTaxiRouteResult(this, snappedLastBack, snappedCurrBack,
					distanceBack, true);
		}
	}

	private SnappedPoint distanceToStart(ArrayList<GPSSegment> segments,
			GPSPoint gpsPoint) {
		return distanceToFromSegment(segments, gpsPoint, 0);
	}

	private SnappedPoint distanceToEnd(ArrayList<GPSSegment> segments,
			GPSPoint gpsPoint, int fromIndex) {
		return distanceToFromSegment(segments, gpsPoint, fromIndex);
	}

}
