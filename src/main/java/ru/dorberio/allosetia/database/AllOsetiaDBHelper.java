/*
 * Keeps one process-wide handle to the main content SQLite database. The file lives under
 * AllOsetia/data in external storage, and its name comes from Options. getWritableDatabase opens
 * the handle lazily. openDataBase treats a missing file, or one of at most MIN_DB_SIZE_IN_BYTE
 * bytes, as unusable: it resets the name in Options to DATABASE_FIRST_NAME, copies the asset of
 * that name in and stamps DATABASE_VERSION. A name changed in Options takes effect only through
 * reOpenDataBase. The class also holds table and column names used to read query results, as the
 * autocomplete task does with KEYWORD_NAME.
 */
package ru.dorberio.allosetia.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.dorberio.allosetia.Options;

public class AllOsetiaDBHelper {

    /**
     * Written into the database only on the fresh-copy path of openDataBase; an existing file is
     * opened without comparing versions.
     */
    private static final int DATABASE_VERSION = 14;
    /**
     * Joined with PROJECT_PATH, this gives the directory <external storage>/AllOsetia/data, which
     * openDataBase, copyDataBase, isExist, deleteDataBase and clearOldDataFiles all build the same
     * way.
     */
    public static final String DATABASE_PATH = "data";
    public static final String PROJECT_PATH = "AllOsetia";
    /**
     * The fallback name written into Options whenever the current file is missing or too small.
     */
    public static final String DATABASE_FIRST_NAME = "022f6dfc11e40f9a045bc17fd9f1388e";

    private SQLiteDatabase myDataBase;
    /**
     * Read from Options at construction and refreshed in reOpenDataBase and in the copy branch of
     * openDataBase. Between those points it can differ from what Options currently holds.
     */
    private String databaseName;
    private final Context myContext;

    private static AllOsetiaDBHelper allOsetiaDBHelper;

    /**
     * Size threshold in bytes. A file of this size or smaller counts as absent in openDataBase,
     * copyDataBase and isExist: 20000 bytes is unusable, 20001 is accepted.
     */
    public static final int MIN_DB_SIZE_IN_BYTE = 20000;

    public static final double GPS_DIFF_EQUALS_600M = 4.1e-05;
    public static final double GPS_DIFF_EQUALS_1000M = 6.2e-05;
    public static final double GPS_DIFF_EQUALS_2000M = 0.000182;

    private AllOsetiaDBHelper(Context context){
        this.myContext = context;
        databaseName = Options.getInstance(context).getXmlDataBaseName();
    }

    /**
     * Lazily created singleton. The Context from the first call is kept for the life of the
     * process, and later arguments are ignored.
     */
    public static AllOsetiaDBHelper getInstance(Context context){
        if (allOsetiaDBHelper == null)
            allOsetiaDBHelper = new AllOsetiaDBHelper(context);
        return allOsetiaDBHelper;
    }

    /**
     * Copies the asset named databaseName into the data directory, but only when the target is
     * missing or at most MIN_DB_SIZE_IN_BYTE bytes. A larger existing file is left untouched.
     */
    private void copyDataBase() {
        try{
            AssetManager assetManager = this.getContext().getAssets();
            try {
                // The asset listing is only logged; it does not affect what gets copied.
                String fileList[] = assetManager.list("");
                Log.d("AssestData", fileList.toString());

            } catch (IOException e) {
                e.printStackTrace();
            }

            InputStream myInput = myContext.getAssets().open(databaseName);
            File dataDir = new File(Environment.getExternalStorageDirectory(), PROJECT_PATH+File.separator+DATABASE_PATH);
            dataDir.mkdirs();
            File file_db = new File(dataDir, databaseName);
            // Same test as openDataBase. For example, a 15000-byte leftover is overwritten, while
            // a 25000-byte file is kept as is.
            if(!file_db.exists() || file_db.length()<=MIN_DB_SIZE_IN_BYTE){

                OutputStream myOutput = new FileOutputStream(file_db);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                while ((length = myInput.read(buffer))>0){
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();

            }
        }
        catch (Exception e){
            // Any failure is only logged. openDataBase then calls openOrCreateDatabase anyway,
            // which yields an empty database if nothing was written.
            Log.d("БРЕД", "Не работает!", e);
        }
    }

    /**
     * Closes first so the old handle is released. The name is then re-read from Options so the
     * file selected there is the one opened.
     */
    public void reOpenDataBase(){
        close();
        myDataBase = null;
        databaseName = Options.getInstance(myContext).getXmlDataBaseName();
        openDataBase();
    }

    public void openDataBase(){
        // Path of the file under the current databaseName; it is checked with the same size rule
        // as isExist.
        File file =new File(Environment.getExternalStorageDirectory()+File.separator+PROJECT_PATH+File.separator+DATABASE_PATH,databaseName);

        // A missing or undersized file causes the name in Options to be reset to
        // DATABASE_FIRST_NAME, and the file under that name is copied in and opened.
        if(!file.exists() || file.length()<=MIN_DB_SIZE_IN_BYTE) {
            Log.d("SQLiteHelper", "Copying database at " + file);
            Options.getInstance(myContext).addDatabaseName(DATABASE_FIRST_NAME);
            databaseName = Options.getInstance(myContext).getXmlDataBaseName();
            // Keeps the same directory and swaps in the reset name, so the copy and the open below
            // target the same file.
            file = new File(file.getParentFile(), databaseName);
            copyDataBase();
            myDataBase = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Stamped only here, after a copy attempt; the version is set even if copyDataBase
            // logged a failure.
            myDataBase.setVersion(DATABASE_VERSION);
        }else {
            Log.d("SQLiteHelper", "Opening database at " + file);
            // A large enough file is opened as it stands, with no version check.
            myDataBase = SQLiteDatabase.openOrCreateDatabase(file, null);
        }

    }

    /**
     * Static, so it works without an instance. It removes the named file from the data directory;
     * the result of delete is ignored.
     */
    public static void deleteDataBase(String databaseName){
        File file =new File(Environment.getExternalStorageDirectory()+File.separator+PROJECT_PATH+File.separator+DATABASE_PATH,databaseName);
        file.delete();
    }

    public void clearOldDataFiles(){
        // The same directory also holds the buildings database used by BuildingsDBHelper, so that
        // file is removed too.
        File dataDir = new File(Environment.getExternalStorageDirectory() +File.separator+PROJECT_PATH+File.separator+DATABASE_PATH);
        if (dataDir.isDirectory()) {
            File[] files = dataDir.listFiles();
            if(files == null)
                return;
            // File.delete removes only files and empty directories, so non-empty subdirectories
            // remain.
            for (File file : files)
                file.delete();
        }
    }
    /**
     * Nulls the field so the next getWritableDatabase call reopens the file.
     */
    public void close(){
        if(myDataBase != null)
            myDataBase.close();
        myDataBase = null;
    }

    /**
     * Opens on first use. It then checks that the file under the current name still passes the
     * size rule; if not, it resets the name in Options and reopens, which runs the copy branch of
     * openDataBase.
     */
    public SQLiteDatabase getWritableDatabase(){
        if (myDataBase == null)
            openDataBase();
        if(!isExist()) {
            Options.getInstance(myContext).addDatabaseName(DATABASE_FIRST_NAME);
            reOpenDataBase();
        }
        return myDataBase;
    }

    /**
     * True only for an existing file strictly larger than MIN_DB_SIZE_IN_BYTE bytes.
     */
    private boolean isExist(){
        File file =new File(Environment.getExternalStorageDirectory()+File.separator+PROJECT_PATH+File.separator+DATABASE_PATH,databaseName);
        return file.exists() && file.length()>MIN_DB_SIZE_IN_BYTE;
    }

    public Context getContext() {
        return myContext;
    }

    //Fav
    public static final String TABLE_FAV = "fav_org";

    //Cities
    public static final String TABLE_CITIES = "cities";
    /**
     * Table and column names for the content database, grouped by table; a query must use the
     * names that match its table.
     */
    public static final String CITIES_ID = "_id";
    public static final String CITIES_NAME = "cit_name";
    public static final String CITIES_TYPE = "cit_type";

    //Rubrics
    public static final String TABLE_RUBR = "categories";
    public static final String RUBR_ID = "_id";
    public static final String RUBR_NAME = "cat_name";

    //Organizations
    public static final String TABLE_ORG = "organizations";
    public static final String ORG_ID = "_id";
    public static final String ORG_ORIG_ID = "org_id";
    public static final String ORG_PARENT = "org_parent_id";
    public static final String ORG_SMALL_NAME = "org_small_name";
    public static final String ORG_NAME = "org_name";
    public static final String ORG_EMAIL = "org_email";
    public static final String ORG_WWW = "org_http";
    public static final String ORG_ORDER = "org_position";

    public static final String ORG_ADDRESS_CITY = "org_address_city";
    public static final String ORG_STREET = "org_address_street";
    public static final String ORG_STREET_NUM = "org_address_building";
    public static final String ORG_ADDRESS_INDEX = "org_address_index";

    public static final String ORG_GPS_X = "org_address_x";
    public static final String ORG_GPS_Y = "org_address_y";

    public static final String ORG_IS_FAV = "org_is_fav";
    public static final String ORG_CACHE_ADDRESS = "org_cache_address";
    public static final String ORG_TIME = "org_cache_mode";

    //Links
    public static final String TABLE_LINKS = "links_org";
    public static final String LINKS_ORG = "lorg_org_id";
    public static final String LINKS_RUBR = "lorg_cat_id";

    public static final String TABLE_M_TAXI = "m_taxi";
    public static final String TAXI_NUM = "taxi_num";
    public static final String TAXI_ROUTE = "taxi_route";

    //Images
    public static final String ORG_IMAGES_PATH = "OrgImages";

    //Phones

    public static final String TABLE_PHONES = "phones";
    public static final String PHONES_ID = "_id";
    public static final String PHONES_PHONE = "ph_number";
    public static final String PHONES_ORG_ID = "ph_org_id";
    public static final String PHONES_OWNER = "ph_owner";

    //Streets

    public static final String TABLE_STREETS = "streets";
    public static final String STREETS_ID = "_id";
    public static final String STREETS_NAME = "str_name";
    public static final String STREETS_GOOGLE_NAME = "str_google_name";
    public static final String STREETS_CITY = "str_city_id";
    public static final String STREETS_TYPE = "str_type";
    public static final String STREETS_GPS = "str_gps";

    public static final String TABLE_POSITIONS = "orders";

    public static final String POSITIONS_ID = "_id";
    public static final String POSITIONS_POS = "ord_place";
    public static final String POSITIONS_ORG_ID = "ord_org_id";
    public static final String POSITIONS_CAT_ID = "ord_cat_id";

    public static final String TABLE_TRUBR = "them_categs";
    public static final String TRUBR_ID = "_id";
    public static final String TRUBR_TYPE = "tcat_type";
    public static final String TRUBR_LEFT = "tcat_left";
    public static final String TRUBR_RIGHT = "tcat_right";
    public static final String TRUBR_LEVEL = "tcat_level";
    public static final String TRUBR_NAME = "tcat_name";
    /**
     * An int id value rather than a column name.
     */
    public static final int TRUBR_FAV_SHOPS_ID = 4;

    public static final String TABLE_THEM_LINKS = "links_category";

    public static final String LINKS_THEM_ID = "lcat_them_id";
    public static final String LINKS_ALF_ID = "lcat_cat_id";

    public static final String TABLE_PERSONALS = "personals";
    public static final String PERS_ORG_ID = "pers_org_id";
    public static final String PERS_PHOTOS = "pers_photos";
    public static final String PERS_TEXT= "pers_text";
    public static final String PERS_ID="_id";


    public static final String TABLE_MODES = "modes";
    public static final String MODES_ORG_ID = "mode_org_id";
    public static final String MODES_DAY = "mode_day";
    public static final String MODES_WORK_START = "mode_work_start";
    public static final String MODES_WORK_END = "mode_work_end";
    public static final String MODES_BREAK_START = "mode_break_start";
    public static final String MODES_BREAK_END = "mode_break_end";

    public static final String TABLE_KEYWORD = "keywords";
    public static final String KEYWORD_ID = "_id";
    public static final String KEYWORD_NAME = "key_name";

    public static final String TABLE_KEY_WORD = "links_keys";

    public static final String LINKS_KEY_WORD_ID = "lkey_keyword_id";
    public static final String LINKS_KEY_ORG_ID = "lkey_org_id";

    public static final String TABLE_KEYWORD_ORDERS = "keyword_orders";
    public static final String KEYWORD_ORDERS_ID = "_id";
    public static final String KEYWORD_ORDERS_KEY_ID = "kord_key_id";
    public static final String KEYWORD_ORDERS_ORG_ID = "kord_org_id";
    public static final String KEYWORD_ORDERS_PLACE = "kord_place";

    /**
     * Further m_taxi column names, declared apart from TAXI_NUM and TAXI_ROUTE above.
     */
    public static final String TAXI_ID = "_id";
    public static final String TAXI_BACK_ROUTE = "taxi_route_back";
}
