package ru.dorberio.allosetia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Класс для работы с информацией платных таксо
 * 
 *
 */
public class TaxiPaidDataSource {
	
	// Поля базы
	private SQLiteDatabase database;
	private TaxiPaidDBHelper dbHelper;
	
	/**
	 * The constructor does not open the database; open() must be called before any query.
	 */
	public TaxiPaidDataSource(Context ctx) {
		dbHelper = new TaxiPaidDBHelper(ctx);
	}
	
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closes the helper; database keeps its old reference, so open() is needed again before
		// further use.
		dbHelper.close();
	}
	
	/**
	 * Выдает все платные таксо
	 * 
	 * @return Курсор, содержащий заказанную информацию по всем платным таксо
	 */
	public Cursor getPaidTaxi() {
		String query = "SELECT " + TaxiPaidDBHelper.TAXI_ID + ","
				+ TaxiPaidDBHelper.TAXI_NAME + "," 
				+ TaxiPaidDBHelper.TAXI_NUMBER + "," 
				+ TaxiPaidDBHelper.TAXI_ACTIVE + " FROM "
				+ TaxiPaidDBHelper.TABLE_TAXI;

		// The cursor is returned open; the caller must close it.
		Cursor cursor = database.rawQuery(query, null);
		// Указатель - вверх списка
		cursor.moveToFirst();

		return cursor;
	}
	
	/**
	 * Выдает все активные платные таксо
	 * 
	 * @return Курсор, содержащий заказанную информацию по активным платным таксо
	 */
	public Cursor getActivePaidTaxi() {
		String query = "SELECT " + TaxiPaidDBHelper.TAXI_ID + ","
				+ TaxiPaidDBHelper.TAXI_NAME + "," 
				+ TaxiPaidDBHelper.TAXI_NUMBER + "," 
				+ TaxiPaidDBHelper.TAXI_ACTIVE + " FROM "
				+ TaxiPaidDBHelper.TABLE_TAXI 
				+ " WHERE " + TaxiPaidDBHelper.TAXI_ACTIVE + "='1'";
				

		Cursor cursor = database.rawQuery(query, null);
		
		// Указатель - вверх списка
		cursor.moveToFirst();

		return cursor;
	}
	
	/**
	 * Возвращает список телефонов активных платных такси
	 */
	public ArrayList<String> getActivePaidTaxiPhones() {
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = getActivePaidTaxi();
		// With no active taxis an empty list is returned.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return result;
		}
		do {
			result.add(cursor.getString(cursor.getColumnIndex(TaxiPaidDBHelper.TAXI_NUMBER)));
		} while (cursor.moveToNext());
		cursor.close();
		return result;
	}
	
	/**
	 * Установка такси с указанным id в состояние active
	 * @param active новое значение маркера active
	 * @param id идентификатор такси
	 */
	public void setTaxiActive(boolean active, int id) {
		// The active flag is written as 1 or 0, matching the filter in getActivePaidTaxi.
		String query = "UPDATE " + TaxiPaidDBHelper.TABLE_TAXI + 
				" SET " + TaxiPaidDBHelper.TAXI_ACTIVE + " = '" + (active ? "1": "0")
				+ "' WHERE " + TaxiPaidDBHelper.TAXI_ID + "='" + id + "'";
		database.execSQL(query);
	}
	
}
