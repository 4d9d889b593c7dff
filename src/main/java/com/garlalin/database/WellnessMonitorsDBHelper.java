/*
 * Stores each patient's wellness monitor settings as rows in one SQLite table, obtained through
 * DBHelperUtil.getDatabase. create and upgrade build the table; insertMonitors replaces a
 * patient's whole set, and insertOrUpdateWellnessMonitor changes one entry identified by
 * patient_id and slug. The two list methods turn rows back into WellnessMonitorsInfo beans, with
 * open and editable stored as the integers 1 and 0. The write methods are static synchronized, so
 * they lock on the class, while the reads take no lock.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.WellnessMonitorsInfo;

import java.util.ArrayList;
import java.util.List;

public class WellnessMonitorsDBHelper {

    /**
     * Every SQL statement in this class uses this table; upgrade drops it and rebuilds it.
     */
    private static String TableName = "WellnessMonitorsTable";

    public static void create(SQLiteDatabase db) {
        if (db != null) {
            // The positional inserts elsewhere, VALUES(null,?,?,?,?,?,?), depend on this column
            // order: id, patient_id, name, slug, open, editable, desc. The null lets AUTOINCREMENT
            // assign id.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TableName
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id VARCHAR,name VARCHAR, slug VARCHAR, open INTEGER, editable INTEGER, desc VARCHAR )");
        }
    }

    /**
     * Removes every row of the patient. Exceptions are printed and swallowed, so a caller such as
     * insertMonitors carries on with its inserts.
     */
    public synchronized static void delAll(String patient_id, Context context) {
        try {
            SQLiteDatabase database = DBHelperUtil.getDatabase(context);
            database.delete(TableName, "patient_id = ? ", new String[]{patient_id});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works as an upsert keyed on patient_id plus slug. It updates the matching rows when the
     * lookup finds any and inserts a new row otherwise. Holding the class lock keeps the lookup
     * and the write from interleaving with the other synchronized writers here.
     */
    public synchronized static void insertOrUpdateWellnessMonitor(String patient_id, Context context, WellnessMonitorsInfo wellnessMonitorsInfo) {

        try {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            if (db != null) {
                Cursor cursor = db.rawQuery("SELECT * FROM " + TableName + " where patient_id=? and slug=?",
                        new String[]{patient_id, wellnessMonitorsInfo.getSlug()});
                if (cursor != null && cursor.getCount() > 0) {
                    WellnessMonitorsInfo wellnessMonitorsInfo2 = null;
                    // The row read here only proves that a match exists. Apart from the null
                    // check, its values are never used.
                    if (cursor.moveToNext()) {
                        wellnessMonitorsInfo2 = new WellnessMonitorsInfo();
                        wellnessMonitorsInfo2.setName(cursor.getString(cursor.getColumnIndex("name")));
                        wellnessMonitorsInfo2.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                    }
                    if (wellnessMonitorsInfo2 != null) {
                        ContentValues values = new ContentValues();
                        values.put("name", wellnessMonitorsInfo.getName());
                        values.put("slug", wellnessMonitorsInfo.getSlug());
                        values.put("open", wellnessMonitorsInfo.isOpen() ? 1 : 0);
                        values.put("editable", wellnessMonitorsInfo.isEditable() ? 1 : 0);
                        values.put("desc", wellnessMonitorsInfo.getDesc());

                        // The where clause is the same as the lookup's, so every row of this
                        // patient with this slug gets the new values, including name and slug
                        // themselves.
                        db.update(TableName, values, "patient_id=? and slug=?", new String[]{patient_id, wellnessMonitorsInfo.getSlug()});
                    } else {
                        db.execSQL("INSERT INTO " + TableName
                                        + " VALUES(null,?,?,?,?,?,?)",
                                new Object[]{patient_id, wellnessMonitorsInfo.getName(), wellnessMonitorsInfo.getSlug(),
                                        wellnessMonitorsInfo.isOpen() ? 1 : 0, wellnessMonitorsInfo.isEditable() ? 1 : 0, wellnessMonitorsInfo.getDesc()});

                    }
                } else {
                    // Closed early in the no-match case; the isClosed check below then skips a
                    // second close.
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.execSQL("INSERT INTO " + TableName
                                    + " VALUES(null,?,?,?,?,?,?)",
                            new Object[]{patient_id, wellnessMonitorsInfo.getName(), wellnessMonitorsInfo.getSlug(),
                                    wellnessMonitorsInfo.isOpen() ? 1 : 0, wellnessMonitorsInfo.isEditable() ? 1 : 0, wellnessMonitorsInfo.getDesc()});
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when patient_id is null or no database is available, and otherwise a list that
     * may be empty. A stored open or editable value counts as true only when it equals 1.
     */
    public static List<WellnessMonitorsInfo> getAllWellnessMonitorsList(String patient_id, Context context) {
        List<WellnessMonitorsInfo> wellnessMonitorsInfos = null;

        if (patient_id != null) {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            if (db != null) {
                Cursor cursor = db.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? ",
                        new String[]{patient_id});
                wellnessMonitorsInfos = new ArrayList<WellnessMonitorsInfo>();
                while (cursor.moveToNext()) {
                    WellnessMonitorsInfo wellnessMonitorsInfo = new WellnessMonitorsInfo();
                    wellnessMonitorsInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    wellnessMonitorsInfo.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                    wellnessMonitorsInfo.setOpen(cursor.getInt(cursor.getColumnIndex("open")) == 1 ? true : false);
                    wellnessMonitorsInfo.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1 ? true : false);
                    wellnessMonitorsInfo.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    wellnessMonitorsInfos.add(wellnessMonitorsInfo);
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return wellnessMonitorsInfos;
    }

    /**
     * Works like getAllWellnessMonitorsList but keeps only rows with open=1. If an exception
     * occurs, it returns whatever entries were read before it, and the cursor is closed in
     * finally.
     */
    public static List<WellnessMonitorsInfo> getOpenWellnessMonitorsList(String patient_id, Context context) {
        List<WellnessMonitorsInfo> wellnessMonitorsInfos = null;

        if (patient_id != null) {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? and open=1",
                            new String[]{patient_id});
                    wellnessMonitorsInfos = new ArrayList<WellnessMonitorsInfo>();
                    while (cursor.moveToNext()) {
                        WellnessMonitorsInfo wellnessMonitorsInfo = new WellnessMonitorsInfo();
                        wellnessMonitorsInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                        wellnessMonitorsInfo.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                        wellnessMonitorsInfo.setOpen(cursor.getInt(cursor.getColumnIndex("open")) == 1 ? true : false);
                        wellnessMonitorsInfo.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1 ? true : false);
                        wellnessMonitorsInfo.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                        wellnessMonitorsInfos.add(wellnessMonitorsInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
        return wellnessMonitorsInfos;
    }

    /**
     * Replaces the patient's rows. delAll runs first, so afterwards the table holds exactly the
     * given list. A null or empty list leaves the patient with no rows.
     */
    public synchronized static void insertMonitors(String patient_id, Context context, List<WellnessMonitorsInfo> wellnessMonitorsInfos) {
        delAll(patient_id, context);
        if (wellnessMonitorsInfos != null && wellnessMonitorsInfos.size() > 0) {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            if (db != null) {
                WellnessMonitorsInfo wellnessMonitorsInfo = null;
                for (int j = 0; j < wellnessMonitorsInfos.size(); j++) {
                    wellnessMonitorsInfo = wellnessMonitorsInfos.get(j);
                    db.execSQL("INSERT INTO "
                                    + TableName
                                    + " VALUES(null,?, ?,?,?,?,?)",
                            new Object[]{patient_id, wellnessMonitorsInfo.getName(), wellnessMonitorsInfo.getSlug(),
                                    wellnessMonitorsInfo.isOpen() ? 1 : 0, wellnessMonitorsInfo.isEditable() ? 1 : 0, wellnessMonitorsInfo.getDesc()});
                }
            }
        }
    }

    /**
     * When the stored version is below 33 (for example 32), the table is dropped, its rows are
     * lost, and create rebuilds it. Version 33 and above keep the table as it is.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 33) {
            db.execSQL("drop table if exists " + TableName);
            create(db);
        }
    }
}
