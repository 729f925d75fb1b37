/*
 * Prepares offline car and foot routing over a GraphHopper graph shipped in the app's assets, and
 * computes routes for the map screen. The constructor fixes mapsFolder on external storage.
 * loadGraphStorage then works off the UI thread: it copies the asset files there with
 * copyInitialFiles, loads them into a new GraphHopper instance and stores that in hopper. calcPath
 * must only run after that, since it routes through hopper in the background and hands a found
 * route to mapActivity.showCarRoute and to the hint view. mapActivity has to be set before either
 * method is called, because the assets and toasts come from it.
 */
package ru.dorberio.allosetia.map.carRouting;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.Path;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.util.StopWatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.dorberio.allosetia.map.mapsForgeMap.MapsForgeMapActivity;
import ru.dorberio.allosetia.map.mtaxiRouting.GPSPoint;

public class CarFootRouting {

    public static final String SUBFOLDER_NAME = "routing-v3";

    /**
     * currentArea names the graph folder that is loaded, and assetFolderName names the asset
     * folder that is copied. Loading only finds the copied files while both are equal.
     */
    public String currentArea = "vladikavkaz3";
    public String assetFolderName = "vladikavkaz3";

    public String mapsFolder;
    public GraphHopper hopper;

    public MapsForgeMapActivity mapActivity;

    private volatile boolean shortestPathRunning = false;
    private volatile boolean prepareInProgress = false;

    public CarFootRouting() {
        // Ends in a slash so that appending currentArea gives the graph folder directly, e.g.
        // <external storage>/AllOsetia/routing-v3/vladikavkaz3.
        mapsFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AllOsetia/" + SUBFOLDER_NAME + "/";

        if (!new File(mapsFolder).exists()) {
            new File(mapsFolder).mkdirs();

        }

    }

    /**
     * Copies each file listed directly under assetFolderName into the graph folder on external
     * storage. Any IOException ends the whole loop and is only printed, so later files stay
     * uncopied until the next call.
     */
    public void copyInitialFiles() {
        AssetManager assetManager = mapActivity.getAssets();
        String[] files;
        File path;
        try {
            files = assetManager.list(assetFolderName);
            if (files != null)
                for (int j = 0; j < files.length; j++) {

                    InputStream in = assetManager.open(assetFolderName + File.separator + files[j]);
                    // Builds the same folder as mapsFolder + currentArea as long as
                    // assetFolderName equals currentArea.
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

    public void loadGraphStorage(final OnCompleteInterface onCompleteInterface) {
        // Shown on the UI thread before the task starts, and cancelled in onPostExecute once
        // loading ends either way.
        final Toast prepare = Toast.makeText(mapActivity, "Построение сетки ...", Toast.LENGTH_SHORT);
        prepare.show();

        new LoadGraphAsyncTask<Void, Void, Path>() {
            @Override
            protected Path saveDoInBackground(Void... v) throws Exception {
                copyInitialFiles();
                // Mobile settings plus disabled CH shortcuts let each request pick its own
                // algorithm, such as the dijkstra used in calcPath. The encoders named here are
                // expected to match those the stored graph was built with.
                GraphHopper tmpHopp = new GraphHopper().forMobile();
                tmpHopp.setEncodingManager(new EncodingManager("CAR,FOOT"));
                tmpHopp.disableCHShortcuts();
                tmpHopp.load(mapsFolder + currentArea);
                log("found graph " + tmpHopp.getGraph().toString() + ", nodes:" + tmpHopp.getGraph().getNodes());
                // hopper is set only after load returns, so an exception from load leaves any
                // earlier instance in place.
                hopper = tmpHopp;
                return null;
            }

            @Override
            protected void onPostExecute(Path o) {
                prepare.cancel();
                // The user sees an error, or a prompt to pick start and end when nobody waits on
                // completion, or a short notice when a callback follows. finishPrepare and
                // onComplete run in every case, including after an error.
                if (hasError()) {
                    logUser("Ошибка во время построения сетки");
                } else if (onCompleteInterface == null) {
                    logUser("Сетка построена. Выберите начальное и конечное местоположение");
                } else {
                    logUser("Сетка построена.");
                }
                finishPrepare();
                if (onCompleteInterface != null) {
                    onCompleteInterface.onComplete();
                }
            }
        }.execute();
    }

    /**
     * hopper must already hold a loaded graph. The request runs in the background and the result
     * is handled back on the UI thread.
     */
    public void calcPath(final double fromLat, final double fromLon, final double toLat, final double toLon, final MapsForgeMapActivity.RoutingMode routingMode, final TextView routingHintTextView) {

        shortestPathRunning = true;
        log("calculating path ...");
        new AsyncTask<Void, Void, GHResponse>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // write visible to the UI thread.
            float time;

            protected GHResponse doInBackground(Void... v) {
                StopWatch sw = new StopWatch().start();
                // No turn instructions are computed, because only the point list and distance are
                // used below.
                GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).
                        setAlgorithm("dijkstra").
                        putHint("instructions", false).
                        putHint("douglas.minprecision", 1);

                // Any other mode leaves the request without a vehicle set.
                if (routingMode == MapsForgeMapActivity.RoutingMode.ROUTE_CAR) {
                    req.setVehicle("car");
                } else if (routingMode == MapsForgeMapActivity.RoutingMode.ROUTE_FOOT) {
                    req.setVehicle("foot");
                }

                GHResponse resp = hopper.route(req);
                // Measures only the route computation, in seconds.
                time = sw.stop().getSeconds();
                return resp;
            }

            protected void onPostExecute(GHResponse resp) {

                if (!resp.hasErrors()) {
                    // GraphHopper distances are in metres, so dividing by 1000 logs kilometres,
                    // e.g. 2450.0 m logs 2.45.
                    log("from:" + fromLat + "," + fromLon + " to:" + toLat + ","
                            + toLon + " found path with distance:" + resp.getDistance() / 1000f
                            + ", nodes:" + resp.getPoints().getSize() + ", time:" + time + " " + resp.getDebugInfo());

                    mapActivity.showCarRoute(resp, new GPSPoint(fromLat, fromLon), new GPSPoint(toLat, toLon));

                    // The int cast drops the fraction, so 2450.9 m shows as 2450.
                    routingHintTextView.setText("Маршрут найден\nРасстояние: " + (int) resp.getDistance() + " м. \nНажмите, чтобы построить новый маршрут");
                } else {
                    logUser("Ошибка:" + resp.getErrors());
                }

                // Cleared only after a result has been handled, in both the success branch and the
                // error branch.
                shortestPathRunning = false;
            }
        }.execute();
    }

    private void finishPrepare() {
        prepareInProgress = false;
    }

    private void log(String str) {
        Log.i("GH", str);
    }

    private void logUser(String str) {
        Toast.makeText(mapActivity, str, Toast.LENGTH_SHORT).show();
    }

}
