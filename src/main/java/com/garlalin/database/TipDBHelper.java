/*
 * Keeps small per-user values in one table, keyed by patient_id and tip_type. insertTip replaces
 * any existing row for a pair, getAllTip reads rows newest first, getTip takes the first of those,
 * and delTip clears a pair.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.TipInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Small flags and values kept per user: tips shown once, the daily reading, the glucose level...
 */
public class TipDBHelper {

	private static String TableName = "TipTable";

	public static final String IS_PARTICIPATE = "is_participate";
	public static final String ARTICLE_RECEIVED = "article_received";
	public static final String DAILY_SELECTION = "daily_selection";
	public static final String GLUCOSE = "glucose";
	public static final String GLUCOSE_LEVEL = "glucose_level";
	public static final String HOME_DATA = "home_data";
	public static final String HOME_POINT = "home_point";
	public static final String SECOND_TAB_TIP = "second_tab_tip";

	public static void create(SQLiteDatabase db) {
		if (db != null) {
			// tip_updated orders the rows. The declared type long gets NUMERIC affinity in SQLite,
			// which stores whole numbers as integers, so the sort compares them numerically.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id VARCHAR, tip_type VARCHAR, tip_value VARCHAR, tip_updated long)");
		}
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// CREATE TABLE IF NOT EXISTS leaves existing rows alone on every version bump and adds the
		// table on installs that lack it.
		create(db);
	}

	/** 每个用户每种 tip 只保留一条：先删除旧的再插入 */
	public static synchronized void insertTip(TipInfo info, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null && info != null) {
			// The delete runs first so the pair ends up with exactly one row. Both methods are
			// static synchronized on this class, so two inserts for the same pair cannot
			// interleave between the delete and the insert.
			delTip(info.getPatient_id(), info.getTip_type(), context);
			ContentValues cv = new ContentValues();
			cv.put("patient_id", info.getPatient_id());
			cv.put("tip_type", info.getTip_type());
			cv.put("tip_value", info.getTip_value());
			cv.put("tip_updated", info.getTip_updated());
			db.insert(TableName, null, cv);
		}
	}

	/** 最新的一条，没有时为 null */
	public static TipInfo getTip(String patient_id, String tip_type, Context context) {
		List<TipInfo> list = getAllTip(patient_id, tip_type, context);
		// Rows are sorted by tip_updated descending, with ties broken by the higher id, which is
		// the later insert: of rows stamped 5 and 9, the 9 is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<TipInfo> getAllTip(String patient_id, String tip_type, Context context) {
		List<TipInfo> list = new ArrayList<TipInfo>();
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			// String.valueOf keeps a null patient_id out of the bind arguments, which do not
			// accept null; such a value is matched as the text null.
			Cursor cursor = db.query(TableName, null, "patient_id = ? and tip_type = ?",
					new String[]{String.valueOf(patient_id), tip_type}, null, null, "tip_updated desc, id desc");
			while (cursor.moveToNext()) {
				TipInfo info = new TipInfo();
				info.setPatient_id(cursor.getString(cursor.getColumnIndex("patient_id")));
				info.setTip_type(cursor.getString(cursor.getColumnIndex("tip_type")));
				info.setTip_value(cursor.getString(cursor.getColumnIndex("tip_value")));
				info.setTip_updated(cursor.getLong(cursor.getColumnIndex("tip_updated")));
				list.add(info);
			}
			cursor.close();
		}
		return list;
	}

	public static synchronized void delTip(String patient_id, String tip_type, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			db.delete(TableName, "patient_id = ? and tip_type = ?", new String[]{String.valueOf(patient_id), tip_type});
		}
	}
}
