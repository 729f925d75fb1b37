/*
 * Reads buildings from the buildings database obtained through BuildingsDBHelper and turns rows
 * into Building objects. getClosestBuildings ranks all rows by squared coordinate distance to a
 * point and keeps the ten nearest. Each Building parses its polygon text into a list of LatLong
 * vertices, which isPointInside then tests against.
 */
package ru.dorberio.allosetia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;

public class BuildingsDataSource {
    public BuildingsDataSource(BuildingsDBHelper dbHelper){
        this.dbHelper=dbHelper;
        // The handle is fetched once, here. close() closes the helper's shared handle, so a new
        // BuildingsDataSource is needed after that.
        database=this.dbHelper.getWritableDatabase();
    }

    private BuildingsDBHelper dbHelper;
    private SQLiteDatabase database;
    private String[] allColumns = {
            BuildingsDBHelper.BUILDING_ID,
            BuildingsDBHelper.BUILDING_STREET_ID,
            BuildingsDBHelper.BUILDING_STREET,
            BuildingsDBHelper.BUILDING_NUM,
            BuildingsDBHelper.BUILDING_POLYGON,
            BuildingsDBHelper.BUILDING_GPS_X,
            BuildingsDBHelper.BUILDING_GPS_Y
    };

    public void close() {
        dbHelper.close();
    }

    public LatLong getPointByString(String request){

        return null;
    }


    public ArrayList<Building> getClosestBuildings(LatLong start){
        // The ranking is planar: (x - lat)² + (y - lon)², with x compared to latitude and y to
        // longitude. For example, from (43.0, 44.6), a building at x=43.001, y=44.602 scores
        // 0.000001 + 0.000004 = 0.000005. The coordinates are inserted as text through Java's
        // double-to-string conversion.
        String queryRaw = "SELECT " +
                                "_id," +
                                "street," +
                                "street_id," +
                                "building," +
                                "polygon," +
                                "x," +
                                "y " +
                                 "FROM buildings " +
                                 "ORDER BY ((x - " +
                                    start.latitude +
                                 ")*(x - " +
                                    start.latitude +
                                 ")  + (y - " +
                                    start.longitude +
                                 ")*(y - " +
                                    start.longitude +
                                 ")) ASC " +
                                    " LIMIT 10";
        Cursor cursor = database.rawQuery(queryRaw, null);
        // Returns null rather than an empty list when the table has no rows.
        if (cursor.moveToFirst()){
            ArrayList<Building> buildings = new ArrayList<>();
            do{
                buildings.add(new Building(cursor));

            }while(cursor.moveToNext());
            cursor.close();
            return buildings;
        }
        return null;
    }

    /**
     * One building row: ids, street name and number, a reference point (gpsX, gpsY) and the
     * outline polygon.
     */
    public static class Building{
        public long id;
        public long streetId;
        public String streetName;
        public String streetNum;

        public List<LatLong> polygon;
        public double gpsX;
        public double gpsY;

        public Building(long id, String title, long streetId, String streetName, String streetNum,
                        double gpsX , double gpsY, String polygonStr){
            this.id = id;
            this.streetId = streetId;
            this.streetName = streetName;
            this.streetNum = streetNum;

            this.gpsX = gpsX;
            this.gpsY = gpsY;

            // Parsed eagerly; a null polygonStr throws NullPointerException on split.
            polygon =  parseCords(polygonStr);

        }

        /**
         * Reads each column only if the cursor contains it. Missing columns keep their defaults (0
         * or null), and polygon stays null when the polygon column is absent.
         */
        public Building(Cursor cursor){
            int index = cursor.getColumnIndex(BuildingsDBHelper.BUILDING_ID);
            if(index != -1)
                this.id = cursor.getLong(index);

            index = cursor.getColumnIndex(BuildingsDBHelper.BUILDING_STREET_ID);
            if(index != -1)
                this.streetId = cursor.getLong(index);

            index = cursor.getColumnIndex(BuildingsDBHelper.BUILDING_STREET);
            if(index != -1)
                this.streetName = cursor.getString(index);

            index = cursor.getColumnIndex(BuildingsDBHelper.BUILDING_NUM);
            if(index != -1)
                this.streetNum = cursor.getString(index);

            index = cursor.getColumnIndex(BuildingsDBHelper.BUILDING_GPS_X);
            if(index != -1)
                this.gpsX = cursor.getDouble(index);

            index = cursor.getColumnIndex(BuildingsDBHelper.BUILDING_GPS_Y);
            if(index != -1)
                this.gpsY = cursor.getDouble(index);

            index = cursor.getColumnIndex(BuildingsDBHelper.BUILDING_POLYGON);
            if(index != -1)
                polygon =  parseCords(cursor.getString(index));


        }

        // Ray casting: toggles on every polygon edge crossed by a ray from the point
        public boolean isPointInside(LatLong latLong){
            boolean isInside = false;
            // j trails i, starting at the last vertex, so every edge (j, i) is visited once,
            // including the closing edge back to the first vertex.
            for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
                // The first test requires the edge to straddle the point's longitude, which also
                // guarantees the divisor below is non-zero. The second test requires the point's
                // latitude to lie below the edge's latitude at that longitude.
                if ((polygon.get(i).longitude > latLong.longitude) != (polygon.get(j).longitude > latLong.longitude)
                        && (latLong.latitude < (polygon.get(j).latitude - polygon.get(i).latitude) *
                        (latLong.longitude - polygon.get(i).longitude) /
                        (polygon.get(j).longitude - polygon.get(i).longitude) + polygon.get(i).latitude)) {
                    isInside = !isInside;
                }
            }
            return isInside;
        }

        private ArrayList<LatLong> parseCords(String polygon_string){
            // Splits on runs of '(', ')' and ','. Element 0 is whatever precedes the first
            // bracket, or empty if the string starts with one; trailing empty pieces are dropped.
            // For example, "P(1.0,2.0,3.0,4.0)" gives ["P","1.0","2.0","3.0","4.0"].
            String[] Polygon_coord_arr = polygon_string.split("[(),]+");

            ArrayList<LatLong> coord_arr = new ArrayList<>();

            // Takes pieces in pairs from index 1, first as latitude and second as longitude; the
            // example above yields (1.0, 2.0) and (3.0, 4.0). An odd number of values throws
            // ArrayIndexOutOfBoundsException, and a non-numeric piece throws
            // NumberFormatException.
            for(int i=1; i<Polygon_coord_arr.length; i+=2) {
                coord_arr.add(new LatLong(Double.parseDouble(Polygon_coord_arr[i]), Double.parseDouble(Polygon_coord_arr[i+1])));


            }
            return coord_arr;
        }
    }
}
