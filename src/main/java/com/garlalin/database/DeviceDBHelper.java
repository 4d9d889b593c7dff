/*
 * Stores devices tied to patients in one SQLite table and maps its rows to DeviceInfo objects.
 * Every method except create and upgrade gets its database from DBHelperUtil.getDatabase and does
 * nothing when that returns null; create and upgrade are handed the database directly. Lookups key
 * rows by the pair device_id and patient_id, while the autoincrement id column is copied into
 * DeviceInfo as its db_id. All writers are synchronized on the class, so a bulk replace and single
 * inserts or deletes never interleave; the two readers are not synchronized.
 */
package com.garlalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceDBHelper {
    /**
     * Every statement below builds its SQL from this name, so renaming it leaves rows stored under
     * the old table out of reach.
     */
    private static String TableName = "DeviceTable";

    /**
     * The column order here is the order the positional INSERT statements fill, so adding or
     * reordering columns means changing their parameter arrays too.
     */
    public static void create(SQLiteDatabase db) {
        if (db != null) {
            String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, device_id INTEGER, patient_id VARCHAR ," +
                    " device_name VARCHAR, device_sn VARCHAR, img_url VARCHAR )";
            // Create new table
            db.execSQL(sql);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema older than version 7 is dropped with all its rows and rebuilt empty; for
        // example, upgrading from 6 to 12 rebuilds the table, while upgrading from 7 upward leaves
        // it alone.
        if (oldVersion < 7) {
            db.execSQL("drop table if exists " + TableName);
            create(db);
        }
    }

    public static synchronized void insertDevice(List<DeviceInfo> deviceList, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            // Clears the rows of every patient first, so the table ends up holding only the given
            // list; an empty list leaves the table empty.
            db.delete(TableName, "1=1", null);
            for (int j = 0; j < deviceList.size(); j++) {
                DeviceInfo device = deviceList.get(j);

                // The leading null lets AUTOINCREMENT assign id; the five parameters fill
                // device_id, patient_id, device_name, device_sn and img_url in that order.
                db.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?)",
                        new Object[]{device.getId(), device.getPatient_id(), device.getName(),
                                device.getSn(), device.getImg_url()});
            }
        }
    }

    public static synchronized void insertDevice(DeviceInfo device, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            Cursor cursor = null;
            try {
                // A row with the same device_id and patient_id makes the call add nothing, so
                // repeated calls store one row; the same device id under another patient still
                // gets its own row.
                cursor = db.rawQuery(
                        "SELECT device_id FROM " + TableName + " where device_id = ? and patient_id = ? "
                        , new String[]{String.valueOf(device.getId()), device.getPatient_id()});
                if (cursor.getCount() <= 0) {
                    db.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?)",
                            new Object[]{device.getId(), device.getPatient_id(), device.getName(),
                                    device.getSn(), device.getImg_url()});
                }

            } catch (Exception e) {
                // A failed query or insert is only printed, so the caller cannot tell whether the
                // row was written.
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    public static synchronized void delAllDevice(Context context) {
        try {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            // Removes the rows of all patients, unlike delDevice, which targets one device_id and
            // patient_id pair.
            db.delete(TableName, "1=1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void delDevice(DeviceInfo device, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);

        if (db != null) {
            // Deletes every row matching the pair; the single insert's duplicate check keeps this
            // to one row, but the bulk insert does no such check.
            db.delete(TableName, "device_id = ? and patient_id = ? "
                    , new String[]{String.valueOf(device.getId()), device.getPatient_id()});
        }
    }

    /**
     * Returns null when there is no database or the query throws, an empty list when the patient
     * has no devices, and otherwise one DeviceInfo per row in the order SQLite returns them.
     */
    public static List<DeviceInfo> getDeviceList(String patient_id, Context context) {
        Cursor cursor = null;
        List<DeviceInfo> deviceList = null;
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            try {
                cursor = db.rawQuery(
                        "SELECT * FROM " + TableName + " where patient_id = ?",
                        new String[]{patient_id});
                deviceList = new ArrayList<DeviceInfo>();
                while (cursor.moveToNext()) {
                    DeviceInfo device = new DeviceInfo();
                    device.setDb_id(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setId(cursor.getInt(cursor.getColumnIndex("device_id")));
                    device.setPatient_id(cursor.getString(cursor.getColumnIndex("patient_id")));
                    device.setName(cursor.getString(cursor.getColumnIndex("device_name")));
                    device.setSn(cursor.getString(cursor.getColumnIndex("device_sn")));
                    device.setImg_url(cursor.getString(cursor.getColumnIndex("img_url")));
                    deviceList.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return deviceList;
    }

    /**
     * Unlike getDeviceList, a lookup that matches no row returns a fresh DeviceInfo with default
     * fields rather than null; null means there is no database or the query failed. Only the first
     * matching row is read.
     */
    public static DeviceInfo getDevice(String patient_id, int device_id, Context context) {
        Cursor cursor = null;
        DeviceInfo deviceInfo = null;
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            try {
                cursor = db
                        .rawQuery("SELECT * FROM " + TableName + " where device_id = ? and patient_id = ?"
                                ,
                                new String[]{String.valueOf(device_id), patient_id});
                deviceInfo = new DeviceInfo();
                if (cursor.moveToNext()) {
                    deviceInfo.setDb_id(cursor.getInt(cursor.getColumnIndex("id")));
                    deviceInfo.setId(cursor.getInt(cursor.getColumnIndex("device_id")));
                    deviceInfo.setPatient_id(cursor.getString(cursor.getColumnIndex("patient_id")));
                    deviceInfo.setName(cursor.getString(cursor.getColumnIndex("device_name")));
                    deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("device_sn")));
                    deviceInfo.setImg_url(cursor.getString(cursor.getColumnIndex("img_url")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return deviceInfo;
    }
}
