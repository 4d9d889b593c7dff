/*
 * Caches each patient's monitoring devices in the SQLite table MonitorTable and converts rows to
 * and from MonitorInfo. In practice a row is identified by its patient_id and monitor_id pair. The
 * single-item insert deletes any row with that pair before inserting, and the list insert replaces
 * all of the patient's rows at once. The two update methods refresh only last_record, either for
 * one monitor or for every monitor of a given type. Each data method is static synchronized, so
 * calls serialize on the class lock, and each fetches its database from DBHelperUtil.getDatabase.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.MonitorInfo;

import java.util.ArrayList;
import java.util.List;

public class MonitorDBHelper{
    /**
     * Table name used by every statement; each query concatenates it into the SQL.
     */
    private static String TableName = "MonitorTable";

    public static void create(SQLiteDatabase db) {
        if (db != null) {
            // id is the autoincrement key, and monitor_id with patient_id identifies the device.
            // device_binded is declared VARCHAR but is written as 1 or 0. The INSERTs below depend
            // on this exact column order.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TableName
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, monitor_id INTEGER, patient_id INTEGER, device_class_id INTEGER, " +
                    		"monitor_type VARCHAR, device_name VARCHAR, " +
                    		"device_sn VARCHAR, device_img_url VARCHAR, " +
                    		"unit VARCHAR, device_binded VARCHAR, last_record VARCHAR )");
        }
    }

    /**
     * The always-true where clause deletes every row for all patients. Any exception is logged and
     * swallowed, so callers get no sign of failure.
     */
    public static synchronized void delAllMonitor(Context context) {
        try {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            db.delete(TableName, "1=1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only the monitor_id of info is used. patient_id is passed as a String although the column is
     * declared INTEGER.
     */
    public static synchronized void delMonitor(MonitorInfo info,String patient_id, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            db.delete(TableName, "monitor_id = ? and patient_id = ? ",
                    new String[] { String.valueOf(info.getMonitor_id()),patient_id});
        }
    }
    
    /**
     * Removes every monitor of the patient, the same delete that the list form of insertMonitor
     * runs first.
     */
    public static synchronized void delMonitor(String patient_id, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            db.delete(TableName, "patient_id = ? ",
                    new String[] { patient_id});
        }
    }

    /**
     * Returns the patient's monitors in the order SQLite yields them; the row's own id and
     * patient_id are not copied into the objects. A failure is logged and yields the rows read so
     * far, never null.
     */
    public static synchronized List<MonitorInfo> getMonitorList(
            String patient_id, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor cursor = null;
        List<MonitorInfo> list = new ArrayList<MonitorInfo>();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TableName + " where patient_id = ?",
                    new String[] { patient_id });
            while (cursor.moveToNext()) {
                MonitorInfo mi = new MonitorInfo();
                mi.setMonitor_id(cursor.getInt(cursor.getColumnIndex("monitor_id")));
                mi.setMonitor_type(cursor.getString(cursor.getColumnIndex("monitor_type")));
                mi.setDevice_class_id(cursor.getInt(cursor.getColumnIndex("device_class_id")));
                mi.setDevice_name(cursor.getString(cursor.getColumnIndex("device_name")));
                mi.setDevice_sn(cursor.getString(cursor.getColumnIndex("device_sn")));
                mi.setDevice_img_url(cursor.getString(cursor.getColumnIndex("device_img_url")));
                mi.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                // The stored flag counts as bound only when it reads as 1; any other value means
                // unbound.
                mi.setDevice_binded(cursor.getInt(cursor.getColumnIndex("device_binded"))==1);
                mi.setLast_record(cursor.getString(cursor.getColumnIndex("last_record")));
                list.add(mi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Uses the same mapping as getMonitorList but keeps only rows whose device_binded equals 1,
     * which are the rows written with isDevice_binded() true.
     */
    public static synchronized List<MonitorInfo> getBindedMonitorList(
            String patient_id, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor cursor = null;
        List<MonitorInfo> list = new ArrayList<MonitorInfo>();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? and device_binded = 1 ",
                    new String[] { patient_id });
            while (cursor.moveToNext()) {
                MonitorInfo mi = new MonitorInfo();
                mi.setMonitor_id(cursor.getInt(cursor.getColumnIndex("monitor_id")));
                mi.setMonitor_type(cursor.getString(cursor.getColumnIndex("monitor_type")));
                mi.setDevice_class_id(cursor.getInt(cursor.getColumnIndex("device_class_id")));
                mi.setDevice_name(cursor.getString(cursor.getColumnIndex("device_name")));
                mi.setDevice_sn(cursor.getString(cursor.getColumnIndex("device_sn")));
                mi.setDevice_img_url(cursor.getString(cursor.getColumnIndex("device_img_url")));
                mi.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                mi.setDevice_binded(cursor.getInt(cursor.getColumnIndex("device_binded"))==1);
                mi.setLast_record(cursor.getString(cursor.getColumnIndex("last_record")));
                list.add(mi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Reads only the first matching row. With no match, the returned MonitorInfo is freshly
     * constructed rather than null, so a miss is not signalled by null.
     */
    public static synchronized MonitorInfo getMonitor(
            String patient_id,int monitor_id, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        Cursor cursor = null;
        MonitorInfo mi = new MonitorInfo();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TableName + " where monitor_id = ? and patient_id = ?",
                    new String[] { String.valueOf(monitor_id), patient_id });
            if(cursor.moveToNext()){
                mi.setMonitor_id(cursor.getInt(cursor.getColumnIndex("monitor_id")));
                mi.setMonitor_type(cursor.getString(cursor.getColumnIndex("monitor_type")));
                mi.setDevice_class_id(cursor.getInt(cursor.getColumnIndex("device_class_id")));
                mi.setDevice_name(cursor.getString(cursor.getColumnIndex("device_name")));
                mi.setDevice_sn(cursor.getString(cursor.getColumnIndex("device_sn")));
                mi.setDevice_img_url(cursor.getString(cursor.getColumnIndex("device_img_url")));
                mi.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                mi.setDevice_binded(cursor.getInt(cursor.getColumnIndex("device_binded"))==1);
                mi.setLast_record(cursor.getString(cursor.getColumnIndex("last_record")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mi;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mi;
    }
    
    /**
     * Replaces the patient's whole device set. Existing rows for patient_id are deleted first,
     * then each list item is inserted in order, so an empty list leaves the patient with no rows.
     * The patient_id argument is stored in place of any value the items carry.
     */
    public static synchronized void insertMonitor(String patient_id,List<MonitorInfo> lis,Context context){
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        db.delete(TableName, "patient_id = ?", new String[] { patient_id });
        if (db != null) {
            for(int i=0;i<lis.size();i++){
            	MonitorInfo monitor = lis.get(i);
                // The null takes the autoincrement id. The ten values follow the CREATE order from
                // monitor_id to last_record, with the boolean flag stored as 1 or 0.
                db.execSQL(
                        "INSERT INTO " + TableName
                                + " VALUES(null, ?,?,?,?,?,?,?,?,?,?)",
                        new Object[] { monitor.getMonitor_id(), 
                		patient_id,
                		monitor.getDevice_class_id(),
                		monitor.getMonitor_type(),
                		monitor.getDevice_name(),
                		monitor.getDevice_sn(),
                		monitor.getDevice_img_url(),
                		monitor.getUnit(),
                		monitor.isDevice_binded()?1:0,
                		monitor.getLast_record()});
            }
        }
    }
    
    /**
     * Delete-then-insert acts as an upsert on the patient_id and monitor_id pair. Repeated calls
     * for the same monitor keep one row, which gets a new autoincrement id each time.
     */
    public static synchronized void insertMonitor(String patient_id,MonitorInfo monitor,Context context){
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            db.delete(TableName, "monitor_id = ? and patient_id = ?", new String[] { String.valueOf(monitor.getMonitor_id()),patient_id });
            db.execSQL(
                    "INSERT INTO " + TableName
                            + " VALUES(null, ?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { monitor.getMonitor_id(),
            		patient_id,
            		monitor.getDevice_class_id(),
            		monitor.getMonitor_type(),
            		monitor.getDevice_name(),
            		monitor.getDevice_sn(),
            		monitor.getDevice_img_url(),
            		monitor.getUnit(),
            		monitor.isDevice_binded()?1:0,
            		monitor.getLast_record()});
        }
    }
    
    /**
     * Changes only last_record of that one monitor. If no row matches, nothing is stored, because
     * this is an update and not an insert.
     */
    public static synchronized void updateMeasureValue(String patient_id,int mornitor_id, String last_record, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("last_record", last_record);
    		db.update(TableName, cv, "patient_id=? and monitor_id=? ", 
    				new String[]{patient_id,String.valueOf(mornitor_id)});
        }
    }
    
    /**
     * Sets the same last_record on every monitor of the patient with that monitor_type; for
     * example, two devices of one type both get the new value.
     */
    public static synchronized void updateMeasureValueForType(String patient_id,String monitor_type, String last_record, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("last_record", last_record);
    		db.update(TableName, cv, "patient_id=? and monitor_type=? ", 
    				new String[]{patient_id,String.valueOf(monitor_type)});
        }
    }
    
    /**
     * From any version below 9, the table is dropped and recreated empty, discarding the cached
     * devices; from version 9 up it stays.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 9) {
            db.execSQL("drop table if exists " + TableName);
            create(db);
        }
    }
}
