/*
 * Loads public-transport routes, keeps them in static state that other classes read, and answers
 * queries over them. Constructing the helper (with storage permissions on API 23+) requests a
 * version file naming the current routes file; if that name matches the one in SharedPreferences
 * and the on-disk cache deserialises, the cache is used, otherwise the routes GeoJSON is
 * downloaded, parsed into Transport objects, serialised to external storage and read back. Reading
 * the cache publishes the list through setListTrans, which sorts it first. The static queries then
 * read that list: de-duplicated routes, routes near a point, and map layer ids.
 */
package ru.dorberio.allosetia.map.mapBox.Extended;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.mapBox.Extended.Load.GetDataJson;

public class TransportHelper {
    private AppCompatActivity appCompatActivity;
    private final static String MY_KEY_PREFE_NAME = "my_key_prefe_name";
    private final static String MY_KEY_PREFE_VERSION_TRANSPORT = "my_key_prefe_name_transport";

    /**
     * Null until the first successful load: getListTrans then returns null, the de-duplicating and
     * layer-id queries return empty results, and getMinDistanceToPoint throws.
     */
    private static List<Transport> listTrans;
    /**
     * Last parsed routes JSON; the parser and the save step read it through the getter.
     */
    private static JSONObject jo_dataTransport;

    public final static String TAXI_NAME_DB = "version_files.json";
    public final static String FOLDER_DATA_SAVE = "data_eosetia_map";  // Папка хранения загружаемой дб
    public final static String NAME_DATA_SAVE = "json_in_bytes";  // Название загружаемой дб
    public static final String LINK_ASSETS = "http://data-host.example/data_map/"; // папка
    public static final String LINK_CHECKED_TAXI_DB = LINK_ASSETS+"version_files.json"; // файл

    public TransportHelper(AppCompatActivity ac) {
        // Здесь проверка доступа к диску в зависимости от версии Android нового и старого
        appCompatActivity = ac;
        // On API 23+ both storage permissions must already be granted; otherwise only a toast is
        // shown, nothing loads and the static list stays as it was.
        if (Build.VERSION.SDK_INT >= 23) {
            String readPermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            String writePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int readResult = ac.checkSelfPermission(readPermission);
            int writeResult = ac.checkSelfPermission(writePermission);
            if ((readResult == PackageManager.PERMISSION_GRANTED) && (writeResult == PackageManager.PERMISSION_GRANTED)) {
                AsyncLoadTransport();
            } else {
                Toast.makeText(ac, R.string.dontGrantedPermission, Toast.LENGTH_LONG).show();
            }
        } else {
            AsyncLoadTransport();
        }
    }

    // Статический что бы доступ был из других классов
    public static void setListTrans(List<Transport> list) {
        // Subtracting the sort fields orders the list ascending, e.g. sort 3 before 7; the passed
        // list itself is reordered.
        Collections.sort(list, new Comparator<Transport>() {
            public int compare(Transport a, Transport b) {
                return a.getSort() - b.getSort();
            }
        });
        listTrans = list;
    }

    // Получить данные о транспорте и его маршрут не дублированный
    public static List<Transport> getListTransDontRepeat() {
        List<Transport> distinctTrans = new ArrayList<>();
        try {
            for (Transport trans : getListTrans()) {
                // A route is kept only when findViceVersaRoute finds no match among those already
                // kept, so the first of a matching pair in sort order wins.
                if (trans.findViceVersaRoute(distinctTrans) == null) distinctTrans.add(trans);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return distinctTrans;
    }

    // Получить данные о транспорте и его маршрут
    public static List<Transport> getListTrans() {
        return listTrans;
    }

    /**
     * Two chained downloads: the version file first, then, if needed, the routes file it names.
     * The method returns at once and the data arrives later through the callbacks.
     */
    public void AsyncLoadTransport(){
        GetDataJson.CallBackFunc load = new GetDataJson.CallBackFunc() {
            @Override
            public void load(String json) {
                // A null version response falls back to whatever cache is already on disk.
                if(json == null){
                    LoadOfMemoryTransportData();
                }else{
                    class RoutesFileLoaded implements GetDataJson.CallBackFunc{
                        @Override
                        public void load(String json) {
                            try {
                                jo_dataTransport = new JSONObject(json);
                                SaveAndRewriteTransportData();
                                LoadOfMemoryTransportData();
                            } catch (JSONException | NullPointerException e) {
                                // A failed download or parse keeps the saved data and forgets the
                                // new version, so the next start downloads it again.
                                e.printStackTrace();
                                appCompatActivity.getSharedPreferences(MY_KEY_PREFE_NAME, Context.MODE_PRIVATE)
                                        .edit().putString(MY_KEY_PREFE_VERSION_TRANSPORT, null).apply();
                                LoadOfMemoryTransportData();
                            }
                        }
                    }

                    // If the version JSON fails to parse, nameFile stays null, the version check
                    // then returns false and a routes download is attempted.
                    JSONObject job = null;
                    String nameFile = null;
                    try {
                        job = new JSONObject(json);
                        nameFile = job.getString("transport_route");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A matching version with a readable cache ends here; a matching version whose
                    // cache is missing or unreadable still downloads.
                    if (CheckedVersionAndRewrite(nameFile)){

                        if(LoadOfMemoryTransportData()){
                            return;
                        }
                    }
                    RoutesFileLoaded routesFileLoaded = new RoutesFileLoaded();

                    GetDataJson routesRequest = new GetDataJson(appCompatActivity.getBaseContext(), null, routesFileLoaded, null);
                    String[] link = {LINK_ASSETS + "/" + nameFile};
                    routesRequest.execute(link);
                }
            }
        };

        GetDataJson versionRequest = new GetDataJson(appCompatActivity.getBaseContext(), null, load, null);
        String[] link = {LINK_CHECKED_TAXI_DB};
        versionRequest.execute(link);
    }

    public static List<Transport> getMinDistanceToPoint(Transport.LatLngSerial myPoint, double... radius){
        double rad;
        if(radius.length >0){
            // The radius is divided by 100000 before the circle test, e.g. 500 becomes 0.005; with
            // no radius rad is -1 and every route passes the filter.
            rad = radius[0]/100000;
        }else{
            rad = -1;
        }

        List<Transport> nearTrans = new ArrayList<>();
        for(Transport trans: getListTrans()){
            if (rad != -1) {
                // A negative radius gives a negative rad, which skips every route and yields an
                // empty list.
                if(rad < 0 || trans.isLineInnerCircle(new LatLng(myPoint.getLatitude(), myPoint.getLongitude()), rad) == null){
                    continue;
                }
            }
            // Без радиуса расстояние не задаётся
            if(radius.length > 0){
                // The distance is set to the radius rounded up (e.g. 120.3 gives 121), not a
                // measured value, and it is written onto the shared Transport objects the adapter
                // later reads.
                trans.setDistance((int)Math.ceil(radius[0]));
            }
            // Same de-duplication as getListTransDontRepeat, applied to the routes that passed the
            // filter.
            if(trans.findViceVersaRoute(nearTrans) == null){
                nearTrans.add(trans);
            }
        }

        return Transport.sortAscDistance(nearTrans);
    }

    // Загрузка таксива
    private List<Transport> parserJsonForTransport(){
        List<Transport> listAsyncTrans = new ArrayList<>();

        try {
            JSONArray jsonArray = getJo_dataTransport().getJSONArray("features");
            for(int i=0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jobProperty = jsonArray.getJSONObject(i).getJSONObject("properties");
                    JSONArray coordinates = jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONArray("coordinates");
                    List<Transport.LatLngSerial> list = new ArrayList<>();
                    for(int j=0; j < coordinates.length(); j++) {
                        try {
                            JSONArray jobLL = coordinates.getJSONArray(j);
                            // Pairs are read in GeoJSON order, longitude then latitude, and stored
                            // as latitude, longitude.
                            double lng = jobLL.getDouble(0);
                            double lat = jobLL.getDouble(1);
                            list.add(new Transport.LatLngSerial(lat, lng));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Transport transport = new Transport(jobProperty.getString("rout"),
                            jobProperty.getString("type"),
                            jobProperty.getString("number"),
                            jobProperty.getInt("sort"),
                            list);
                    listAsyncTrans.add(transport);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  listAsyncTrans;
    }

    /**
     * Returns true only when both names are non-null and equal ignoring case. Otherwise it stores
     * the new name (possibly null) before the download; the failure handler clears it so the next
     * start retries.
     */
    private boolean CheckedVersionAndRewrite(String nameFile){
        SharedPreferences prefs = appCompatActivity.getSharedPreferences(MY_KEY_PREFE_NAME, Context.MODE_PRIVATE);
        String savedNameFile = prefs.getString(MY_KEY_PREFE_VERSION_TRANSPORT, null);
        if(savedNameFile != null && nameFile != null && nameFile.equalsIgnoreCase(savedNameFile)){
            return true;
        }
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(MY_KEY_PREFE_VERSION_TRANSPORT, nameFile);
        ed.apply();
        return false;
    }

    private boolean LoadOfMemoryTransportData(){
        String path = Environment.getExternalStorageDirectory().toString()+"/"+FOLDER_DATA_SAVE;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        List<Transport> loadMemoryTrans = null;

        try {
            File file = new File(path, NAME_DATA_SAVE);
            // A missing cache returns false, so the caller downloads or keeps the current list.
            if(file.exists()==false) return false;

            fis = new FileInputStream(file);
            // Class resolution is limited to names accepted by isStoredTransportClass, and proxy
            // classes are refused. Both throw InvalidClassException, an IOException, so the catch
            // below makes the method return false.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isStoredTransportClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in transport data");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Proxy classes are not expected in transport data");
                }
            };

            loadMemoryTrans = new ArrayList<>();
            try {
                // On ClassNotFoundException the empty list set just above stays in place, is
                // non-null, and is published as an empty route list with true returned.
                loadMemoryTrans = (List<Transport>) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            ois.close();
            ois.close();
            fis.close();

            if(loadMemoryTrans!=null){
                setListTrans(loadMemoryTrans);
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Strips leading "[" marks for arrays, accepts one-letter primitive descriptors and unwraps
     * "L...;" object descriptors. It then accepts classes in this class's package or its
     * subpackages, and classes directly in java.lang or java.util. For example
     * "[Ljava.lang.Object;" becomes java.lang.Object and passes, while a class in
     * java.util.concurrent fails because the package must match exactly.
     */
    private static boolean isStoredTransportClass(String name) {
        String element = name;
        boolean isArray = false;
        while (element.startsWith("[")) {
            element = element.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (element.length() == 1) return true;
            if (element.startsWith("L") && element.endsWith(";")) {
                element = element.substring(1, element.length() - 1);
            } else {
                return false;
            }
        }
        String ownClass = TransportHelper.class.getName();
        String ownPackage = ownClass.substring(0, ownClass.lastIndexOf('.'));
        if (element.startsWith(ownPackage + ".")) return true;
        int dot = element.lastIndexOf('.');
        // A class name with no package is refused.
        if (dot < 0) return false;
        String pkg = element.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util");
    }

    /**
     * Parses the current JSON, replaces the cache file and writes the whole list as one serialised
     * object. It returns silently when no JSON is held.
     */
    private void SaveAndRewriteTransportData(){
        if(jo_dataTransport==null) return;

        List<Transport> listAsyncTrans = parserJsonForTransport();

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path+"/"+FOLDER_DATA_SAVE, NAME_DATA_SAVE);
            try {
                if(file.exists()){
                    file.delete();
                }

                // mkdirs returns false when the folder already exists; in that case the
                // FileOutputStream below creates the file.
                if(file.getParentFile().mkdirs()){
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(listAsyncTrans);

            oos.flush();
            oos.close();

            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the stored version and deletes the cache so the next load downloads again; it returns
     * false only if an exception is thrown.
     */
    public static boolean RemoveVersionTransport(Context cont){
        try {
            SharedPreferences prefs = cont.getSharedPreferences(MY_KEY_PREFE_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString(MY_KEY_PREFE_VERSION_TRANSPORT, null).apply();

            File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + FOLDER_DATA_SAVE + "/" + NAME_DATA_SAVE);
            if(file.exists()){
                file.delete();
            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns one layer id per route in list order, or an empty array when the list is not loaded.
     */
    public static String[] getAllIdLayers(){
        try {

            List<String> ls =  new ArrayList<>();
            for (Transport t : getListTrans()){
                ls.add(t.getIdLayerUniqueMap());
            }

            return  ls.toArray(new String[0]);

        }catch (Exception e){
            e.printStackTrace();
        }

        return new String[0];
    }

    public static JSONObject getJo_dataTransport() {
        return jo_dataTransport;
    }

    /**
     * Replaces the JSON that the parser and SaveAndRewriteTransportData read.
     */
    public static void setJo_dataTransport(JSONObject jo_dataTransport) {
        TransportHelper.jo_dataTransport = jo_dataTransport;
    }
}
