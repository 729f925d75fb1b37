/*
 * Reads themed rubrics from SQLite tables laid out as a nested-set tree, in which each them_categs
 * row carries left, right and level numbers. A rubric's direct children are found by reading its
 * bounds and level, then selecting the rows inside those bounds one level deeper. The database is
 * opened writable in the constructor and stays open until close.
 */
package ru.dorberio.allosetia.favShops;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.dorberio.allosetia.database.AllOsetiaDBHelper;

public class TRubricsDataSource {

    private AllOsetiaDBHelper dbHelper;

    private SQLiteDatabase database;

    private String[] allColumns = { "_id", "tcat_name", "tcat_type", "tcat_left", "tcat_right", "tcat_level" };

    public TRubricsDataSource(AllOsetiaDBHelper dbHelper) {
        this.dbHelper = dbHelper;
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Collects column index 2 of every links_category row whose lcat_them_id matches; all columns
     * are selected, so index 2 depends on the table's column order. Returns an empty list when
     * nothing matches.
     */
    public ArrayList<Long> getRubrics(Long rubr_id){
        String cat_id = String.valueOf(rubr_id);
        Cursor cursor = database.query("links_category",
                           null, "lcat_them_id" + "=" + "'"+cat_id+"'", null, null, null, "lcat_them_id");
        ArrayList<Long> trubricklist = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                trubricklist.add(cursor.getLong(2));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return trubricklist;
    }

    /**
     * Returns an open cursor positioned before its first row; the caller must move and close it.
     */
    public Cursor getTRubricName(Long trub_id){
        return database.query("them_categs",
                new String[] { "tcat_name" }, "_id" + "=" + "'"+trub_id+"'", null, null, null, "_id");
    }

    public Cursor getTRubrics(Long tr_id){
        Cursor cursor = database.query("them_categs",
                            allColumns, "_id" + "=" + "'"+tr_id+"'", null, null, null, "_id");
        // The id must exist in them_categs, because the reads below assume the cursor sits on a
        // row.
        cursor.moveToFirst();
        int trubr_left = getLeft(cursor);
        int trubr_right = getRight(cursor);
        // Example: a parent with left 10, right 25 and level 1 yields rows with left >= 10, right
        // <= 25 and level 2.
        int trubr_level = cursor.getInt(cursor.getColumnIndex("tcat_level")) + 1;
        cursor.close();
        // direct children of the rubric in the nested-set tree, type 4 only
        Cursor trcursor = database.query("them_categs", allColumns,
                "tcat_left" + ">=" + "'"+trubr_left+"'" + " AND " +
                        "tcat_right" + "<=" + "'"+trubr_right+"'" + " AND " +
                        "tcat_level" + "=" + "'"+trubr_level+"'" + " AND " +
                        "tcat_type" + "=" + "'4'", null, null, null, "_id");
        return trcursor;
    }

    public int getLeft(Cursor cursor){
        int tcat_l = cursor.getColumnIndex("tcat_left");
        return cursor.getInt(tcat_l);
    }

    public int getRight(Cursor cursor){
        int tcat_r = cursor.getColumnIndex("tcat_right");
        return cursor.getInt(tcat_r);
    }

}
