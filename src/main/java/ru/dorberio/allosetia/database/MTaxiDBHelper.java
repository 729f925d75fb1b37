package ru.dorberio.allosetia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton that keeps one SQLiteDatabase on external storage, replaced from the bundled asset
 * whenever its stored version differs from DATABASE_VERSION.
 */
public class MTaxiDBHelper {
    // Location of the database on external storage: <storage>/PROJECT_PATH/DATABASE_PATH/DATABASE_NAME
    public static final String PROJECT_PATH = "AllOsetia";
    public static final String DATABASE_PATH = "data";
    private static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "mtaxiRoutsNew.sqlite";
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    private static MTaxiDBHelper mTaxiDBHelper;

    private MTaxiDBHelper(Context context) {
        this.myContext = context;
    }

    /**
     * The first caller's Context is kept for the life of the process; later contexts are ignored.
     */
    public static MTaxiDBHelper getInstance(Context context) {
        if (mTaxiDBHelper == null){
            mTaxiDBHelper = new MTaxiDBHelper(context);
        }
        return mTaxiDBHelper;
    }

    /**
     * Copies the database from the local assets folder to the project folder on external storage.
     * This is done by transferring bytestream.
     * */
    private boolean copyDataBase() {
        File file;

        try {
            //Open your local db as the input stream
            InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
            // Folder that holds the database
            file = new File(android.os.Environment.getExternalStorageDirectory(), PROJECT_PATH+File.separator+DATABASE_PATH);
            // isDirectory() comes first so mkdirs() only runs when the folder is missing; mkdirs()
            // returns false for an existing folder.
            if (file.isDirectory() || file.mkdirs()){
                file = new File(file,DATABASE_NAME);

                //Open the empty db as the output stream
                OutputStream myOutput = new FileOutputStream(file);

                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer))>0){
                    myOutput.write(buffer, 0, length);
                }

                //Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
                return true;
            } else {
                Log.d("ERROR_MKDIR_NOT_CREATE ",file.getPath());
            }

        } catch (Exception e) {
            // Any failure is only logged, so the caller still opens the path and may get an empty
            // database with no m_taxi table; it is left unstamped so the next open copies again.
            Log.d("БРЕД", "Не работает!", e);
        }
        return false;
    }

    /**
     * open or create the database; copies it from the assets when missing or of another version
     */
    public SQLiteDatabase openDataBase() {
        File file = new File(android.os.Environment.getExternalStorageDirectory()+File.separator+PROJECT_PATH+File.separator+DATABASE_PATH, DATABASE_NAME);
        if (file.exists()) {
            Log.d("SQLiteHelper","Opening database at "+file);
            myDataBase = SQLiteDatabase.openOrCreateDatabase(file,null);
            // A mismatch drops the whole file and recopies the asset, so any rows written on the
            // device are lost on a version change.
            if (myDataBase.getVersion() != DATABASE_VERSION){
                myDataBase.close();
                file.delete();
                boolean copied = copyDataBase();
                myDataBase = SQLiteDatabase.openOrCreateDatabase(file,null);
                // The asset's own user_version is not trusted; stamping it here stops the next
                // open from recopying again.
                if (copied)
                    myDataBase.setVersion(DATABASE_VERSION);
            } else {
                // Reopens a second handle; the first one, opened for the version check, is left
                // open.
                myDataBase = SQLiteDatabase.openOrCreateDatabase(file,null);
            }
        } else {
            Log.d("SQLiteHelper","Copying database at "+file);
            boolean copied = copyDataBase();
            myDataBase = SQLiteDatabase.openOrCreateDatabase(file,null);
            if (copied)
                myDataBase.setVersion(DATABASE_VERSION);
        }
        return myDataBase;

    }

    public void close() {
        if (myDataBase != null)
            myDataBase.close();
    }

    public SQLiteDatabase getWritableDatabase() {
        return this.openDataBase();
    }

}
