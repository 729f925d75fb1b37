/*
 * Reads the phone rows of one organization from the "phones" table and turns each into a "section
 * number" string. The constructor opens the database through the shared helper, getPhones walks
 * the query cursor row by row, and cursorToPhone formats each row.
 */
package ru.dorberio.allosetia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PhonesDataSource {

	// Поля базы
	private SQLiteDatabase database;
	private AllOsetiaDBHelper dbHelper;
	private String[] allColumns = { "_id", "ph_number",
			"ph_owner", "ph_org_id" };

	// Constructor
	public PhonesDataSource(AllOsetiaDBHelper dbHelper) {
		super();
		this.dbHelper = dbHelper;
		this.database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Получить телефоны/отделы организации
	 * 
	 * @param companyId
	 *            Идентификатор организации
	 * @return Список телефонов/разделов с указанием номера
	 */
	public List<String> getPhones(Long companyId) {
		List<String> phones = new ArrayList<String>();
		Cursor cursor = database.query("phones", allColumns,
				"ph_org_id=" + companyId, null, null, null,
				null);

		// With no matching rows, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String phone = cursorToPhone(cursor);
			phones.add(phone);
			cursor.moveToNext();
		}
		cursor.close();
		return phones;
	}

	private String cursorToPhone(Cursor cursor) {
		// Indexes follow allColumns order, so 2 is ph_owner and 1 is ph_number; owner "Reception"
		// with number "123" gives "Reception 123".
		return cursor.getString(2 /* РАЗДЕЛ */) + " " + cursor.getString(1 /* НОМЕР */);
	}
}
