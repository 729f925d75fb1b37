/*
 * Manages one process-wide handle to the buildings SQLite file, kept in the same AllOsetia/data
 * directory as the main database. On first open it copies the file from the bundled asset. It also
 * recopies when the stored file's version differs from DATABASE_VERSION, stamping the version only
 * after a successful copy. getWritableDatabase opens lazily, and close drops the handle so the
 * next call reopens it.
 */
package ru.dorberio.allosetia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BuildingsDBHelper {

    /**
     * Compared with the file's stored version on each open. Raising it makes the next open replace
     * the stored file from assets.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "buildings-v2.sqlite";
    public static final String DATABASE_PATH = "data";
    public static final String TABLE_BUILDINGS = "buildings";
    public static final String PROJECT_PATH = "AllOsetia";

    public static final String BUILDING_ID = "_id";
    public static final String BUILDING_STREET_ID = "street_id";
    public static final String BUILDING_STREET = "street";
    public static final String BUILDING_NUM = "building";

    public static final String BUILDING_POLYGON = "polygon";
    public static final String BUILDING_GPS_X = "x";
    public static final String BUILDING_GPS_Y = "y";

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Singleton; the Context from the first getInstance call is the one kept.
     */
    private static BuildingsDBHelper buildingsDBHelper;

    private BuildingsDBHelper(Context context){
        this.myContext = context;
    }

    public static BuildingsDBHelper getInstance(Context context){
        if (buildingsDBHelper == null)
            buildingsDBHelper = new BuildingsDBHelper(context);
        return buildingsDBHelper;
    }

    /**
     * Always overwrites the target file. It returns true only after the whole asset has been
     * written and both streams closed.
     */
    private boolean copyDataBase() {
        try{
            InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
            File dataDir = new File(Environment.getExternalStorageDirectory(), PROJECT_PATH+File.separator+DATABASE_PATH);
            dataDir.mkdirs();
            File file_db = new File(dataDir, DATABASE_NAME);
            OutputStream myOutput = new FileOutputStream(file_db);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
            return true;
        }
        catch (Exception e){
            // A failed copy is only logged; the open that follows then creates an empty database
            // with no buildings table, left unstamped so the next open copies again.
            Log.d("БРЕД", "Не работает!", e);
        }
        return false;
    }

    public synchronized void openDataBase(){
        // Once a handle is held, repeated calls do nothing until close clears it.
        if (myDataBase != null) {
            return;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        File file =new File(sdcard+File.separator+PROJECT_PATH+File.separator+DATABASE_PATH,DATABASE_NAME);
        // Only existence is checked, not size. A zero-length file opens with version 0 and is then
        // recopied through the mismatch branch.
        if(file.exists()) {
            Log.d("SQLiteHelper", "Opening database at " + file);
            myDataBase = SQLiteDatabase.openOrCreateDatabase(file, null);
            // A version mismatch means the stored copy is outdated: replace it from assets
            if (myDataBase.getVersion() != DATABASE_VERSION) {
                myDataBase.close();
                file.delete();
                boolean copied = copyDataBase();
                // Reopens the freshly written file. If the copy failed, this creates an empty
                // database instead.
                myDataBase = SQLiteDatabase.openOrCreateDatabase(file, null);
                if (copied)
                    myDataBase.setVersion(DATABASE_VERSION);
            }
        }else {
            Log.d("SQLiteHelper", "Copying database at " + file);
            boolean copied = copyDataBase();
            // The same pattern as the mismatch branch: without a successful copy the version stays
            // unset, so the next open tries again.
            myDataBase = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (copied)
                myDataBase.setVersion(DATABASE_VERSION);
        }
    }

    public void close(){
        if(myDataBase != null)
            myDataBase.close();
        myDataBase = null;
    }

    public SQLiteDatabase getWritableDatabase(){
        if (myDataBase == null)
            openDataBase();
        return myDataBase;
    }
}
