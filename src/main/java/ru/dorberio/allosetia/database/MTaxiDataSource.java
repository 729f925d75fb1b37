/*
 * Loads minibus routes from the m_taxi table and finds which routes pass near a point. The
 * constructor opens the database once through the helper, and every query here uses that
 * connection; close goes back through the helper. getMTaxiNearLatLong reads every row, turns each
 * taxi_route string into line segments with getGPSSegments, and logs the numbers of the routes
 * that have a segment near the point.
 */
package ru.dorberio.allosetia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;

public class MTaxiDataSource {
    // Database fields
    private SQLiteDatabase database;
    private MTaxiDBHelper dbHelper;
    private String[] allColumns = { "_id",
            "taxi_num", "taxi_route", "taxi_route_back" };

    public MTaxiDataSource(MTaxiDBHelper mTaxiDBHelper) {
        dbHelper = mTaxiDBHelper;
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Cursor getAllTaxi() {
        // The cast gives taxi_num numeric affinity in SQLite, so numbers sort by value, e.g. 2
        // before 10, not as text.
        return database.query("m_taxi",
                allColumns, null, null, null, null,"CAST (taxi_num AS SIGNED)");
    }

    public Cursor getMTaxiCursorByNum(String num){
        Cursor cursor = database.query("m_taxi",   allColumns, "taxi_num= ?",   new String[]{String.valueOf(num)}, null, null, null);
        // With no matching row moveToFirst returns false and the cursor is empty; that result is
        // not checked.
        cursor.moveToFirst();
        return cursor;
    }

    public static class GPSSegment {
        private double x1,y1,x2,y2,k;
        private static final double OFFSET = 0.004;
        public GPSSegment(LatLong start, LatLong end) {
            this.x1 = start.latitude;
            this.y1 = start.longitude;
            this.x2 = end.latitude;
            this.y2 = end.longitude;
            k = (y2-y1)/(x2-x1);
        }
        public boolean isInside(LatLong latLong) {
            double x = latLong.latitude;
            double y = latLong.longitude;
            // The point must fall within the segment's latitude span; the endpoints count as
            // inside.
            if (x > x1 && x > x2 || x < x1 && x < x2)
                return false;
            // yPos is the segment's longitude at the point's latitude, e.g. segment (0,0)-(1,1)
            // gives k 1 and, at latitude 0.5, yPos 0.5, so longitude 0.503 passes the 0.004 band.
            double yPos = y1 + k * (x-x1);
            if (y > yPos + OFFSET || y < yPos - OFFSET)
                return false;
            return true;
        }
    }
    public static class RouteSegments {
        ArrayList<GPSSegment> gpsSegments;
        public RouteSegments(ArrayList<GPSSegment> gpsSegments) {
            this.gpsSegments = gpsSegments;
        }
        public boolean isInside(LatLong latLong) {
            // Returns on the first matching segment; an empty list gives false.
            for (int i = 0; i < gpsSegments.size(); i++) {
                if (gpsSegments.get(i).isInside(latLong))
                    return true;
            }
            return false;
        }
    }

    public void getMTaxiNearLatLong(LatLong latLong){
        String nearTaxiNumbers = "";
        Cursor cursor = getAllTaxi();
        if (!cursor.moveToFirst()){
            return;
        }

        do {
            String taxiNum = cursor.getString(cursor.getColumnIndex("taxi_num"));
            String routeString = cursor.getString(cursor.getColumnIndex("taxi_route"));
            if (getGPSSegments(routeString).isInside(latLong)) {
               nearTaxiNumbers = nearTaxiNumbers  + taxiNum + " " ;
            }
        } while (cursor.moveToNext());
        // The log line is the method's only output; each number is followed by a space.
        Log.d("mtaxi_near_point shtiba",nearTaxiNumbers);
    }

    private RouteSegments getGPSSegments(String routeString) {
        if ((routeString == null) || (routeString.equals("")) )
            return new RouteSegments(new ArrayList<GPSSegment>());
       // Commas are read as decimal points, so "43,0 44,6" becomes "43.0 44.6".
       routeString = routeString.replace(',', '.');
        String routeSegmentsArray[] = routeString.split("[ ]+");
        ArrayList<GPSSegment> gpsSegments = new ArrayList<GPSSegment>();
        int i =0;
        // consecutive coordinate pairs form the segments
        while (i < (routeSegmentsArray.length-2)) {
            LatLong start = new LatLong(Double.parseDouble(routeSegmentsArray[i]), Double.parseDouble
                    (routeSegmentsArray[i + 1]));
            LatLong end = new LatLong(Double.parseDouble
                    (routeSegmentsArray[i + 2]), Double.parseDouble
                    (routeSegmentsArray[i + 3]));
            GPSSegment gpsSegment = new GPSSegment(start,end);
            gpsSegments.add(gpsSegment);
            i += 2;
        }
        return new RouteSegments(gpsSegments);
    }
}
