package ru.dorberio.allosetia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Хелпер для работы с базой пользовательских данных
 * 
 * 
 * 
 */
public class UserDataDBHelper {

	/** Путь к основной папке проекта */
	public final static String PROJECT_PATH = "AllOsetia";

	/** Путь к папке с базой на карте */
	public final static String DATABASE_PATH = "data";

	public final static String DATABASE_NAME = "userdata.sqlite";

	/**
	 * Таблица, содержащая общую информацию (число запусков, число и время
	 * избранных, дата последней отправки и т.д.)
	 */
	public final static String TABLE_INFO = "main_info_table";
	/**
	 * Таблица, содержащая информацию, искали ли человека в поисковой (массив из
	 * 0 и 1), или избранных (id)
	 */
	public final static String TABLE_VIEWED_ORGANIZATIONS = "viewed_organizations";
	/** Таблица, содержащая информацию об избранных организациях */
	public final static String TABLE_FAV_ORGANIZATIONS = "fav_organizations";

	/** Таблица, содержащая информацию о введенных запросах */
	public final static String TABLE_SEARCH_QUERIES = "searched_queries";

	/** Типы информации TABLE_INFO */
	public final static String INFO_ID = "_id";
	public final static String INFO_INFO = "info";
	public final static String INFO_DESC = "description";

	/** Ключи таблицы основной информации **/
	public final static String DEVICE_ID_KEY = "device id";
	public final static String NUM_LAUNCHES_KEY = "numLaunches";
	public final static String NUM_RUBR_ALPH_LAUNCHES_KEY = "rubrAlphLaunches";
	public final static String NUM_RUBR_THEME_LAUNCHES_KEY = "rubrThemeLaunches";
	public final static String NUM_ALPH_UK_LAUNCHES_KEY = "alphUkLaunches";
	public final static String NUM_AFISHA_LAUNCHES_KEY = "afishaLaunches";
	public final static String NUM_FAV_LAUNCHES_KEY = "favLaunches";
	public final static String NUM_MAP_LAUNCHES_KEY = "mapLaunches";
	public final static String INSTALL_DATE_KEY = "installation date";
	public final static String SEND_DATE_KEY = "send date";

	/**
	 * Таблицы TABLE_SEARCH_QUERIES TABLE_VIEWED_ORGANIZATIONS
	 * TABLE_FAV_ORGANIZATIONS
	 */
	public final static String SEARCH_QUERIES_ID = "_id";
	public final static String VIEWED_ORGANIZATIONS_ID = "_id";
	public final static String VIEWED_FAV_ID = "_id";

	public final static String SEARCH_QUERIES_TYPE = "type";
	public final static String SEARCH_QUERIES_QUERY = "query";
	public final static String SEARCH_QUERIES_TIME = "time";
	public final static String VIEWED_FAV_ORG_ID = "org_id";
	public final static String VIEWED_ORGANIZATIONS_ORG_ID = "org_id";
	public final static String VIEWED_ORGANIZATIONS_TIMES = "times";

	private final Context myContext;
	private SQLiteDatabase myDataBase;
	private static UserDataDBHelper userDataDBHelper;

    /** Формат даты, используемый в программе (например, для БД) */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * When this number changes, openDataBase replaces the stored file with a fresh copy from
     * assets, discarding existing user data.
     */
    private static final int DATABASE_VERSION = 7;

	/**
	 * Конструктор UserDataDBHelper принимает ссылку на контекст приложения, в
	 * котором он используется. Контекст нужен для копирования базы из assets.
	 * 
	 * @param context
	 *            контекст приложения
	 */
	private UserDataDBHelper(Context context) {
		myContext = context;
	}

	/**
	 * A single shared instance; the context from the first call is kept, and later contexts are
	 * ignored.
	 */
	public static UserDataDBHelper getInstance(Context context) {
		if (userDataDBHelper == null) {
			userDataDBHelper = new UserDataDBHelper(context);
		}
		return userDataDBHelper;
	}
	
	public Context getContext() {
		return myContext;
	}

	/**
	 * Копирует базу из папки assets на карту памяти. Выполняется путем
	 * копирования потока байтов.
	 * */
	private boolean copyDataBase() {
		// Any failure is only logged, so the caller then opens or creates an empty database at the
		// same path, left unstamped so the next open copies again.
		try {
			// Открываем базу из assets как входящий поток
			InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

			// Путь к папке с базой на карте
			File file = new File(Environment.getExternalStorageDirectory(),
					PROJECT_PATH + java.io.File.separator + DATABASE_PATH);
			// Creates AllOsetia/data if it is missing so the output stream can be opened.
			file.mkdirs();
			file = new File(file, DATABASE_NAME);
			file.exists();

			// Открываем файл базы как исходящий поток
			FileOutputStream myOutput = new FileOutputStream(file);

			// перемещаем байты из входящего файла в исходящий
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns no more data.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// закрываем потоки
			myOutput.flush();
			myOutput.close();
			myInput.close();
			return true;
		} catch (Exception ex) {
			Log.d("БРЕД", "Не работает!", ex);
		}
		return false;
	}

	/**
	 * Открывает базу данных на карте памяти; если файла нет или версия не
	 * совпадает, заново копирует её из assets
	 * */
	public void openDataBase() {
		// Opens at most once; later calls reuse the open handle.
		if (myDataBase != null) {
			return;
		}

		File root = Environment.getExternalStorageDirectory();
		File dbFile = new File(root
				+ java.io.File.separator
				+ PROJECT_PATH + java.io.File.separator + DATABASE_PATH,
				DATABASE_NAME);

		if (dbFile.exists()) {
			Log.d("SQLiteHelper", "Opening database at " + dbFile.toString());
			myDataBase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			// check version
			if (myDataBase.getVersion() != DATABASE_VERSION) {
				myDataBase.close();
				dbFile.delete();
				boolean copied = copyDataBase();
				myDataBase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// The version is set after copying so the next start does not copy again.
				if (copied)
					myDataBase.setVersion(DATABASE_VERSION);
			}
		} else {
			Log.d("SQLiteHelper", "Copying database at " + dbFile.toString());
			boolean copied = copyDataBase();
			myDataBase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			if (copied)
				myDataBase.setVersion(DATABASE_VERSION);
		}
	}

	// Закрыть базу данных
	public void close() {
		if (myDataBase != null) {
			myDataBase.close();
			myDataBase = null;
		}
	}

	public SQLiteDatabase getWritableDatabase() {
		if (myDataBase == null) {
			openDataBase();
		}
		return myDataBase;
	}

}
