/*
 * Holds the routes found for one query start and end, trimmed at construction to those whose
 * distance lies within DELTA_DISTANCE of the best one, and lets the map step through them.
 */
package ru.dorberio.allosetia.map.mtaxiRouting;

import java.util.ArrayList;

public class MTaxiBestRoutesResult {

	private ArrayList<MTaxiRouteResult> bestRoutes;
	private GPSPoint start;
	private GPSPoint end;
	/**
	 * Position of the route that getNextRoute hands out next; it persists between calls.
	 */
	private int bestRouteIndexOnMap = 0;

	/**
	 * Tolerance in the same coordinate units as the route distances: with a best distance of
	 * 0.010, routes up to 0.013 are kept.
	 */
	private double DELTA_DISTANCE = 0.003d;

	public MTaxiBestRoutesResult(ArrayList<MTaxiRouteResult> routesResultList,
			GPSPoint queryStart, GPSPoint queryEnd) {
		this.bestRoutes = routesResultList;
		this.start = queryStart;
		this.end = queryEnd;
		createSubListWithinDeltaDistance();
	}

	public MTaxiRouteResult getNextRoute() {
		// Cycles over at most the first three routes: with five kept routes, calls return indexes
		// 0, 1, 2, 0, 1. Callers must check getCount first, since an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		if (bestRouteIndexOnMap >= bestRoutes.size() || bestRouteIndexOnMap >= 3) {
			bestRouteIndexOnMap = 0;
		}
		return bestRoutes.get(bestRouteIndexOnMap++);
	}

	public MTaxiRouteResult getRoute(int index) {
		return bestRoutes.get(index);
	}

	public String[] getBestRoutesNameArray() {
		String[] names = new String[bestRoutes.size()];
		for (int i = 0; i < bestRoutes.size(); i++) {
			names[i] = bestRoutes.get(i).getRoute().getRouteName();
		}
		return names;
	}

	public int getCount() {
		return bestRoutes.size();
	}

	public GPSPoint getQueryStart() {
		return start;
	}

	public GPSPoint getQueryEnd() {
		return end;
	}

	/**
	 * The list must already be sorted ascending, since the loop stops at the first route past the
	 * delta. An empty list stays empty, so getCount reports no routes.
	 */
	private void createSubListWithinDeltaDistance() {
		ArrayList<MTaxiRouteResult> routesResultList = new ArrayList<MTaxiRouteResult>();
		double minDistance = bestRoutes.isEmpty() ? 0 : bestRoutes.get(0).getDistance();
		for (int i = 0; i < bestRoutes.size(); i++) {
			if (bestRoutes.get(i).getDistance() - minDistance > DELTA_DISTANCE) {
				break;
			}
			routesResultList.add(bestRoutes.get(i));
		}
		bestRoutes = routesResultList;
	}

}
