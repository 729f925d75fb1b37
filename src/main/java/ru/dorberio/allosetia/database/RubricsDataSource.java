package ru.dorberio.allosetia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class RubricsDataSource {

	// Поля базы
	private SQLiteDatabase database;
	private AllOsetiaDBHelper dbHelper;
	private String[] allColumns = { "_id", "cat_name" };

	// Constructor
	public RubricsDataSource(AllOsetiaDBHelper dbHelper) {
		super();
		this.dbHelper = dbHelper;
		this.database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Получить все рубрики
	 * 
	 * @return курсор, содержащий список всех рубрик
	 */
	public Cursor getAllRubrics() {
		// Sorted by name so the list shows rubrics alphabetically.
		return database.query("categories", allColumns, null, null, null,
				null, "cat_name");
	}

	/**
	 * Выдает все рубрики, содержащие заданную строку
	 * 
	 * @param rubricName
	 *            Искомая строка
	 * @return курсор, содержащий список рубрик, содержащих заданную строку
	 */
	public Cursor getRubrics(String rubricName) {
		// Uppercasing assumes cat_name is stored in upper case; the search term is wrapped in % to
		// match anywhere in the name.
		String condition = "%" + rubricName.toUpperCase() + "%";
		String query = "SELECT " + "_id" + ","
				+ "cat_name" + " FROM "
				+ "categories" + " WHERE "
				+ "cat_name" + " LIKE ?";
		return database.rawQuery(query, new String[] { condition });
	}

	/**
	 * Возвращает все рубрики, равные заданной строке
	 * 
	 * @param rubric
	 *            Рубрика поиска названий рубрик
	 * @return Курсор, содержащий список всех рубрик с именем = rubric
	 */
	public Cursor getRubric(String rubric) {
		String query = "SELECT " + "_id" + ","
				+ "cat_name" + " FROM "
				+ "categories" + " WHERE "
				+ "cat_name" + " = ?";
		// Exact match against the uppercased name, so stored names must be upper case to match.
		return database.rawQuery(query, new String[] { rubric.toUpperCase() });
	}

	/**
	 * Выдает все рубрики, содержащие хотя бы одну из заданных строк
	 * 
	 * @param rubricName
	 *            Массив обязательных строк
	 * @return Курсор, содержащий все рубрики, содержащие хотя бы одну из искомых
	 *         строк
	 */
	public Cursor getRubrics(ArrayList<String> rubricName) {
		// Builds one LIKE per term joined by OR; each term is bound as a parameter in the same
		// order.
		String query = "SELECT " + "_id" + ","
				+ "cat_name" + " FROM "
				+ "categories" + " WHERE ";
		ArrayList<String> args = new ArrayList<String>();
		// An empty list leaves a trailing "WHERE", which makes the SQL invalid.
		for (int i = 0; i < rubricName.size(); i++) {
			String condition = "%" + rubricName.get(i).toUpperCase() + "%";
			query += "cat_name" + " LIKE ?";
			args.add(condition);
			// OR is added between terms only, never after the last, e.g. two terms give "cat_name
			// LIKE ? OR cat_name LIKE ?".
			if (i != rubricName.size() - 1) {
				query += " OR ";
			}
		}
		return database.rawQuery(query, args.toArray(new String[0]));
	}

	/**
	 * Возвращает число рубрик, содержащих строки из заданного массива
	 * 
	 * @param rubricName
	 * @return Количество рубрик
	 */
	public int getNumRubrics(ArrayList<String> rubricName) {
		// Same OR-of-LIKE filter as getRubrics(ArrayList), but counting matches; the alias "sum"
		// is read back by name below.
		String query = "SELECT " + "COUNT(" + "_id" + ") AS sum"
				+ " FROM " + "categories" + " WHERE ";
		ArrayList<String> args = new ArrayList<String>();
		for (int i = 0; i < rubricName.size(); i++) {
			String condition = "%" + rubricName.get(i).toUpperCase() + "%";
			query += "cat_name" + " LIKE ?";
			args.add(condition);
			if (i != rubricName.size() - 1) {
				query += " OR ";
			}
		}
		Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
		// COUNT always yields exactly one row, so moveToFirst succeeds even with no matches.
		cursor.moveToFirst();
		int num = cursor.getInt(cursor.getColumnIndex("sum"));
		cursor.close();
		return num;
	}

	// СВЯЗКИ РУБРИК С РУБРИКАМИ ТЕМАТИЧЕСКОГО СПРАВОЧНИКА

	/**
	 * Получить тематическую рубрику по идентификатору обыкновенной рубрики
	 * 
	 * @param Id
	 *            Идентификатор обыкновенной рубрики
	 * @return Курсор, содержащий нужные тематические рубрики
	 */
	public Cursor getTRubric(Long Id) {
		// Maps an ordinary rubric to its thematic rubrics through links_category.
		String query = "SELECT " + "lcat_them_id" + " FROM "
				+ "links_category" + " WHERE "
				+ "lcat_cat_id" + " = " + "'" + Id + "'";
		return database.rawQuery(query, null);
	}
}
