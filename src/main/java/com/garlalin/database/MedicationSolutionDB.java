/*
 * Defines the SQLite table medication_solution, which stores plan fields and per-meal doses, all
 * declared as VARCHAR apart from the two ids. The class offers only table creation, a row count
 * and a version-based rebuild.
 */
package com.garlalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MedicationSolutionDB {

    private static String TableName = "medication_solution";

    /**
     * IF NOT EXISTS makes a repeated call a no-op, and a null database is skipped.
     */
    public static void create(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TableName
                    + "(local_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,  name VARCHAR, start_time VARCHAR, end_time VARCHAR, remark VARCHAR, patient_id VARCHAR, " +
                    		" medicine_type VARCHAR, drug_dose VARCHAR, drug_frequency VARCHAR, frequency_unit VARCHAR, base_dose VARCHAR, " +
                    		" before_breakfast_dose VARCHAR, after_breakfast_dose VARCHAR, before_lunch_dose VARCHAR, after_lunch_dose VARCHAR, before_supper_dose VARCHAR, after_supper_dose VARCHAR, " +
                    		" before_sleep_dose VARCHAR, drug_unit VARCHAR)");
        }
    }
    
    /**
     * count(*) yields a single row, so the result is 0 only for an empty table or when no database
     * is available.
     */
    public static int getCount(Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        int count = 0;
        if (db != null) {
            Cursor cursor = db.rawQuery(
                    "SELECT count(*) FROM " + TableName, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }
    
    public static void upgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Below version 7 the table is dropped with all its rows and rebuilt empty through create;
        // version 7 and later keep it.
        if (oldVersion < 7) {
            db.execSQL("drop table if exists " + TableName);
            create(db);
        }
    }
}
