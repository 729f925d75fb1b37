/*
 * Extends MTaxiRoute with a second segment list for the return direction. For each direction the
 * query start is snapped over the whole list, and the query end only from the start's segment
 * onward, so the end lies at or after the start along the direction of travel. The direction with
 * the smaller summed distance is returned, flagged as back when it came from gpsSegmentsBack.
 */
package ru.dorberio.allosetia.map.mtaxiRouting;

import android.util.Log;

import java.util.ArrayList;

public class MTaxiRouteBi extends MTaxiRoute {

	/**
	 * Segments of the return direction, parsed from the second coordinate string in the same way
	 * as gpsSegments.
	 */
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
		double distance = Double.MAX_VALUE;

		snappedLast = distanceToStart(gpsSegments, lastGPSPoint);
		if (snappedLast != null) {
			// Searching from the start's segment index means a start snapped to segment 4 can only
			// pair with an end on segment 4 or later.
			snappedCurr = distanceToEnd(gpsSegments, currGPSPoint,
					snappedLast.getSegmentIndex());
			distance = snappedLast.getDistance() + snappedCurr.getDistance();
		} else {
			snappedCurr = null;
		}

		double distanceBack = Double.MAX_VALUE;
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

		// A failed direction keeps distance MAX_VALUE, so the other one wins; on a tie the back path
		// is taken, and when both failed the null check that follows returns null.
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
