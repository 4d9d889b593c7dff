/*
 * Stores body-composition weighing records in one SQLite table and maps them to and from
 * WeightInfo objects. Every read and write gets its database from DBHelperUtil.getDatabase, while
 * create and upgrade receive the handle directly for table setup. Writes go through save, add,
 * update and the three delete overloads, which are synchronized on the class so they cannot
 * interleave with each other; exist and the query methods are not synchronized. Reads filter by a
 * patient id passed as a string and order rows by time_stamp. The two ascending list queries then
 * cut the result down to one record per calendar day.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.WeightInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeightInfoDB {
	/**
	 * Every statement in this class is built by concatenating this name, including the DDL in
	 * create and upgrade.
	 */
	private static String TableName = "weight_info";

	/**
	 * Builds the table's 18 columns. IF NOT EXISTS makes a repeated call do nothing, and a null
	 * handle is ignored. The column order written here is the positional order that add depends
	 * on.
	 */
	public static void create(SQLiteDatabase db) {
		if (null != db) {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE IF NOT EXISTS ");
			sql.append(TableName);
			sql.append("(");
			// AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so an id seen
			// earlier never names a different record later.
			sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sql.append("type_dev INTEGER,  ");
			sql.append("level_athlete INTEGER, ");
			sql.append("user_group INTEGER, ");
			sql.append("sex INTEGER, ");
			sql.append("age INTEGER, ");
			sql.append("height INTEGER,  ");
			sql.append("weight REAL, ");
			sql.append("rate_fat REAL, ");
			sql.append("bone REAL, ");
			sql.append("rate_bone REAL, ");
			sql.append("rate_muscle REAL,  ");
			sql.append("rate_water REAL, ");
			sql.append("level_visceral_fat INTEGER, ");
			sql.append("bmr INTEGER, ");
			sql.append("source INTEGER, ");
			// LONG is not a SQLite type keyword, so this column gets NUMERIC affinity. Integer
			// values are stored as integers and compare numerically, even against the text-bound
			// arguments the queries below use. The day grouping later treats them as epoch
			// milliseconds.
			sql.append("time_stamp LONG,");
			sql.append("patient_id INTEGER");
			sql.append(")");
			db.execSQL(sql.toString());
		}
	}

	/**
	 * 将称重记录保存到数据库中
	 * 
	 * @param context
	 * @return 新记录的 id，失败为 -1
	 */
	public synchronized static int save(WeightInfo weightInfo,
			Context context) {
		// If no database is available, the insert is skipped and the initial -1 is returned, which
		// callers cannot tell apart from a failed insert.
		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		int id = -1;
		if (null != database) {
			// Values are keyed by column name, so their order does not matter here, unlike in add.
			// Id is left out so SQLite assigns it.
			ContentValues cv = new ContentValues();
            cv.put("type_dev", weightInfo.getTypeDev());
            cv.put("level_athlete", weightInfo.getLevleAthlete());
            cv.put("user_group", weightInfo.getUserGroup());
            cv.put("sex", weightInfo.getSex());
            cv.put("age", weightInfo.getAge());
            cv.put("height", weightInfo.getHeight());
            cv.put("weight", weightInfo.getWeight());
            cv.put("rate_fat", weightInfo.getRateFat());
            cv.put("bone", weightInfo.getBone());
            cv.put("rate_bone", weightInfo.getRateBone());
            cv.put("rate_muscle", weightInfo.getRateMuscle());
            cv.put("rate_water", weightInfo.getRateWater());
            cv.put("level_visceral_fat", weightInfo.getVisceralFat());
            cv.put("bmr", weightInfo.getBmr());
            cv.put("source", weightInfo.getSource());
            cv.put("time_stamp", weightInfo.getTimestamp());
            cv.put("patient_id", weightInfo.getPatient_id());
			// insert returns the new rowid as a long, or -1 on failure, and the cast fits it to
			// the int signature. The "id" null-column hack only matters for an empty
			// ContentValues, which cannot occur here because all 17 fields are put.
			id = (int) database.insert(TableName, "id", cv);
		}
		return id;
	}

	/**
	 * Runs one execSQL per element and opens no transaction, so unless the caller has one open,
	 * each row is committed by its own statement. An empty list inserts nothing. The ids assigned
	 * to the rows are neither returned nor written back to the objects.
	 */
	public synchronized static void add(List<WeightInfo> list, Context context) {
		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		if (null != database) {
			for (int i = 0; i < list.size(); i++) {
				WeightInfo weightInfo = list.get(i);
				// The VALUES form is positional. The leading null lets id be assigned
				// automatically, and the 17 placeholders must follow the column order in create
				// exactly, or values land in the wrong columns.
				database.execSQL(
								"INSERT INTO "+TableName +" VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { 
                                        weightInfo.getTypeDev(),
                                        weightInfo.getLevleAthlete(),
                                        weightInfo.getUserGroup(),
                                        weightInfo.getSex(),
                                        weightInfo.getAge(),
                                        weightInfo.getHeight(),
                                        weightInfo.getWeight(),
                                        weightInfo.getRateFat(),
                                        weightInfo.getBone(),
                                        weightInfo.getRateBone(),
                                        weightInfo.getRateMuscle(),
                                        weightInfo.getRateWater(),
                                        weightInfo.getVisceralFat(),
                                        weightInfo.getBmr(),
                                        weightInfo.getSource(),
                                        weightInfo.getTimestamp(),
                                        weightInfo.getPatient_id() 
								});
			}

		}
	}

	/**
	 * 删除本条数据本地数据
	 * 
	 * @param context
	 */
	public synchronized static void delete(Context context,
			WeightInfo weightInfo) {
		// Matches on the object's id alone and ignores its other fields. An id with no matching
		// row deletes nothing and raises no error.
		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		if (null != database) {
			database.delete(TableName, "id = ?",
					new String[] { String.valueOf(weightInfo.getId()) });
		}
	}

	/**
	 * 删除本条数据本地数据
	 * 
	 * @param context
	 */
	public synchronized static void delete(
			List<WeightInfo> list, Context context) {
		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		if (null != database) {
			// Issues one DELETE per element, so the statement count equals the list length. A
			// duplicate element simply matches nothing the second time.
			for (WeightInfo weightInfo : list) {
				database.delete(TableName, "id = ?",
						new String[] { String.valueOf(weightInfo.getId()) });
			}
		}
	}

	/**
	 * 删除本条数据本地数据
	 * 
	 * @param context
	 */
	public synchronized static void delete(Context context, int id) {
		// Same effect as the object overload, but takes the id directly, for example the value
		// returned by save.
		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		if (null != database) {
			database.delete(TableName, "id = ?",
					new String[] { String.valueOf(id) });
		}
	}

	/**
	 * 查询是否存在本条记录
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static boolean exist(Context context, int id) {
		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		if (null != database) {
			Cursor c = database.rawQuery(
					"SELECT * FROM " + TableName
							+ " where id=? order by time_stamp desc limit 1 offset 0 ",
					new String[] { id + "" });
			// moveToNext on a fresh cursor returns false when nothing matched, so found is true
			// only for an existing id. Because id is the primary key, the ordering and limit
			// clauses never change the outcome.
			boolean found = c.moveToNext();
			c.close();
			if (found)
				return true;
		}
		// A missing database also yields false, the same answer as an absent row.
		return false;
	}

	/**
	 * 更新本条数据本地数据
	 * 
	 * @param context
	 */
	public synchronized static void update(WeightInfo weightInfo,
			Context context) {
		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		if (null != database) {
			ContentValues cv = new ContentValues();
            cv.put("type_dev", weightInfo.getTypeDev());
            cv.put("level_athlete", weightInfo.getLevleAthlete());
            cv.put("user_group", weightInfo.getUserGroup());
            cv.put("sex", weightInfo.getSex());
            cv.put("age", weightInfo.getAge());
            cv.put("height", weightInfo.getHeight());
            cv.put("weight", weightInfo.getWeight());
            cv.put("rate_fat", weightInfo.getRateFat());
            cv.put("bone", weightInfo.getBone());
            cv.put("rate_bone", weightInfo.getRateBone());
            cv.put("rate_muscle", weightInfo.getRateMuscle());
            cv.put("rate_water", weightInfo.getRateWater());
            cv.put("level_visceral_fat", weightInfo.getVisceralFat());
            cv.put("bmr", weightInfo.getBmr());
            cv.put("source", weightInfo.getSource());
            cv.put("time_stamp", weightInfo.getTimestamp());
            cv.put("patient_id", weightInfo.getPatient_id());
			// Rewrites all 17 data columns of the row whose id equals weightInfo.getId(). If that
			// id does not exist, no row changes and nothing is inserted.
			database.update(TableName, cv, "id=?",
					new String[] { String.valueOf(weightInfo.getId()) });
		}
	}

	/**
	 * Returns the patient's newest record by time_stamp, or null when there is none. The patient
	 * id is bound as text but compared with an INTEGER column, so SQLite converts it and "7"
	 * matches patient 7. Any exception, including one from a null database handle, is printed, and
	 * the method returns whatever weightInfo holds at that point, normally null.
	 */
	public static WeightInfo queryLast(Context context,
			String patient_id) {

		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		Cursor c = null;
		WeightInfo weightInfo = null;
		try {
			c = database
			.rawQuery(
					"SELECT * FROM " + TableName
							+ " where patient_id=? order by time_stamp desc limit 1 offset 0 ",
					new String[] { patient_id });
		// limit 1 means the body runs at most once; the while form also covers the empty result.
		while (c.moveToNext()) {
			weightInfo = new WeightInfo();
            // Columns are read by name through getColumnIndex, so this mapping does not depend on
            // column order. The same block is repeated in every query below and must be kept in
            // step with create.
            weightInfo.setId(c.getInt(c.getColumnIndex("id")));
            weightInfo.setTypeDev(c.getInt(c.getColumnIndex("type_dev")));
            weightInfo.setLevleAthlete(c.getInt(c.getColumnIndex("level_athlete")));
            weightInfo.setUserGroup(c.getInt(c.getColumnIndex("user_group")));
            weightInfo.setSex(c.getInt(c.getColumnIndex("sex")));
            weightInfo.setAge(c.getInt(c.getColumnIndex("age")));
            weightInfo.setHeight(c.getInt(c.getColumnIndex("height")));
            weightInfo.setWeight(c.getFloat(c.getColumnIndex("weight")));
            weightInfo.setRateFat(c.getFloat(c.getColumnIndex("rate_fat")));
            weightInfo.setBone(c.getFloat(c.getColumnIndex("bone")));
            weightInfo.setRateBone(c.getFloat(c.getColumnIndex("rate_bone")));
            weightInfo.setRateMuscle(c.getFloat(c.getColumnIndex("rate_muscle")));
            weightInfo.setRateWater(c.getFloat(c.getColumnIndex("rate_water")));
            weightInfo.setVisceralFat(c.getInt(c.getColumnIndex("level_visceral_fat")));
            weightInfo.setBmr(c.getInt(c.getColumnIndex("bmr")));
            weightInfo.setSource(c.getInt(c.getColumnIndex("source")));
            weightInfo.setTimestamp(c.getLong(c.getColumnIndex("time_stamp")));
            weightInfo.setPatient_id(c.getInt(c.getColumnIndex("patient_id")));
		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the normal and the exception path, so the cursor is closed either way.
			if (c != null && !c.isClosed()) {
				c.close();
				c = null;
			}
		}
		return weightInfo;
	}

	/**
	 * Finds the record taken just before the given one: the greatest time_stamp strictly below
	 * weightInfo's for this patient. With records at 100, 200 and 300, passing the one at 300
	 * returns the one at 200, and passing 100 returns null. A record with an equal timestamp is
	 * never returned.
	 */
	public static WeightInfo queryPrevious(Context context,
			WeightInfo weightInfo, String patient_id) {

		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		Cursor c = database
				.rawQuery(
						"SELECT * FROM " + TableName
								+ " where patient_id=? and time_stamp < ? order by time_stamp desc limit 1 offset 0 ",
						new String[] { patient_id,
								String.valueOf(weightInfo.getTimestamp()) });
		// The parameter is reused as the result, so its timestamp had to go into the query
		// arguments before this reset. From here, null means not found unless a row is mapped.
		weightInfo = null;
		while (c.moveToNext()) {
			weightInfo = new WeightInfo();
            weightInfo.setId(c.getInt(c.getColumnIndex("id")));
            weightInfo.setTypeDev(c.getInt(c.getColumnIndex("type_dev")));
            weightInfo.setLevleAthlete(c.getInt(c.getColumnIndex("level_athlete")));
            weightInfo.setUserGroup(c.getInt(c.getColumnIndex("user_group")));
            weightInfo.setSex(c.getInt(c.getColumnIndex("sex")));
            weightInfo.setAge(c.getInt(c.getColumnIndex("age")));
            weightInfo.setHeight(c.getInt(c.getColumnIndex("height")));
            weightInfo.setWeight(c.getFloat(c.getColumnIndex("weight")));
            weightInfo.setRateFat(c.getFloat(c.getColumnIndex("rate_fat")));
            weightInfo.setBone(c.getFloat(c.getColumnIndex("bone")));
            weightInfo.setRateBone(c.getFloat(c.getColumnIndex("rate_bone")));
            weightInfo.setRateMuscle(c.getFloat(c.getColumnIndex("rate_muscle")));
            weightInfo.setRateWater(c.getFloat(c.getColumnIndex("rate_water")));
            weightInfo.setVisceralFat(c.getInt(c.getColumnIndex("level_visceral_fat")));
            weightInfo.setBmr(c.getInt(c.getColumnIndex("bmr")));
            weightInfo.setSource(c.getInt(c.getColumnIndex("source")));
            weightInfo.setTimestamp(c.getLong(c.getColumnIndex("time_stamp")));
            weightInfo.setPatient_id(c.getInt(c.getColumnIndex("patient_id")));
		}
		c.close();
		return weightInfo;
	}

	/**
	 * Returns every record for the patient, newest first, with no day grouping. An unknown patient
	 * gives an empty list, not null.
	 */
	public static List<WeightInfo> queryAll(Context context,
			 String patient_id) {

		SQLiteDatabase database = DBHelperUtil.getDatabase(context);
		Cursor c = database
				.rawQuery(
						"SELECT * FROM " + TableName
								+ " where patient_id=? order by time_stamp desc ",
						new String[] { patient_id });
		List<WeightInfo> list = new ArrayList<WeightInfo>();
		while (c.moveToNext()) {
			WeightInfo weightInfo = new WeightInfo();
            weightInfo.setId(c.getInt(c.getColumnIndex("id")));
            weightInfo.setTypeDev(c.getInt(c.getColumnIndex("type_dev")));
            weightInfo.setLevleAthlete(c.getInt(c.getColumnIndex("level_athlete")));
            weightInfo.setUserGroup(c.getInt(c.getColumnIndex("user_group")));
            weightInfo.setSex(c.getInt(c.getColumnIndex("sex")));
            weightInfo.setAge(c.getInt(c.getColumnIndex("age")));
            weightInfo.setHeight(c.getInt(c.getColumnIndex("height")));
            weightInfo.setWeight(c.getFloat(c.getColumnIndex("weight")));
            weightInfo.setRateFat(c.getFloat(c.getColumnIndex("rate_fat")));
            weightInfo.setBone(c.getFloat(c.getColumnIndex("bone")));
            weightInfo.setRateBone(c.getFloat(c.getColumnIndex("rate_bone")));
            weightInfo.setRateMuscle(c.getFloat(c.getColumnIndex("rate_muscle")));
            weightInfo.setRateWater(c.getFloat(c.getColumnIndex("rate_water")));
            weightInfo.setVisceralFat(c.getInt(c.getColumnIndex("level_visceral_fat")));
            weightInfo.setBmr(c.getInt(c.getColumnIndex("bmr")));
            weightInfo.setSource(c.getInt(c.getColumnIndex("source")));
            weightInfo.setTimestamp(c.getLong(c.getColumnIndex("time_stamp")));
            weightInfo.setPatient_id(c.getInt(c.getColumnIndex("patient_id")));
			list.add(weightInfo);
		}
		c.close();
		return list;
	}

    /**
     * Reads all of the patient's records oldest first, then keeps one per calendar day and sorts
     * the survivors.
     */
    public static List<WeightInfo> queryAllAsc(Context context,
                                            String patient_id) {

        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        Cursor c = database
                .rawQuery(
                        "SELECT * FROM " + TableName
                                + " where patient_id=? order by time_stamp asc ",
                        new String[] { patient_id });
        List<WeightInfo> list = new ArrayList<WeightInfo>();
        while (c.moveToNext()) {
            WeightInfo weightInfo = new WeightInfo();
            weightInfo.setId(c.getInt(c.getColumnIndex("id")));
            weightInfo.setTypeDev(c.getInt(c.getColumnIndex("type_dev")));
            weightInfo.setLevleAthlete(c.getInt(c.getColumnIndex("level_athlete")));
            weightInfo.setUserGroup(c.getInt(c.getColumnIndex("user_group")));
            weightInfo.setSex(c.getInt(c.getColumnIndex("sex")));
            weightInfo.setAge(c.getInt(c.getColumnIndex("age")));
            weightInfo.setHeight(c.getInt(c.getColumnIndex("height")));
            weightInfo.setWeight(c.getFloat(c.getColumnIndex("weight")));
            weightInfo.setRateFat(c.getFloat(c.getColumnIndex("rate_fat")));
            weightInfo.setBone(c.getFloat(c.getColumnIndex("bone")));
            weightInfo.setRateBone(c.getFloat(c.getColumnIndex("rate_bone")));
            weightInfo.setRateMuscle(c.getFloat(c.getColumnIndex("rate_muscle")));
            weightInfo.setRateWater(c.getFloat(c.getColumnIndex("rate_water")));
            weightInfo.setVisceralFat(c.getInt(c.getColumnIndex("level_visceral_fat")));
            weightInfo.setBmr(c.getInt(c.getColumnIndex("bmr")));
            weightInfo.setSource(c.getInt(c.getColumnIndex("source")));
            weightInfo.setTimestamp(c.getLong(c.getColumnIndex("time_stamp")));
            weightInfo.setPatient_id(c.getInt(c.getColumnIndex("patient_id")));
            list.add(weightInfo);
        }
        c.close();
        /* 按天分组 去除同一天的称重记录*/
        Map<String, WeightInfo> mapWeightInfoDayGroup = new HashMap<>();
        // The pattern turns each timestamp into a day key in the device's default time zone, so
        // days split at local midnight. A record at 23:30 and one at 00:30 the next morning get
        // different keys.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        if (list != null && list.size() > 0) {
            for (WeightInfo weight : list) {
                String key = formatter.format(new Date(weight.getTimestamp()));//key表示日期，如20150116
                // Rows arrive in ascending time_stamp order and put replaces any earlier value for
                // the same key, so the latest record of each day is kept. Of records at 08:00 and
                // 20:00 on one day, the 20:00 one survives.
                mapWeightInfoDayGroup.put(key, weight);

            }

        }
        // HashMap values come back in no defined order, so the list is refilled from them and
        // sorted afterwards. That ordering comes from WeightInfo's own compareTo.
        list.clear();
        list.addAll(mapWeightInfoDayGroup.values());
        /* 列表按天升序排序 */
        Collections.sort(list);
        return list;
    }

    /**
     * Uses the same day grouping as queryAllAsc, limited to timestamps strictly between start and
     * end. Both bounds are exclusive: with start 1000 and end 2000, only records at 1001 through
     * 1999 are read.
     */
    public static List<WeightInfo> queryRangeAsc(Context context,String patient_id,long start,long end) {

        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        Cursor c = database
                .rawQuery(
                        "SELECT * FROM " + TableName
                                + " where patient_id=? and time_stamp>? and time_stamp<? order by time_stamp asc ",
                        new String[] { patient_id,start+"",end+"" });
        List<WeightInfo> list = new ArrayList<WeightInfo>();
        while (c.moveToNext()) {
            WeightInfo weightInfo = new WeightInfo();
            weightInfo.setId(c.getInt(c.getColumnIndex("id")));
            weightInfo.setTypeDev(c.getInt(c.getColumnIndex("type_dev")));
            weightInfo.setLevleAthlete(c.getInt(c.getColumnIndex("level_athlete")));
            weightInfo.setUserGroup(c.getInt(c.getColumnIndex("user_group")));
            weightInfo.setSex(c.getInt(c.getColumnIndex("sex")));
            weightInfo.setAge(c.getInt(c.getColumnIndex("age")));
            weightInfo.setHeight(c.getInt(c.getColumnIndex("height")));
            weightInfo.setWeight(c.getFloat(c.getColumnIndex("weight")));
            weightInfo.setRateFat(c.getFloat(c.getColumnIndex("rate_fat")));
            weightInfo.setBone(c.getFloat(c.getColumnIndex("bone")));
            weightInfo.setRateBone(c.getFloat(c.getColumnIndex("rate_bone")));
            weightInfo.setRateMuscle(c.getFloat(c.getColumnIndex("rate_muscle")));
            weightInfo.setRateWater(c.getFloat(c.getColumnIndex("rate_water")));
            weightInfo.setVisceralFat(c.getInt(c.getColumnIndex("level_visceral_fat")));
            weightInfo.setBmr(c.getInt(c.getColumnIndex("bmr")));
            weightInfo.setSource(c.getInt(c.getColumnIndex("source")));
            weightInfo.setTimestamp(c.getLong(c.getColumnIndex("time_stamp")));
            weightInfo.setPatient_id(c.getInt(c.getColumnIndex("patient_id")));
            list.add(weightInfo);
        }
        c.close();
        /* 按天分组 去除同一天的称重记录*/
        Map<String, WeightInfo> mapWeightInfoDayGroup = new HashMap<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        if (list != null && list.size() > 0) {
            for (WeightInfo weight : list) {
                String key = formatter.format(new Date(weight.getTimestamp()));//key表示日期，如20150116
                // As in queryAllAsc, the ascending read order means the latest record of each
                // local day within the range wins.
                mapWeightInfoDayGroup.put(key, weight);

            }

        }
        list.clear();
        list.addAll(mapWeightInfoDayGroup.values());
        /* 列表按天升序排序 */
        Collections.sort(list);
        return list;
    }

	/**
	 * 升级
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 29 on, the existing table and its rows are kept. newVersion plays no part
		// in the decision.
		if (oldVersion < 29) {
			// 旧版本的表直接删除重建
			db.execSQL("drop table if exists " + TableName);
			// create runs right after the drop, so the table exists again with the current columns
			// when the upgrade returns.
			create(db);
		}
	}

}
