/*
 * Orders route results by ascending distance, so the closest match sorts first and equal distances
 * compare as 0.
 */
package ru.dorberio.allosetia.map.mtaxiRouting;

import java.util.Comparator;

public class MTaxiRouteResultComparator implements
		Comparator<MTaxiRouteResult> {

	@Override
	public int compare(MTaxiRouteResult lhs, MTaxiRouteResult rhs) {
		if (rhs.getDistance() - lhs.getDistance() > 0d) {
			return -1;
		} else if (rhs.getDistance() - lhs.getDistance() < 0d) {
			return 1;
		} else {
			return 0;
		}
	}

}
