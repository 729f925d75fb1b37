package ru.dorberio.allosetia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Класс для работы с таблицами тематического справочника
 * 
 * 
 */
public class TRubricsDataSource {

	// Поля базы
	private SQLiteDatabase database;
	private AllOsetiaDBHelper dbHelper;
	private String[] allColumns = { "_id",
			"tcat_name", "tcat_type",
			"tcat_left", "tcat_right",
			"tcat_level" };

	// Constructor
	public TRubricsDataSource(AllOsetiaDBHelper dbHelper) {
		super();
		this.dbHelper = dbHelper;
		this.database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	// ***********************************СВЯЗИ*******************************
	
	/**
	 * Получить значения третьего столбца связок, у которых идентификатор
	 * тематической рубрики равен Id
	 * 
	 * @param Id
	 *            Идентификатор тематической рубрики
	 * @return массив идентификаторов рубрик
	 */
	public ArrayList<Long> getRubrics(Long Id) {
		// Column index 2 is read below, so links_category must keep the rubric id as its third
		// column.
		Cursor linkCat = database.query("links_category",
				null, "lcat_them_id" + "='" + Id + "'", null,
				null, null, "lcat_them_id");
		linkCat.moveToFirst();
		ArrayList<Long> retIds = new ArrayList<Long>();
		// An empty result returns an empty list before the do-while, which would otherwise read a
		// row that does not exist.
		if (linkCat.getCount() == 0) {
			linkCat.close();
			return retIds;
		}
		do {
			Long catId = linkCat.getLong(2);
			retIds.add(catId);
		} while (linkCat.moveToNext());
		linkCat.close();
		return retIds;
	}
	
	//*************************************РУБРИКИ******************************

	/**
	 * @param Id
	 *            Идентификатор тематической рубрики
	 * @return Курсор, содержащий наименование рубрики
	 */
	public Cursor getTRubricName(Long Id) {
		String[] rubricName = { "tcat_name" };
		return database.query("them_categs",
				rubricName, "_id" + "='" + Id + "'", null, null,
				null, "_id");
	}

	/**
	 * Получить тематические рубрики, находящиеся непосредственно в рубрике Id
	 * 
	 * @param Id
	 *            Идентификатор рубрики
	 * @return Список тематических рубрик
	 */
	public Cursor getTRubrics(Long Id) {
		// Получаем уровень рубрики Id
		Cursor cursor = database.query("them_categs",
				allColumns, "_id" + "='" + Id + "'", null, null,
				null, "_id");
		// Assumes a rubric with this Id exists; an empty cursor makes the reads below fail.
		cursor.moveToFirst();
		// Children are one level deeper than the parent, hence the +1.
		int left = getLeft(cursor), right = getRight(cursor), curLvl = cursor
				.getInt(cursor.getColumnIndex("tcat_level")) + 1;
		cursor.close();
		// Получаем дочерние рубрики
		String selection = "tcat_left" + ">='" + left + "' AND "
				+ "tcat_right" + "<='" + right + "' AND "
				+ "tcat_level" + "='" + curLvl + "' AND "
				+ "tcat_type" + "='1'";
		return database.query("them_categs", allColumns,
				selection, null, null, null, "tcat_name");
	}
	
	// ***********************************ВСПОМОГАТЕЛЬНЫЕ********************

	/**
	 * @return Левая граница рубрики, на которую указывает курсор cur
	 */
	public int getLeft(Cursor cur) {
		// The cursor must already be positioned on a row that includes tcat_left.
		return cur.getInt(cur.getColumnIndex("tcat_left"));
	}

	/**
	 * @return Правая граница рубрики, на которую указывает курсор cur
	 */
	public int getRight(Cursor cur) {
		return cur.getInt(cur.getColumnIndex("tcat_right"));
	}
}
