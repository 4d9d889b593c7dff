/*
 * Keeps region records (id, parent id, name, type, agency id) in one local SQLite table and reads
 * them back by parent. create and upgrade build the table with the same schema and then call
 * initRegionDB. getRegionList and insertRegion get the database from DBHelperUtil.getDatabase and
 * map RegionInfo fields to columns in schema order.
 */
package com.garlalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.RegionInfo;

import java.util.ArrayList;
import java.util.List;

public class RegionDBHelper {
    private static String TableName = "RegionTable";

    public static void create(SQLiteDatabase db) {
        if (db != null) {
            // IF NOT EXISTS means a repeated call keeps the existing table and its rows.
            String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, region_name VARCHAR, region_type INTEGER, agency_id INTEGER )";
            db.execSQL(sql);
            RegionDBHelper.initRegionDB(db);
        }
    }

    public static List<RegionInfo> getRegionList(int parent_id, Context ctx) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
        Cursor cursor = null;
        List<RegionInfo> list = new ArrayList<RegionInfo>();
        try {
            // parent_id is an int, so only a number goes into the SQL; for example, 5 gives "where
            // parent_id = 5".
            String sql = "SELECT * FROM " + TableName + " where parent_id = " + parent_id;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                RegionInfo data = new RegionInfo();
                data.setRegion_id(cursor.getInt(cursor.getColumnIndex("id")));
                data.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
                data.setRegion_name(cursor.getString(cursor.getColumnIndex("region_name")));
                data.setRegion_type(cursor.getInt(cursor.getColumnIndex("region_type")));
                data.setAgency_id(cursor.getInt(cursor.getColumnIndex("agency_id")));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the cursor is released on every path.
            if (cursor != null && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Synchronized on the class, so concurrent callers insert one whole list at a time.
     */
    public static synchronized void insertRegion(List<RegionInfo> cityList, Context ctx) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
        if (db == null) {
            return;
        }
        for (int i = 0; i < cityList.size(); i++) {
            RegionInfo info = cityList.get(i);
            Object[] params = new Object[5];
            // The region id goes into the autoincrement key as given, so a duplicate id fails that
            // insert and stops the loop, and earlier rows stay.
            params[0] = info.getRegion_id();
            params[1] = info.getParent_id();
            params[2] = info.getRegion_name();
            params[3] = info.getRegion_type();
            params[4] = info.getAgency_id();
            // No column list is given, so params must follow the table's column order.
            String sql = "INSERT INTO " + TableName + " VALUES(?,?,?,?,?)";
            db.execSQL(sql, params);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a target version of 2 creates the table; any other newVersion does nothing here.
        switch (newVersion) {
            case 2:
                if (db != null) {
                    String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, region_name VARCHAR, region_type INTEGER, agency_id INTEGER )";
                    db.execSQL(sql);
                    RegionDBHelper.initRegionDB(db);
                }
        }
    }

    /**
     * 地区表开始为空：各级地区在第一次用到时从服务器取回，再由 insertRegion 存入本地
     */
    public static void initRegionDB(SQLiteDatabase db) {
    }
}
