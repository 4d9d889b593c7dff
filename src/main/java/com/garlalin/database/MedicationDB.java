/*
 * Stores the medicine entries of medication plans in the SQLite table medication and maps its rows
 * to and from MedicationInfo objects. Every method is static. The data methods get their database
 * from DBHelperUtil.getDatabase, while create and upgrade use the database passed in during schema
 * setup. The insert, delete and update methods are static synchronized, so they serialize on the
 * MedicationDB class lock; the query and getCount reads do not take that lock. Each row carries an
 * autoincremented local_id, which single-row lookup, update and delete use, plus id and
 * medicine_solution_id, which the other deletes and the per-solution query filter on.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.MedicationInfo;
import com.garlalin.bean.MedicationSolutionInfo;

import java.util.ArrayList;
import java.util.List;

public class MedicationDB {

    /**
     * Table name used by every statement below; each SQL string is built by concatenating it.
     */
    private static String TableName = "medication";

    public static void create(SQLiteDatabase db) {
        if (db != null) {
            // The column order declared here fixes the positional order that every INSERT below
            // must follow. IF NOT EXISTS makes a repeated call a no-op.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TableName
                    + "(local_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, medicine_id INTEGER,  medicine_solution_id INTEGER, medicine_category_id INTEGER, medicine_name VARCHAR, medicine_dose VARCHAR, medicine_unit VARCHAR, medicine_frequency VARCHAR)");
        }
    }

    public static synchronized void add(MedicationInfo info, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            // The leading null lets SQLite assign local_id through AUTOINCREMENT. The eight bound
            // values must stay in the CREATE column order, id through medicine_frequency, or the
            // data lands in the wrong columns.
            db.execSQL(
                    "INSERT INTO " + TableName
                            + " VALUES(null, ?,?,?,?,?,?,?,?)",
                    new Object[] { info.getId(), info.getMedicineId(),
                             info.getMedicineSolutionId(), info.getMedicineCategoryId(),
                            info.getMedicineName(), info.getMedicineDose(),
                            info.getMedicineUnit(), info.getMedicineFrequency() });
        }

    }
    
    /**
     * Inserts each entry as its own statement, in list order, taking medicine_solution_id from
     * each item; an empty list inserts nothing.
     */
    public static synchronized void add(List<MedicationInfo> array, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
        	for(int i = 0; i < array.size(); i ++){
        		MedicationInfo info = array.get(i);
                db.execSQL(
                        "INSERT INTO " + TableName
                                + " VALUES(null, ?,?,?,?,?,?,?,?)",
                        new Object[] { info.getId(), info.getMedicineId(),
                                 info.getMedicineSolutionId(), info.getMedicineCategoryId(),
                                info.getMedicineName(), info.getMedicineDose(),
                                info.getMedicineUnit(), info.getMedicineFrequency() });
        	}
        }

    }
    
    /**
     * Same as the list insert, except that solution_id replaces each item's own
     * medicine_solution_id, so all the rows end up under one solution. For example, items carrying
     * 3 and 5 with solution_id 9 are both stored with 9.
     */
    public static synchronized void add(List<MedicationInfo> array, Context context,int solution_id) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
        	for(int i = 0; i < array.size(); i ++){
        		MedicationInfo info = array.get(i);
                db.execSQL(
                        "INSERT INTO " + TableName
                                + " VALUES(null, ?,?,?,?,?,?,?,?)",
                        new Object[] { info.getId(), info.getMedicineId(),
                                 solution_id, info.getMedicineCategoryId(),
                                info.getMedicineName(), info.getMedicineDose(),
                                info.getMedicineUnit(), info.getMedicineFrequency() });
        	}
        }

    }
    
    /**
     * Single-item form of the override: solution_id is stored in medicine_solution_id in place of
     * info.getMedicineSolutionId().
     */
    public static synchronized void add(MedicationInfo info, Context context,int solution_id) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            db.execSQL(
                    "INSERT INTO " + TableName
                            + " VALUES(null, ?,?,?,?,?,?,?,?)",
                    new Object[] { info.getId(), info.getMedicineId(),
                            		solution_id, info.getMedicineCategoryId(),
                            info.getMedicineName(), info.getMedicineDose(),
                            info.getMedicineUnit(), info.getMedicineFrequency() });
        }

    }
    
    /**
     * Removes at most one row, the one whose local_id matches; the other fields of info play no
     * part.
     */
    public static synchronized void delete(Context context, MedicationInfo info) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            db.delete(TableName, "local_id = ?",
                    new String[] { String.valueOf(info.getLocalId()) });
        }
    }
    
    /**
     * Matches the id column, not local_id, so every row sharing that id is removed.
     */
    public static synchronized void delete(Context context, int id) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            db.delete(TableName, "id = ?",
                    new String[] { String.valueOf(id) });
        }
    }
    
    /**
     * Removes all entries stored under one solution, pairing with the query that takes a
     * MedicationSolutionInfo.
     */
    public static synchronized void deleteByMedicineSolutionId(Context context, int medicine_solution_id) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            db.delete(TableName, "medicine_solution_id = ?",
                    new String[] { String.valueOf(medicine_solution_id) });
        }
    }
    
    /**
     * Rewrites the six medicine fields of the row found by local_id, leaving id and
     * medicine_solution_id as stored. A local_id with no row changes nothing.
     */
    public static synchronized void update(MedicationInfo info, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
        	ContentValues cv = new ContentValues();
        	cv.put("medicine_id", info.getMedicineId());
        	cv.put("medicine_category_id", info.getMedicineCategoryId());
        	cv.put("medicine_name", info.getMedicineName());
        	cv.put("medicine_dose", info.getMedicineDose());
        	cv.put("medicine_unit", info.getMedicineUnit());
        	cv.put("medicine_frequency", info.getMedicineFrequency());
    		db.update(TableName, cv, "local_id=?", new String[]{String.valueOf(info.getLocalId())});
        }
    }
    
    /**
     * Looks up a row by local_id and copies its columns into a new MedicationInfo. If no row
     * matches, or reading fails, the caller gets that freshly constructed object, possibly partly
     * filled, rather than null. A miss therefore cannot be detected by a null check.
     */
    public static MedicationInfo query(Context context, int DBID) {
    	SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor cursor = null;
        MedicationInfo info = new MedicationInfo();
        try {
        	cursor = db.rawQuery("SELECT * FROM " + TableName + " where local_id =" + DBID, null);
            // local_id is the primary key, so this loop body runs at most once.
            while (cursor.moveToNext()) {
                info.setLocalId(cursor.getInt(cursor.getColumnIndex("local_id")));
            	info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            	info.setMedicineId(cursor.getInt(cursor.getColumnIndex("medicine_id")));
            	info.setMedicineSolutionId(cursor.getInt(cursor.getColumnIndex("medicine_solution_id")));
            	info.setMedicineCategoryId(cursor.getInt(cursor.getColumnIndex("medicine_category_id")));
            	info.setMedicineName(cursor.getString(cursor.getColumnIndex("medicine_name")));
            	info.setMedicineFrequency(cursor.getString(cursor.getColumnIndex("medicine_frequency")));
            	info.setMedicineDose(cursor.getString(cursor.getColumnIndex("medicine_dose")));
            	info.setMedicineUnit(cursor.getString(cursor.getColumnIndex("medicine_unit")));
            }
        } catch(Exception e){
        	// Errors are only logged; the finally block still closes the cursor before this early
        	// return.
        	e.printStackTrace();
        	return info;
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }
    
    /**
     * Returns every row with no ORDER BY, so the order is whatever SQLite yields. An empty table
     * gives an empty list and a failure gives the rows read so far, never null.
     */
    public static List<MedicationInfo> query(Context context){
    	SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor cursor = null;
        List<MedicationInfo> list = new ArrayList<MedicationInfo>();
        try {
        	cursor = db.rawQuery("SELECT * FROM " + TableName , null);
            while (cursor.moveToNext()) {
            	MedicationInfo info = new MedicationInfo();
                info.setLocalId(cursor.getInt(cursor.getColumnIndex("local_id")));
            	info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            	info.setMedicineId(cursor.getInt(cursor.getColumnIndex("medicine_id")));
            	info.setMedicineSolutionId(cursor.getInt(cursor.getColumnIndex("medicine_solution_id")));
            	info.setMedicineCategoryId(cursor.getInt(cursor.getColumnIndex("medicine_category_id")));
            	info.setMedicineName(cursor.getString(cursor.getColumnIndex("medicine_name")));
            	info.setMedicineFrequency(cursor.getString(cursor.getColumnIndex("medicine_frequency")));
            	info.setMedicineDose(cursor.getString(cursor.getColumnIndex("medicine_dose")));
            	info.setMedicineUnit(cursor.getString(cursor.getColumnIndex("medicine_unit")));
            	list.add(info);
            }
        } catch(Exception e){
        	e.printStackTrace();
        	return list;
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    	return list;
    }
    
    /**
     * Filters on the solution's id field, not its local_id. Ordering by local_id descending puts
     * the most recently inserted entries first; for example, local_ids 4, 7 and 9 come back as 9,
     * 7, 4.
     */
    public static List<MedicationInfo> query(Context context, MedicationSolutionInfo info){
    	SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor cursor = null;
        List<MedicationInfo> list = new ArrayList<MedicationInfo>();
        try {
        	cursor = db.rawQuery("SELECT * FROM " + TableName + " where medicine_solution_id =" + info.getId() + " order by local_id desc", null);
            while (cursor.moveToNext()) {
            	MedicationInfo temp = new MedicationInfo();
                temp.setLocalId(cursor.getInt(cursor.getColumnIndex("local_id")));
            	temp.setId(cursor.getInt(cursor.getColumnIndex("id")));
            	temp.setMedicineId(cursor.getInt(cursor.getColumnIndex("medicine_id")));
            	temp.setMedicineSolutionId(cursor.getInt(cursor.getColumnIndex("medicine_solution_id")));
            	temp.setMedicineCategoryId(cursor.getInt(cursor.getColumnIndex("medicine_category_id")));
            	temp.setMedicineName(cursor.getString(cursor.getColumnIndex("medicine_name")));
            	temp.setMedicineFrequency(cursor.getString(cursor.getColumnIndex("medicine_frequency")));
            	temp.setMedicineDose(cursor.getString(cursor.getColumnIndex("medicine_dose")));
            	temp.setMedicineUnit(cursor.getString(cursor.getColumnIndex("medicine_unit")));
            	list.add(temp);
            }
        } catch(Exception e){
        	e.printStackTrace();
        	return list;
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    	return list;
    }

    /**
     * count(*) without grouping returns exactly one row, so when the query runs, moveToFirst
     * succeeds. count therefore stays 0 only for an empty table or when no database is available.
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

    /**
     * Any upgrade starting below version 7 drops the table, losing all its rows, and recreates it
     * empty; newVersion is not consulted. Upgrading from 6 rebuilds the table, while upgrading
     * from 7 or 8 leaves it as is.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        if (oldVersion < 7) {
            db.execSQL("drop table if exists " + TableName);
            create(db);
        }
    }
}
