/*
 * Stores advert records in the AdvertTable SQLite table, using the database handle that
 * DBHelperUtil.getDatabase gives. create and upgrade build the schema. insert replaces the whole
 * table with a new list. The query methods read rows back, filtered by patient and optionally by
 * type and sorted by order_ ascending, either as lists or folded into one object.
 */
package com.garlalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.AdvertInfo;

import java.util.ArrayList;
import java.util.List;

public class AdvertDBHelper {
	/**
	 * This is static but not final, so every method uses whatever value it holds at call time.
	 */
	private static String TableName = "AdvertTable";

	/**
	 * A null database makes this a no-op. IF NOT EXISTS makes repeated calls harmless.
	 */
	public static void create(SQLiteDatabase db) {
		if (db != null) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TableName
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, image_url VARCHAR, duration INTEGER, order_ INTEGER, detail_url VARCHAR, cycle INTEGER, type VARCHAR, patient_id VARCHAR ) ";
			db.execSQL(sql);
		}
	}

	/**
	 * Every row is deleted first, whatever its type or patient, so after the call the table holds
	 * only the given list; an empty list leaves it empty. The delete and inserts run outside a
	 * transaction, so an exception partway leaves only the rows inserted so far.
	 */
	public static synchronized void insert(List<AdvertInfo> advertInfos,
			Context ctx) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
		if (db != null) {
			db.delete(TableName, null, null);
			for (AdvertInfo nextUpdateTimeInfo : advertInfos) {
				String sql = "INSERT INTO " + TableName
						+ " VALUES(null,?,?,?,?,?,?,?)";
				db.execSQL(
						sql,
						new Object[] { nextUpdateTimeInfo.getImage_url(),
								nextUpdateTimeInfo.getDuration(),
								nextUpdateTimeInfo.getOrder(),
								nextUpdateTimeInfo.getDetail_url(),
								nextUpdateTimeInfo.getCycle(),
								nextUpdateTimeInfo.getType(),
								nextUpdateTimeInfo.getPatient_id() });
			}
		}
	}

	public static synchronized void delete(AdvertInfo voiceInfo, Context ctx) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
		if (db != null) {
			// This matches only by id; an id with no row removes nothing.
			db.delete(TableName, "id = ?",
					new String[] { String.valueOf(voiceInfo.getId()) });
		}
	}

	public static synchronized void deleteAll(Context ctx) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
		if (db != null) {
			db.delete(TableName, null, null);
		}
	}

	/**
	 * This returns null only when no database is available; otherwise it returns a list, which may
	 * be empty, and after an exception it returns whatever rows were read up to that point.
	 */
	public static List<AdvertInfo> query(Context ctx, AdvertInfo advertInfo) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		List<AdvertInfo> AdvertInfos = new ArrayList<AdvertInfo>();
		try {
			String sql = "SELECT * FROM " + TableName
					+ " where type = ? and patient_id = ? ORDER BY order_ ASC";
			cursor = db.rawQuery(sql,
					new String[] { advertInfo.getType() + "",
							advertInfo.getPatient_id() + "" });
			while (cursor.moveToNext()) {
				AdvertInfo nextUpdateTimeInfo = new AdvertInfo();
				nextUpdateTimeInfo.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				nextUpdateTimeInfo.setImage_url(cursor.getString(cursor
						.getColumnIndex("image_url")));
				nextUpdateTimeInfo.setDuration(cursor.getInt(cursor
						.getColumnIndex("duration")));
				nextUpdateTimeInfo.setOrder(cursor.getInt(cursor
						.getColumnIndex("order_")));
				nextUpdateTimeInfo.setDetail_url(cursor.getString(cursor
						.getColumnIndex("detail_url")));
				nextUpdateTimeInfo.setCycle(cursor.getInt(cursor
						.getColumnIndex("cycle")));
				nextUpdateTimeInfo.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				nextUpdateTimeInfo.setPatient_id(cursor.getString(cursor
						.getColumnIndex("patient_id")));
				AdvertInfos.add(nextUpdateTimeInfo);
			}
			return AdvertInfos;
		} catch (Exception e) {
			e.printStackTrace();
			return AdvertInfos;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Unlike query, this does not copy the id column into the results.
	 */
	public static List<AdvertInfo> queryUserInfos(Context ctx, int patient_id) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
		List<AdvertInfo> AdvertInfos = new ArrayList<AdvertInfo>();
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM " + TableName
					+ " where patient_id = ? ORDER BY order_ ASC";
			cursor = db.rawQuery(sql, new String[] { patient_id + "" });
			while (cursor.moveToNext()) {
				AdvertInfo nextUpdateTimeInfo = new AdvertInfo();
				nextUpdateTimeInfo.setImage_url(cursor.getString(cursor
						.getColumnIndex("image_url")));
				nextUpdateTimeInfo.setDuration(cursor.getInt(cursor
						.getColumnIndex("duration")));
				nextUpdateTimeInfo.setOrder(cursor.getInt(cursor
						.getColumnIndex("order_")));
				nextUpdateTimeInfo.setDetail_url(cursor.getString(cursor
						.getColumnIndex("detail_url")));
				nextUpdateTimeInfo.setCycle(cursor.getInt(cursor
						.getColumnIndex("cycle")));
				nextUpdateTimeInfo.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				nextUpdateTimeInfo.setPatient_id(cursor.getString(cursor
						.getColumnIndex("patient_id")));

				AdvertInfos.add(nextUpdateTimeInfo);
			}
			return AdvertInfos;
		} catch (Exception e) {
			e.printStackTrace();
			return AdvertInfos;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Every matching row overwrites the same object, so the result is the last row, i.e. the one
	 * with the highest order_; with no match, a new AdvertInfo with no fields set is returned.
	 */
	public static AdvertInfo queryInfo(Context ctx, AdvertInfo advertInfo) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(ctx);
		AdvertInfo AdvertInfos = new AdvertInfo();
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM " + TableName
					+ " where type = ? and patient_id = ? ORDER BY order_ ASC";
			cursor = db.rawQuery(sql,
					new String[] { advertInfo.getType() + "",
							advertInfo.getPatient_id() + "" });
			while (cursor.moveToNext()) {
				AdvertInfos.setId(cursor.getInt(cursor.getColumnIndex("id")));
				AdvertInfos.setImage_url(cursor.getString(cursor
						.getColumnIndex("image_url")));
				AdvertInfos.setDuration(cursor.getInt(cursor
						.getColumnIndex("duration")));
				AdvertInfos.setOrder(cursor.getInt(cursor
						.getColumnIndex("order_")));
				AdvertInfos.setDetail_url(cursor.getString(cursor
						.getColumnIndex("detail_url")));
				AdvertInfos
						.setCycle(cursor.getInt(cursor.getColumnIndex("cycle")));
				AdvertInfos.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				AdvertInfos.setPatient_id(cursor.getString(cursor
						.getColumnIndex("patient_id")));
			}
			return AdvertInfos;
		} catch (Exception e) {
			e.printStackTrace();
			return AdvertInfos;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Any database older than version 24 loses its stored adverts: 23→25 drops and recreates the
	 * table, while 24→25 leaves it untouched.
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 24) {
			db.execSQL("drop table if exists " + TableName);
			create(db);
		}
	}
}
