package ru.dorberio.allosetia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the personals table; each query expects a row for the given organization and fails if the
 * cursor is empty.
 */
public class OrganizationsPersonalDataSource {

	// Поля базы
	private SQLiteDatabase database;
	private AllOsetiaDBHelper dbHelper;

	// Constructor
	public OrganizationsPersonalDataSource(AllOsetiaDBHelper dbHelper) {
		super();
		this.dbHelper = dbHelper;
		this.database = dbHelper.getWritableDatabase();
	}

	/**
	 * Получить логотип организации
	 * 
	 * @param Id
	 *            Идентификатор компании
	 * @return Строка - логотип
	 */
	public String getPersonalLogoLink(long Id) {
		// The first value before "|" in pers_photos is the logo, e.g. "a.png|b.png c.png" gives
		// "a.png".
		String query = 
				"SELECT pers_photos" +
				" FROM personals WHERE pers_org_id='" + Id + "'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		String logo = cursor.getString(0);
		cursor.close();

		// With no separator the whole field is treated as the logo.
		int index = logo.indexOf("|");
		if (index == -1) {
			return logo;
		}
		return logo.substring(0, index);
	}

	/**
	 * Получить ссылки на фотографии организации
	 * 
	 * @param Id
	 *            Идентификатор организации
	 * @return Массив строк, содержащих ссылки на фотографии
	 */
	public String[] getPersonalPhotoLinks(long Id) {
		String query = "SELECT pers_photos FROM personals WHERE pers_org_id='" + Id + "'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		String photos = cursor.getString(0);
		cursor.close();

		// Without a separator there are no photos beyond the logo, so null is returned rather than
		// an empty array.
		int index = photos.indexOf("|");
		if (index == -1) {
			return null;
		}
		
		// Splitting on runs of spaces and bars turns "a|b c||d" into {"b", "c", "d"}.
		return photos.substring(index + 1).split("[ |]+"); // Массив ссылок на фотки, до логотипа отрезаем
	}

	/**
	 * Получить описание организации
	 * 
	 * @param Id
	 *            Идентификатор организации
	 * @return Строка с описанием
	 */
	public String getPersonalText(long Id) {
		// Returns null if pers_text is NULL in the row.
		String query = "SELECT pers_text FROM personals WHERE pers_org_id='" + Id + "'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		String description = cursor.getString(0);
		cursor.close();
		return description;
	}
}
