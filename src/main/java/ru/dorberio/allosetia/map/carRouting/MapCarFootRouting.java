/*
 * A variant of the car and foot routing that takes its AssetManager and activity through setters,
 * and returns routes to a callback instead of drawing them. setAsset must be called before
 * mapLoadGraphStorage, which copies the bundled graph files with mapCopyInitialFiles, loads them
 * and stores the result in the inherited hopper. mapCalcPath then routes through hopper in the
 * background. On success it passes CallBack.go a JSON object with distance, computation time and
 * GeoJSON positions, together with the same coordinates as a list of Mapbox Points. Failures are
 * only logged.
 */
package ru.dorberio.allosetia.map.carRouting;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.Path;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;
import com.mapbox.geojson.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorberio.allosetia.map.mapsForgeMap.MapsForgeMapActivity;

public class MapCarFootRouting extends CarFootRouting implements addMapActivity, addAssetManager {
    /**
     * Source of the asset files for mapCopyInitialFiles. It stays null until setAsset is called,
     * and until then the copy throws a NullPointerException.
     */
    private AssetManager assetManager;
    @Override
    public void setAsset(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    public AssetManager getAsset() {
        return assetManager;
    }

    @Override
    public void setMapActivity(MapsForgeMapActivity mapActivity) {
        // Writes the public field inherited from CarFootRouting; the map-prefixed methods in this
        // class do not read it.
        this.mapActivity = mapActivity;
    }

    @Override
    public MapsForgeMapActivity getMapActivity() {
        return mapActivity;
    }

    /**
     * Receives a found route: routes holds one entry with distance, duration and positions, and
     * listPoint holds the same coordinates as Points.
     */
    public interface CallBack{
        void go(JSONObject routes, List<Point> listPoint);
    }

    /**
     * Does the same copy as copyInitialFiles, but reads from the AssetManager given to setAsset
     * instead of from the activity.
     */
    public void mapCopyInitialFiles() {
        AssetManager assetManager = this.assetManager;
        String[] files;
        File path;
        try {
            files = assetManager.list(assetFolderName);
            if (files != null)
                for (int j = 0; j < files.length; j++) {

                    InputStream in = assetManager.open(assetFolderName + File.separator + files[j]);
                    path = new File(Environment.getExternalStorageDirectory(), "AllOsetia" + File.separator + SUBFOLDER_NAME + File.separator + assetFolderName);
                    path.mkdirs();
                    File outFile = new File(path, files[j]);
                    // an existing file was already copied, the next ones may not be; a copy is
                    // written beside its file and renamed when complete, so none is left half done
                    if (outFile.exists()) { in.close(); continue; }
                    File partFile = new File(path, files[j] + ".part");
                    FileOutputStream out = new FileOutputStream(partFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    partFile.renameTo(outFile);
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void mapLoadGraphStorage(final OnCompleteInterface onCompleteInterface) {

        new LoadGraphAsyncTask<Void, Void, Path>() {
            @Override
            protected Path saveDoInBackground(Void... v) throws Exception {
                mapCopyInitialFiles();
                GraphHopper tmpHopp = new GraphHopper().forMobile();
                tmpHopp.setEncodingManager(new EncodingManager("CAR,FOOT"));
                tmpHopp.disableCHShortcuts();
                // A false result from load is turned into an IOException, so the failure reaches
                // hasError() in onPostExecute and hopper keeps its earlier value.
                if (!tmpHopp.load(mapsFolder + currentArea))
                    throw new IOException("Graph not loaded from " + mapsFolder + currentArea);
                hopper = tmpHopp;
                return null;
            }

            @Override
            protected void onPostExecute(Path path) {
                if (hasError()){
                    Log.e("ERROR", getError().getMessage());
                }

                // Called after a failed load too, so hopper cannot be assumed to hold this graph
                // when onComplete runs.
                if (onCompleteInterface != null) {
                    onCompleteInterface.onComplete();
                }
            }
        }.execute();
    }

    /**
     * routingMode is 1 for car and 2 for foot, and hopper must already be loaded. callBack is only
     * invoked when the route has no errors.
     */
    public void mapCalcPath(final double fromLat, final double fromLon, final double toLat, final double toLon, final int routingMode,
                            MapCarFootRouting.CallBack callBack) {
        new AsyncTask<Void, Void, GHResponse>() {
            float time;

            protected GHResponse doInBackground(Void... v) {
                StopWatch sw = new StopWatch().start();
                GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).
                        setAlgorithm("dijkstra").
                        putHint("instructions", false).
                        putHint("douglas.minprecision", 1);

                // 1 = car, 2 = foot
                if (routingMode == 1) {
                    req.setVehicle("car");
                } else if (routingMode == 2) {
                    req.setVehicle("foot");
                }

                GHResponse resp = hopper.route(req);
                time = sw.stop().getSeconds();
                return resp;
            }

            protected void onPostExecute(GHResponse resp) {

                if (!resp.hasErrors()) {
                    Log.i("LOG_ROUTE", "from:" + fromLat + "," + fromLon + " to:" + toLat + ","
                            + toLon + " found path with distance:" + resp.getDistance() / 1000f
                            + ", nodes:" + resp.getPoints().getSize() + ", time:" + time + " " + resp.getDebugInfo());
                    // For a 1500.5 m route computed in 0.03 s, the result is
                    // {"routes":[{"distance":1500.5,"duration":0.03,"positions":"[[lon,lat],...]"}]}.
                    JSONObject jsonObject = new JSONObject();
                    List<Point> listPoint = new ArrayList<>();
                    try {

                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonProperties = new JSONObject();

                        jsonProperties.put("distance", resp.getDistance());
                        // This is the stopwatch time spent computing the route, in seconds, not a
                        // travel time.
                        jsonProperties.put("duration", time);

                        PointList points = resp.getPoints();
                        // Stored as the string form of the GeoJSON coordinate array, not as a
                        // nested JSON array.
                        jsonProperties.put("positions", points.toGeoJson().toString());
                        jsonArray.put(jsonProperties);

                        // Each GeoJSON entry is [longitude, latitude], which matches the argument
                        // order of Point.fromLngLat.
                        for (int i = 0; i< points.toGeoJson().size(); i++){
                            try {
                                listPoint.add(Point.fromLngLat(points.toGeoJson().get(i)[0], points.toGeoJson().get(i)[1]));
                            } catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                        jsonObject.put("routes", jsonArray);

                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.go(jsonObject, listPoint);
                    }
                } else {
                    // On a routing error the callback is not called, so the caller gets no answer
                    // at all.
                    Log.e("ERROR", "Ошибка:" + resp.getErrors());
                }
            }
        }.execute();
    }

}
