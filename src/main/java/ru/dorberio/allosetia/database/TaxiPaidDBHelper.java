/*
 * Defines a one-table SQLite database of taxis kept on external storage and fills it with a
 * starting list when it is first created. SQLiteOpenHelper calls onCreate on a file with no
 * schema; onCreate builds the CREATE TABLE statement from the parallel COLUMNS and TYPES arrays,
 * then inserts the entries from InitialPaidTaxi. onUpgrade drops the table and calls onCreate
 * again, so a version change discards every stored row, including changed active flags.
 */
package ru.dorberio.allosetia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.util.ArrayList;

import ru.dorberio.allosetia.mainMenuRubrics.taxiRubric.InitialPaidTaxi;

/**
 * База данных такси
 * 
 * 
 */
public class TaxiPaidDBHelper extends SQLiteOpenHelper {
	// Путь к основной папке проекта
	public final static String PROJECT_PATH = "AllOsetia";

	// Путь к папке с базой на карте
	public final static String DATABASE_PATH = "data";

	public final static String DATABASE_NAME = "paidTaxi.sqlite";
	
	public final static String TABLE_TAXI = "taxi";
	public final static String TAXI_ID = "_id";
	public final static String TAXI_NAME = "name";
	public final static String TAXI_NUMBER = "number";
	public final static String TAXI_ACTIVE = "active";
	/**
	 * COLUMNS[i] is paired with TYPES[i]; the result is "CREATE TABLE taxi (_id INTEGER PRIMARY
	 * KEY AUTOINCREMENT, name TEXT, number TEXT, active INT);".
	 */
	public final static String[] COLUMNS = { TAXI_ID, TAXI_NAME,
			TAXI_NUMBER, TAXI_ACTIVE };

	protected final static String TYPE_INT = "INT";
	private final static String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private final static String TYPE_TEXT = "TEXT";
	public final static String[] TYPES = { TYPE_PRIMARY_KEY, TYPE_TEXT,
			TYPE_TEXT, TYPE_INT };

	/**
	 * Raising this value makes the helper run onUpgrade on an existing file.
	 */
	private final static int VERSION = 1;

	/**
	 * База данных такси
	 * 
	 * @param context
	 *            Контекст
	 */
	public TaxiPaidDBHelper(Context context) {
		// An absolute path is passed as the name, so the file is AllOsetia/data/paidTaxi.sqlite
		// under external storage.
		super(context, Environment.getExternalStorageDirectory()
				+ java.io.File.separator + PROJECT_PATH + java.io.File.separator
				+ DATABASE_PATH + java.io.File.separator + DATABASE_NAME,
				null, VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable(TABLE_TAXI, COLUMNS, TYPES));
		addInitialPaidTaxi(db);
	}

	/**
	 * Создает строку создания таблицы
	 * 
	 * @param name
	 *            Имя таблицы
	 * @param columns
	 *            Названия столбцов
	 * @param type
	 *            Типы столбцов
	 * @return Строку создания таблицы по заданным параметрам
	 */
	private String createTable(String name, String[] columns, String[] type) {
		// Проверка пар-ров
		if (name == null || columns == null || type == null
				|| type.length != columns.length || type.length == 0)
			throw new IllegalArgumentException(
					"Invalid parameters for creating table " + name);

		// Базвая строка запроса
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("CREATE TABLE ");
		strBuilder.append(name);
		strBuilder.append(" (");

		// Составляем список столбцов
		int size = columns.length;
		for (int i = 0; i < size; i++) {
			// A separator goes before every column except the first, so the list has no trailing
			// comma.
			if (i > 0)
				strBuilder.append(", ");
			strBuilder.append(columns[i]);
			strBuilder.append(' ');
			strBuilder.append(type[i]);
		}

		// Завершаем выражение
		strBuilder.append(");");

		return strBuilder.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAXI);
		onCreate(db);
	}

	private void addInitialPaidTaxi(SQLiteDatabase mDb) {
		// список стартовых такси
		ArrayList<InitialPaidTaxi.InitialPaidTaxiData> paidTaxi = InitialPaidTaxi
				.getInitialPaidTaxi();

		for (int i = 0; i < paidTaxi.size(); i++) {
			int active = paidTaxi.get(i).active ? 1 : 0;
			// _id is left out so AUTOINCREMENT assigns it; each name and number is placed inside
			// single quotes, and active becomes '1' or '0'.
			mDb.execSQL("INSERT INTO " + TABLE_TAXI + " (" + TAXI_NAME + ", "
					+ TAXI_NUMBER + ", " + TAXI_ACTIVE + ") VALUES ('"
					+ paidTaxi.get(i).name + "','"
					+ paidTaxi.get(i).phoneNumber + "','" + active + "')");
		}
	}
}
