/*
 * Caches one clinic record for a patient in SQLite and maps it to ClinicInfo. insertClinic clears
 * the table before inserting, so afterwards it holds a single row; getClinic looks that row up by
 * patient id and updateClinic rewrites it in place.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.ClinicInfo;

public class ClinicDBHelper {
	private static String TableName = "ClinicTable";

	public static void create(SQLiteDatabase database) {
		if (database != null) {
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TableName
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id VARCHAR, name VARCHAR, hospital VARCHAR, "
					+ "description VARCHAR, logo_url VARCHAR, tbanner VARCHAR, vip_url VARCHAR )");
		}

	}

	public static synchronized void delAll(Context context) {
		try {
			SQLiteDatabase db = DBHelperUtil.getDatabase(context);
			// The where clause 1=1 matches every row; failures, including one from a null
			// database, are printed and not thrown.
			db.delete(TableName, "1=1", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static ClinicInfo getClinic(String pid, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		ClinicInfo clinic = null;
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? ", new String[] { pid });
				// Only the first matching row is read; null is returned when nothing matches,
				// there is no database or the query fails.
				if (cursor.moveToNext()) {
					clinic = new ClinicInfo();
					clinic.setId(cursor.getInt(cursor.getColumnIndex("id")));
					clinic.setPatient_id(cursor.getString(cursor.getColumnIndex("patient_id")));
					clinic.setName(cursor.getString(cursor.getColumnIndex("name")));
					clinic.setHospital(cursor.getString(cursor.getColumnIndex("hospital")));
					clinic.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					clinic.setLogo_url(cursor.getString(cursor.getColumnIndex("logo_url")));
					clinic.setVip_url(cursor.getString(cursor.getColumnIndex("vip_url")));
					clinic.setTbanner_url(cursor.getString(cursor.getColumnIndex("tbanner")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return clinic;
	}

	public static synchronized void insertClinic(ClinicInfo clinic, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			// Clearing first means a clinic stored for another patient is replaced, not kept
			// alongside.
			db.delete(TableName, "1=1", null);
			// Values are positional: the leading null takes the AUTOINCREMENT id and the rest
			// follow create's column order, with tbanner before vip_url.
			db.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?)",
					new Object[] { clinic.getPatient_id(), clinic.getName(), clinic.getHospital(), clinic.getDescription(),
							clinic.getLogo_url(), clinic.getTbanner_url(), clinic.getVip_url() });
		}

	}

	public static synchronized void updateClinic(ClinicInfo clinic, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			ContentValues v = new ContentValues();
			v.put("patient_id", clinic.getPatient_id());
			v.put("name", clinic.getName());
			v.put("hospital", clinic.getHospital());
			v.put("description", clinic.getDescription());
			v.put("logo_url", clinic.getLogo_url());
			v.put("tbanner", clinic.getTbanner_url());
			v.put("vip_url", clinic.getVip_url());
			// Rows are matched by patient id, so nothing is written unless a row for that patient
			// already exists.
			db.update(TableName, v, "patient_id=? ", new String[] { clinic.getPatient_id() });
		}
	}

	public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Databases older than version 8 lose the cached clinic and get a fresh table.
		if (oldVersion < 8) {
			database.execSQL("drop table if exists " + TableName);
			create(database);
		}

	}

}
