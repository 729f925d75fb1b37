/*
 * Builds every route from database rows and scores them all against a query start and end, keeping
 * only the routes that produce a match.
 */
package ru.dorberio.allosetia.map.mtaxiRouting;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class MTaxiRoutes {

	private ArrayList<MTaxiRoute> routes;

	public MTaxiRoutes(Cursor taxiDBRoutes) {
		routes = new ArrayList<MTaxiRoute>();
		// An empty cursor leaves the route list empty, and findBestRoutes then returns a result
		// with no routes.
		if (!taxiDBRoutes.moveToFirst()) {
			return;
		}
		do {
			String route = taxiDBRoutes.getString(taxiDBRoutes
					.getColumnIndex("taxi_route"));
			String routeBack = taxiDBRoutes.getString(taxiDBRoutes
					.getColumnIndex("taxi_route_back"));
			String routeName = taxiDBRoutes.getString(taxiDBRoutes
					.getColumnIndex("taxi_num"));
			// A non-empty taxi_route_back column makes the row a two-way route; otherwise only
			// taxi_route is used.
			if (routeBack != null && !routeBack.equals("")) {
				routes.add(new MTaxiRouteBi(route, routeBack, routeName));
			} else {
				routes.add(new MTaxiRoute(route, routeName));
			}
		} while (taxiDBRoutes.moveToNext());
	}

	public MTaxiBestRoutesResult findBestRoutes(GPSPoint gpsPointStart,
			GPSPoint gpsPointEnd) {
		ArrayList<MTaxiRouteResult> routeResult = new ArrayList<MTaxiRouteResult>();
		for (int i = 0; i < routes.size(); i++) {
			MTaxiRouteResult item = routes.get(i).getRouteResult(
					gpsPointStart, gpsPointEnd);
			// null marks a route that could not be matched to the query, so it is left out of the
			// results.
			if (item == null) {
				Log.d("fails_routeResult", "fails_routeResult");
			} else {
				routeResult.add(item);
			}
		}
		
		// MTaxiBestRoutesResult needs this ascending order; with no result its count is 0.
		Collections.sort(routeResult, new MTaxiRouteResultComparator());
		
		return new MTaxiBestRoutesResult(routeResult, gpsPointStart, gpsPointEnd);
	}
}
