/*
 * Keeps measurement alarm entries per patient in one SQLite table, where several rows can share a
 * clock_id and so form one clock. Rows are added with an autoincrement id, edited either by that
 * id or by clock_id, and read back either as all rows of one clock or as one representative row
 * per clock. The writers are synchronized on the class and, like getCount, skip their work when
 * DBHelperUtil.getDatabase returns null. The two query methods call the database without that
 * check, but they catch any failure and return the list built so far.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.MeasureAlarmManageInfo;

import java.util.ArrayList;
import java.util.List;

public class MeasureAlarmManageDB {
    /**
     * Every statement below builds its SQL from this name, so renaming it leaves stored alarms
     * under the old table out of reach.
     */
    private static String TableName = "MeasureAlarmManageTable";

    /**
     * The column order must match the positional parameters in add: alarmState, alarmTime,
     * alarmRepeat, patient_id, clock_id.
     */
    public static void create(SQLiteDatabase db) {
        if (db != null) {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + TableName
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "  alarmState INTEGER, alarmTime VARCHAR," +
                    "alarmRepeat INTEGER,patient_id VARCHAR,clock_id VARCHAR ) ";
            // Create new table
            db.execSQL(sql);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 12 lose every stored alarm, because the table is dropped and rebuilt
        // empty.
        if (oldVersion < 12) {
            db.execSQL("drop table if exists " + TableName);
            create(db);
        }
    }

    /**
     * Appends without clearing or deduplicating, so calling it twice with the same list stores
     * each alarm twice. Each row's patient comes from the patient_id argument, and the null first
     * value lets AUTOINCREMENT pick the id regardless of any id the info holds.
     */
    public static synchronized void add(List<MeasureAlarmManageInfo> alarmManageInfos, Context context,
                                        String patient_id) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            for (int j = 0; j < alarmManageInfos.size(); j++) {
                MeasureAlarmManageInfo alarmManageInfo = alarmManageInfos.get(j);
                db.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?)",
                        new Object[]{alarmManageInfo.getAlarmState(), alarmManageInfo.getAlarmTime(),
                                alarmManageInfo.getAlarmRepeat(), patient_id, alarmManageInfo.getClock_id()});
            }
        }
    }

    public static synchronized void delete(List<MeasureAlarmManageInfo> alarmManageInfoList, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            for (MeasureAlarmManageInfo alarmManageInfo : alarmManageInfoList) {
                // Rows are matched by database id, so the infos must carry ids as filled in by
                // query or queryGroup; one delete runs per element, and an id with no row deletes
                // nothing.
                db.delete(TableName, "id = ?", new String[]{String.valueOf(alarmManageInfo.getId())});
            }
        }
    }

    /**
     * Sets alarmState on every row sharing the clock_id, whatever its patient, and leaves time and
     * repeat untouched; for example, enabling a clock with three rows at different times turns all
     * three on.
     */
    public static synchronized void update(MeasureAlarmManageInfo alarmManageInfo, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);

        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("alarmState", alarmManageInfo.getAlarmState());
            db.update(TableName, cv, "clock_id=?",
                    new String[]{String.valueOf(alarmManageInfo.getClock_id())});
        }
    }

    /**
     * Writes state, time and repeat from each info into the row with its id; patient_id and
     * clock_id keep their stored values.
     */
    public static synchronized void update(List<MeasureAlarmManageInfo> alarmManageInfoList, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);

        if (db != null) {
            for (MeasureAlarmManageInfo alarmManageInfo : alarmManageInfoList) {

                ContentValues cv = new ContentValues();
                cv.put("alarmState", alarmManageInfo.getAlarmState());
                cv.put("alarmTime", alarmManageInfo.getAlarmTime());
                cv.put("alarmRepeat", alarmManageInfo.getAlarmRepeat());
                db.update(TableName, cv, "id=?",
                        new String[]{String.valueOf(alarmManageInfo.getId())});
            }
        }
    }

    /**
     * Returns every row of one clock for one patient, in no specified order; the list is empty,
     * never null, when nothing matches or the query fails.
     */
    public static List<MeasureAlarmManageInfo> query(Context context, String patient_id, String clock_id) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor c = null;
        List<MeasureAlarmManageInfo> alarmManageInfoList = new ArrayList<MeasureAlarmManageInfo>();

        try {
            c = db.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? and clock_id = ?",
                    new String[]{patient_id, clock_id});
            while (c.moveToNext()) {
                MeasureAlarmManageInfo alarmManageInfo = new MeasureAlarmManageInfo();
                alarmManageInfo.setId(c.getInt(c.getColumnIndex("id")));
                alarmManageInfo.setAlarmState(c.getInt(c.getColumnIndex("alarmState")));
                alarmManageInfo.setAlarmTime(c.getString(c.getColumnIndex("alarmTime")));
                alarmManageInfo.setAlarmRepeat(c.getInt(c.getColumnIndex("alarmRepeat")));
                alarmManageInfo.setClock_id(c.getString(c.getColumnIndex("clock_id")));
                alarmManageInfoList.add(alarmManageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return alarmManageInfoList;
    }

    /**
     * GROUP BY clock_id yields one row per clock, and SQLite fills the other columns from one of
     * that clock's rows without a defined choice, so the id, alarmTime and alarmState returned
     * describe only that one member. The groups are then ordered by that alarmTime using the
     * column's text comparison.
     */
    public static List<MeasureAlarmManageInfo> queryGroup(Context context, String patient_id) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor c = null;
        List<MeasureAlarmManageInfo> alarmManageInfoList = new ArrayList<MeasureAlarmManageInfo>();

        try {
            c = db.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? " +
                            "GROUP BY clock_id ORDER BY alarmTime ASC",
                    new String[]{patient_id});
            while (c.moveToNext()) {
                MeasureAlarmManageInfo alarmManageInfo = new MeasureAlarmManageInfo();
                alarmManageInfo.setId(c.getInt(c.getColumnIndex("id")));
                alarmManageInfo.setAlarmState(c.getInt(c.getColumnIndex("alarmState")));
                alarmManageInfo.setAlarmTime(c.getString(c.getColumnIndex("alarmTime")));
                alarmManageInfo.setAlarmRepeat(c.getInt(c.getColumnIndex("alarmRepeat")));
                alarmManageInfo.setClock_id(c.getString(c.getColumnIndex("clock_id")));
                alarmManageInfoList.add(alarmManageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return alarmManageInfoList;
    }

    /**
     * Counts the rows of every patient, which means every alarm row rather than every clock;
     * returns 0 when there is no database.
     */
    public static int getCount(Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        int count = 0;
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TableName, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }


}
