/*
 * Keeps a local SQLite table of expert profiles for each patient, reached through
 * DBHelperUtil.getDatabase, together with each expert's latest chat state. create and upgrade
 * build the schema. insertExpert replaces all of a patient's rows, insertOrUpdateExpert merges a
 * list row by row, and the update and clearUnread methods patch like or chat fields in place. The
 * readers turn each row back into an ExpertInfo, with the services_status list stored as Gson JSON
 * text and has_liked stored as 1 or 0. delAllExpert, the insert and update methods and clearUnread
 * are static synchronized, so they run one at a time on the class lock, while the read methods
 * take no lock.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.ServiceInfo;
import com.garlalin.bean.UserProfileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class holds no state beyond the table name; each call fetches the
 * database handle from DBHelperUtil itself.
 */
public class ExpertDBHelper {
	/**
	 * Every query uses this name, so changing it also changes the table that upgrade drops and
	 * create rebuilds.
	 */
	private static String TableName = "ExpertTable";

	/**
	 * Builds the table on the given handle, and a null handle makes this a no-op. Because of IF
	 * NOT EXISTS, calling it on an existing table changes nothing, so new columns only appear when
	 * upgrade drops the table and calls this again.
	 */
	public static void create(SQLiteDatabase database) {
		if (database != null) {
			// 数据库存储字段说明
			// db_id:本地数据库默认一个id
			// id:医生的id

			String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "(" + "db_id INTEGER PRIMARY KEY AUTOINCREMENT,  " + "id INTEGER,  " + "patient_id VARCHAR ,  " + "easemob_account VARCHAR ,  " + "name VARCHAR ,  " + "role VARCHAR,  " + "title VARCHAR,  " + "hospital VARCHAR,  " + "department VARCHAR,  " + "speciality VARCHAR,  " + "signature VARCHAR,  " + "avatar_url VARCHAR,  " + "im_count INTEGER,  " + "phone_count INTEGER,  " + "im_price decimal(10,2),  " + "phone_price decimal(10,2),  " + "may_bind INTEGER,  " + "description VARCHAR,  " + "likes_count INTEGER,  " + "has_liked INTEGER,  " + "unread INTEGER,  " + "fail INTEGER,  " + "lastmessage VARCHAR,  "
					+ "service_level VARCHAR,  " + "level_enum VARCHAR,  " + "service_level_enum VARCHAR,  " + "level VARCHAR,  " + "last_time long, " + "service_type VARCHAR, " + "services_status VARCHAR ) ";

			database.execSQL(sql);
		}
	}

	/**
	 * Works on the rows of every patient at once. It first deletes rows that have no last message,
	 * so only experts with a recorded chat survive, and then blanks the five service columns on
	 * the rows that remain. Any exception is swallowed, so if the first statement fails the second
	 * is skipped silently.
	 */
	public static synchronized void delAllExpert(Context context) {
		try {

			DBHelperUtil.getDatabase(context).delete(TableName, "1=1 and (lastmessage is null or lastmessage='') ", null);

			// After this, service_level_enum is '' rather than NULL on every kept row. That is the
			// value the dietitian and medical-consultant queries in getHomeExpertList match on,
			// while the private and big doctor query no longer matches these rows.
			DBHelperUtil.getDatabase(context).execSQL("update " + TableName + " set service_level='',level_enum='',service_level_enum='',service_type='',services_status='' ");
		} catch (Exception e) {
		}
	}

	/**
	 * 获取客服服务
	 * 
	 * @param context
	 * @return
	 */
	public static ExpertInfo getCustomerService(Context context) {
		// Returns the first row whose level_enum is customer_service, or null when there is no
		// such row or no database. The query does not filter on patient_id, so the row may belong
		// to any patient.
		ExpertInfo info = null;
		Cursor c = null;

		SQLiteDatabase sqLiteDatabase = DBHelperUtil.getDatabase(context);

		if (sqLiteDatabase != null) {
			// LIMIT 1 and the single moveToNext below mean only one row is ever mapped, even if
			// several patients have a customer service row.
			c = sqLiteDatabase.rawQuery("SELECT * FROM " + TableName + " WHERE level_enum ='customer_service'  LIMIT 1 ", null);
			if (c != null && c.moveToNext()) {
				info = new ExpertInfo();

				info.setDb_id(c.getInt(c.getColumnIndex("db_id")));
				info.setId(c.getInt(c.getColumnIndex("id")));
				info.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
				info.setName(c.getString(c.getColumnIndex("name")));
				info.setRole(c.getString(c.getColumnIndex("role")));
				info.setTitle(c.getString(c.getColumnIndex("title")));
				info.setHospital(c.getString(c.getColumnIndex("hospital")));
				info.setDepartment(c.getString(c.getColumnIndex("department")));
				info.setSpeciality(c.getString(c.getColumnIndex("speciality")));
				info.setSignature(c.getString(c.getColumnIndex("signature")));
				info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
				info.setIm_count(c.getInt(c.getColumnIndex("im_count")));
				info.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
				info.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
				info.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
				info.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
				info.setDescription(c.getString(c.getColumnIndex("description")));
				info.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
				// The writers store has_liked as 1 or 0; any nonzero value reads back as true.
				info.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
				info.setUnread(c.getInt(c.getColumnIndex("unread")));
				info.setFail(c.getInt(c.getColumnIndex("fail")));
				info.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
				info.setService_level(c.getString(c.getColumnIndex("service_level")));
				// last_time is the value getExpertList and the common part of the home list sort
				// on.
				info.setLast_time(c.getLong(c.getColumnIndex("last_time")));
				info.setLevel(c.getString(c.getColumnIndex("level")));
				info.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));

				info.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
				info.setService_type(c.getString(c.getColumnIndex("service_type")));
				// services_status is the JSON text written by convertList2Json. A NULL column
				// gives a null list, and malformed text makes Gson throw out of this method.
				info.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

			}
			if (c != null)
				c.close();
		}

		return info;
	}

	/**
	 * Returns all of a patient's experts with the newest last_time first. The result is null only
	 * when no database handle is available; with a handle but no matching rows it is an empty
	 * list.
	 */
	public static List<ExpertInfo> getExpertList(String patient_id, Context context) {
		List<ExpertInfo> infos = null;

		SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
		Cursor c = null;
		if (sqlitedatabase != null) {

			// SQLite treats NULL as the smallest value, so under DESC any row with a NULL
			// last_time comes after all dated rows.
			c = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? " + "order by last_time desc ", new String[] { patient_id });
			infos = new ArrayList<ExpertInfo>();
			while (c.moveToNext()) {
				ExpertInfo info = new ExpertInfo();
				info.setDb_id(c.getInt(c.getColumnIndex("db_id")));
				info.setId(c.getInt(c.getColumnIndex("id")));
				info.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
				info.setName(c.getString(c.getColumnIndex("name")));
				info.setRole(c.getString(c.getColumnIndex("role")));
				info.setTitle(c.getString(c.getColumnIndex("title")));
				info.setHospital(c.getString(c.getColumnIndex("hospital")));
				info.setDepartment(c.getString(c.getColumnIndex("department")));
				info.setSpeciality(c.getString(c.getColumnIndex("speciality")));
				info.setSignature(c.getString(c.getColumnIndex("signature")));
				info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
				info.setIm_count(c.getInt(c.getColumnIndex("im_count")));
				info.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
				info.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
				info.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
				info.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
				info.setDescription(c.getString(c.getColumnIndex("description")));
				info.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
				info.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
				info.setUnread(c.getInt(c.getColumnIndex("unread")));
				info.setFail(c.getInt(c.getColumnIndex("fail")));
				info.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
				info.setService_level(c.getString(c.getColumnIndex("service_level")));
				info.setLast_time(c.getLong(c.getColumnIndex("last_time")));
				info.setLevel(c.getString(c.getColumnIndex("level")));
				info.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));

				info.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
				info.setService_type(c.getString(c.getColumnIndex("service_type")));
				info.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

				infos.add(info);
			}
			c.close();

		}

		return infos;
	}

	/**
	 * 获得主页面展示的医生列表：已绑定用户展示全部私人医生/大牛医生，其他用户展示最近的2位普通医生，之后追加营养师和医学顾问
	 * 
	 * @param patient_id
	 * @param context
	 * @param myInfo
	 */
	public static List<ExpertInfo> getHomeExpertList(String patient_id, Context context, UserProfileInfo myInfo) {
		// Builds the home list from up to three pieces, each from its own query: a head list
		// chosen by the user's binding status, then the dietitian, then the medical consultant.
		// The result is null when all three pieces are empty. On an exception the trace is printed
		// and the method returns whatever infos held at that point.
		List<ExpertInfo> infos = null;
		SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
		Cursor c = null;
		if (sqlitedatabase != null) {
			try {
				// Sorted alphabetically, 'big_doctor' comes before 'private_doctor', so ascending
				// order puts big doctors first in the bound user's list.
				c = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? " + "and (service_level_enum = 'private_doctor' or service_level_enum = 'big_doctor') "
						+ "order by service_level_enum asc ", new String[] { patient_id });
				// This list is filled for every caller, but it is only used when myInfo reports
				// the real_binded status.
				List<ExpertInfo> private_experts = new ArrayList<ExpertInfo>();
				while (c.moveToNext()) {
					ExpertInfo info = new ExpertInfo();
					info.setDb_id(c.getInt(c.getColumnIndex("db_id")));
					info.setId(c.getInt(c.getColumnIndex("id")));
					info.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
					info.setName(c.getString(c.getColumnIndex("name")));
					info.setRole(c.getString(c.getColumnIndex("role")));
					info.setTitle(c.getString(c.getColumnIndex("title")));
					info.setHospital(c.getString(c.getColumnIndex("hospital")));
					info.setDepartment(c.getString(c.getColumnIndex("department")));
					info.setSpeciality(c.getString(c.getColumnIndex("speciality")));
					info.setSignature(c.getString(c.getColumnIndex("signature")));
					info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
					info.setIm_count(c.getInt(c.getColumnIndex("im_count")));
					info.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
					info.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
					info.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
					info.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
					info.setDescription(c.getString(c.getColumnIndex("description")));
					info.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
					info.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
					info.setUnread(c.getInt(c.getColumnIndex("unread")));
					info.setFail(c.getInt(c.getColumnIndex("fail")));
					info.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
					info.setService_level(c.getString(c.getColumnIndex("service_level")));
					info.setLast_time(c.getLong(c.getColumnIndex("last_time")));
					info.setLevel(c.getString(c.getColumnIndex("level")));
					info.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));

					info.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
					info.setService_type(c.getString(c.getColumnIndex("service_type")));
					info.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

					private_experts.add(info);
				}

				c.close();
				List<ExpertInfo> common_experts = new ArrayList<ExpertInfo>();
				// Picks the two most recent chats, leaving out customer service, dietitians and
				// health_admin rows named 医学顾问; other health_admin rows still qualify. In SQL, <>
				// against NULL is not true, so a row whose level_enum is NULL fails the filter and
				// is left out. Leaving out the dietitian and that consultant keeps them from
				// appearing twice when they are appended below. Example: qualifying rows with
				// last_time 300, 200 and 100 give the 300 and 200 rows, in that order.
				c = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? " + "and level_enum <> 'customer_service' and (level_enum <> 'health_admin' or name <> '医学顾问') "
						+ "and level_enum <> 'dietitian' " + " order by last_time desc limit 2", new String[] { patient_id });

				while (c.moveToNext()) {
					ExpertInfo info = new ExpertInfo();
					info.setDb_id(c.getInt(c.getColumnIndex("db_id")));
					info.setId(c.getInt(c.getColumnIndex("id")));
					info.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
					info.setName(c.getString(c.getColumnIndex("name")));
					info.setRole(c.getString(c.getColumnIndex("role")));
					info.setTitle(c.getString(c.getColumnIndex("title")));
					info.setHospital(c.getString(c.getColumnIndex("hospital")));
					info.setDepartment(c.getString(c.getColumnIndex("department")));
					info.setSpeciality(c.getString(c.getColumnIndex("speciality")));
					info.setSignature(c.getString(c.getColumnIndex("signature")));
					info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
					info.setIm_count(c.getInt(c.getColumnIndex("im_count")));
					info.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
					info.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
					info.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
					info.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
					info.setDescription(c.getString(c.getColumnIndex("description")));
					info.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
					info.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
					info.setUnread(c.getInt(c.getColumnIndex("unread")));
					info.setFail(c.getInt(c.getColumnIndex("fail")));
					info.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
					info.setService_level(c.getString(c.getColumnIndex("service_level")));
					info.setLast_time(c.getLong(c.getColumnIndex("last_time")));
					info.setLevel(c.getString(c.getColumnIndex("level")));
					info.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));

					info.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
					info.setService_type(c.getString(c.getColumnIndex("service_type")));
					info.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

					common_experts.add(info);
				}

				c.close();
				ExpertInfo medical_consultant = null;
				// Only a consultant row whose service_level_enum is exactly '' qualifies, which is
				// the value delAllExpert writes; NULL does not equal ''. The service_type test
				// drops rows marked 'service' and also rows where service_type is NULL.
				// updateExpertLastMessage stores 'consult' for other chats, which passes this
				// test.
				c = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? " + "and name='医学顾问' and level_enum = 'health_admin' and service_level_enum = '' and service_type <> 'service' ",
						new String[] { patient_id });
				// Only the first matching row is used, even if several match.
				if (c.moveToNext()) {
					medical_consultant = new ExpertInfo();
					medical_consultant.setDb_id(c.getInt(c.getColumnIndex("db_id")));
					medical_consultant.setId(c.getInt(c.getColumnIndex("id")));
					medical_consultant.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
					medical_consultant.setName(c.getString(c.getColumnIndex("name")));
					medical_consultant.setRole(c.getString(c.getColumnIndex("role")));
					medical_consultant.setTitle(c.getString(c.getColumnIndex("title")));
					medical_consultant.setHospital(c.getString(c.getColumnIndex("hospital")));
					medical_consultant.setDepartment(c.getString(c.getColumnIndex("department")));
					medical_consultant.setSpeciality(c.getString(c.getColumnIndex("speciality")));
					medical_consultant.setSignature(c.getString(c.getColumnIndex("signature")));
					medical_consultant.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
					medical_consultant.setIm_count(c.getInt(c.getColumnIndex("im_count")));
					medical_consultant.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
					medical_consultant.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
					medical_consultant.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
					medical_consultant.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
					medical_consultant.setDescription(c.getString(c.getColumnIndex("description")));
					medical_consultant.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
					medical_consultant.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
					medical_consultant.setUnread(c.getInt(c.getColumnIndex("unread")));
					medical_consultant.setFail(c.getInt(c.getColumnIndex("fail")));
					medical_consultant.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
					medical_consultant.setService_level(c.getString(c.getColumnIndex("service_level")));
					medical_consultant.setLast_time(c.getLong(c.getColumnIndex("last_time")));
					medical_consultant.setLevel(c.getString(c.getColumnIndex("level")));
					medical_consultant.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));

					medical_consultant.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
					medical_consultant.setService_type(c.getString(c.getColumnIndex("service_type")));
					medical_consultant.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

				}

				// Closes the consultant cursor before c is reused for the dietitian query; that
				// last cursor is closed by the finally block.
				c.close();
				ExpertInfo dietitian = null;
				// Uses the same service filters as the consultant query but matches on level_enum
				// alone, whatever the name.
				c = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where patient_id = ? " + " and level_enum = 'dietitian' " + "and service_level_enum = '' and service_type <> 'service' ",
						new String[] { patient_id });
				if (c.moveToNext()) {
					dietitian = new ExpertInfo();
					dietitian.setDb_id(c.getInt(c.getColumnIndex("db_id")));
					dietitian.setId(c.getInt(c.getColumnIndex("id")));
					dietitian.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
					dietitian.setName(c.getString(c.getColumnIndex("name")));
					dietitian.setRole(c.getString(c.getColumnIndex("role")));
					dietitian.setTitle(c.getString(c.getColumnIndex("title")));
					dietitian.setHospital(c.getString(c.getColumnIndex("hospital")));
					dietitian.setDepartment(c.getString(c.getColumnIndex("department")));
					dietitian.setSpeciality(c.getString(c.getColumnIndex("speciality")));
					dietitian.setSignature(c.getString(c.getColumnIndex("signature")));
					dietitian.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
					dietitian.setIm_count(c.getInt(c.getColumnIndex("im_count")));
					dietitian.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
					dietitian.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
					dietitian.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
					dietitian.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
					dietitian.setDescription(c.getString(c.getColumnIndex("description")));
					dietitian.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
					dietitian.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
					dietitian.setUnread(c.getInt(c.getColumnIndex("unread")));
					dietitian.setFail(c.getInt(c.getColumnIndex("fail")));
					dietitian.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
					dietitian.setService_level(c.getString(c.getColumnIndex("service_level")));
					dietitian.setLast_time(c.getLong(c.getColumnIndex("last_time")));
					dietitian.setLevel(c.getString(c.getColumnIndex("level")));
					dietitian.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));

					dietitian.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
					dietitian.setService_type(c.getString(c.getColumnIndex("service_type")));
					dietitian.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

				}

				// 已绑定用户 展示全部私人医生
				if (myInfo != null && "real_binded".equals(myInfo.getStatus())) {
					// A bound user with no private or big doctor rows gets no head list at all;
					// the common list is not used as a fallback for them.
					if (private_experts != null && private_experts.size() > 0) {
						infos = new ArrayList<ExpertInfo>();
						infos.addAll(private_experts);
					}
				} else if (common_experts != null && common_experts.size() > 0) {
					infos = new ArrayList<ExpertInfo>();
					infos.addAll(common_experts);
				}

				// The order of this block and the next fixes the tail: dietitian first, then
				// consultant. Example: an unbound user with two recent chats and both roles
				// present gets four entries: the two chats, the dietitian, then the consultant.
				if (dietitian != null) {
					if (infos == null)
						infos = new ArrayList<ExpertInfo>();
					infos.add(dietitian);
				}
				if (medical_consultant != null) {
					if (infos == null)
						infos = new ArrayList<ExpertInfo>();
					infos.add(medical_consultant);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes whichever cursor c last held. On the normal path that is the dietitian
				// cursor; after an exception it can be any of the four.
				if (c != null && !c.isClosed())
					c.close();
			}

		}

		return infos;
	}

	/**
	 * Finds one expert by its server id within a patient. It returns null when there is no match,
	 * no database, or an exception, which is printed. If several rows share the id, the first row
	 * SQLite returns is used.
	 */
	public static ExpertInfo getExpert(String patient_id, int id, Context context) {
		ExpertInfo info = null;
		SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
		Cursor c = null;
		if (sqlitedatabase != null) {
			try {
				// The int id is bound as text. Because the id column has INTEGER affinity, SQLite
				// compares the two numerically, so "5" matches 5.
				c = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where id = ? and patient_id = ?", new String[] { String.valueOf(id), patient_id });
				if (c.moveToNext()) {
					info = new ExpertInfo();
					info.setDb_id(c.getInt(c.getColumnIndex("db_id")));
					info.setId(c.getInt(c.getColumnIndex("id")));
					info.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
					info.setName(c.getString(c.getColumnIndex("name")));
					info.setRole(c.getString(c.getColumnIndex("role")));
					info.setTitle(c.getString(c.getColumnIndex("title")));
					info.setHospital(c.getString(c.getColumnIndex("hospital")));
					info.setDepartment(c.getString(c.getColumnIndex("department")));
					info.setSpeciality(c.getString(c.getColumnIndex("speciality")));
					info.setSignature(c.getString(c.getColumnIndex("signature")));
					info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
					info.setIm_count(c.getInt(c.getColumnIndex("im_count")));
					info.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
					info.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
					info.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
					info.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
					info.setDescription(c.getString(c.getColumnIndex("description")));
					info.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
					info.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
					info.setUnread(c.getInt(c.getColumnIndex("unread")));
					info.setFail(c.getInt(c.getColumnIndex("fail")));
					info.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
					info.setService_level(c.getString(c.getColumnIndex("service_level")));
					info.setLevel(c.getString(c.getColumnIndex("level")));
					info.setLast_time(c.getLong(c.getColumnIndex("last_time")));
					info.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));
					info.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
					info.setService_type(c.getString(c.getColumnIndex("service_type")));
					info.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}

		}

		return info;
	}

	/**
	 * Works like the id lookup but is keyed on easemob_account, the same column clearUnread
	 * filters on. It returns null in the same cases.
	 */
	public static ExpertInfo getExpert(String patient_id, String easemob_account, Context context) {
		ExpertInfo info = null;
		SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
		Cursor c = null;
		if (sqlitedatabase != null) {
			try {
				c = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where easemob_account = ? and patient_id = ?", new String[] { easemob_account, patient_id });
				if (c.moveToNext()) {
					info = new ExpertInfo();
					info.setDb_id(c.getInt(c.getColumnIndex("db_id")));
					info.setId(c.getInt(c.getColumnIndex("id")));
					info.setEasemob_account(c.getString(c.getColumnIndex("easemob_account")));
					info.setName(c.getString(c.getColumnIndex("name")));
					info.setRole(c.getString(c.getColumnIndex("role")));
					info.setTitle(c.getString(c.getColumnIndex("title")));
					info.setHospital(c.getString(c.getColumnIndex("hospital")));
					info.setDepartment(c.getString(c.getColumnIndex("department")));
					info.setSpeciality(c.getString(c.getColumnIndex("speciality")));
					info.setSignature(c.getString(c.getColumnIndex("signature")));
					info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
					info.setIm_count(c.getInt(c.getColumnIndex("im_count")));
					info.setPhone_count(c.getInt(c.getColumnIndex("phone_count")));
					info.setIm_price(c.getDouble(c.getColumnIndex("im_price")));
					info.setPhone_price(c.getDouble(c.getColumnIndex("phone_price")));
					info.setMay_bind(c.getInt(c.getColumnIndex("may_bind")));
					info.setDescription(c.getString(c.getColumnIndex("description")));
					info.setLikes_count((c.getInt(c.getColumnIndex("likes_count"))));
					info.setHas_liked(c.getInt(c.getColumnIndex("has_liked")) == 0 ? false : true);
					info.setUnread(c.getInt(c.getColumnIndex("unread")));
					info.setFail(c.getInt(c.getColumnIndex("fail")));
					info.setLastmessage(c.getString(c.getColumnIndex("lastmessage")));
					info.setService_level(c.getString(c.getColumnIndex("service_level")));
					info.setLevel(c.getString(c.getColumnIndex("level")));
					info.setLast_time(c.getLong(c.getColumnIndex("last_time")));
					info.setLevel_enum(c.getString(c.getColumnIndex("level_enum")));
					info.setService_level_enum(c.getString(c.getColumnIndex("service_level_enum")));
					info.setService_type(c.getString(c.getColumnIndex("service_type")));
					info.setServices_status(convertJson2List(c.getString(c.getColumnIndex("services_status"))));

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}

		}

		return info;
	}

	/**
	 * Replaces a patient's stored experts with the given list: it deletes every row for
	 * patient_id, then inserts one row per entry in list order. Unlike insertOrUpdateExpert, this
	 * also overwrites unread, fail, lastmessage and last_time with the values carried in each
	 * ExpertInfo. An empty list simply clears the patient's rows.
	 */
	public static synchronized void insertExpert(List<ExpertInfo> infos, String patient_id, Context context) {
		SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
		// 删除本地数据库的记录后重新插入
		if (sqlitedatabase != null) {
			// The delete has to come first. Deleting after the inserts would remove the new rows
			// as well, and skipping it would leave rows from earlier syncs next to the new ones.
			sqlitedatabase.delete(TableName, "patient_id = ?", new String[] { patient_id });
			ExpertInfo info = null;
			for (int i = 0; i < infos.size(); i++) {
				info = infos.get(i);
				// The null fills db_id so that AUTOINCREMENT assigns it. The other values are
				// positional and must follow the column order in create exactly, including
				// level_enum before service_level_enum and level. has_liked is written as 1 or 0,
				// and services_status as JSON text or NULL.
				sqlitedatabase.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { info.getId(), patient_id, info.getEasemob_account(), info.getName(), info.getRole(), info.getTitle(), info.getHospital(), info.getDepartment(), info.getSpeciality(),
								info.getSignature(), info.getAvatar_url(), info.getIm_count(), info.getPhone_count(), info.getIm_price(), info.getPhone_price(), info.getMay_bind(),
								info.getDescription(), info.getLikes_count(), info.isHas_liked() ? 1 : 0, info.getUnread(), info.getFail(), info.getLastmessage(), info.getService_level(),
								info.getLevel_enum(), info.getService_level_enum(), info.getLevel(), info.getLast_time(), info.getService_type(),
								convertList2Json(info.getServices_status()) });

			}

		}

	}

	/**
	 * Merges a list into a patient's rows without deleting anything. Each entry is matched on id,
	 * easemob_account and patient_id together, then updated in place if a match exists and
	 * inserted otherwise. Entries with a null easemob_account are skipped, and a null patient_id
	 * skips every entry.
	 */
	public static synchronized void insertOrUpdateExpert(List<ExpertInfo> infos, String patient_id, Context context) {
		SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
		Cursor cursor = null;
		if (sqlitedatabase != null) {
			ExpertInfo info = null;
			for (int i = 0; i < infos.size(); i++) {
				info = infos.get(i);
				if (info.getEasemob_account() != null && patient_id != null) {

					cursor = sqlitedatabase.rawQuery("SELECT * FROM " + TableName + " where id = ? and easemob_account = ? and patient_id = ?",
							new String[] { String.valueOf(info.getId()), info.getEasemob_account(), patient_id });
					// getCount runs the query, so this branch is taken exactly when at least one
					// matching row already exists.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToNext();
						// The update leaves out unread, fail, lastmessage and last_time, so a
						// refreshed profile keeps the chat state already stored for that expert.
						ContentValues contentvalues = new ContentValues();
						contentvalues.put("id", info.getId());
						contentvalues.put("patient_id", patient_id);
						contentvalues.put("easemob_account", info.getEasemob_account());
						contentvalues.put("name", info.getName());
						contentvalues.put("role", info.getRole());
						contentvalues.put("title", info.getTitle());
						contentvalues.put("hospital", info.getHospital());
						contentvalues.put("department", info.getDepartment());
						contentvalues.put("speciality", info.getSpeciality());
						contentvalues.put("signature", info.getSignature());
						contentvalues.put("avatar_url", info.getAvatar_url());
						contentvalues.put("im_count", info.getIm_count());
						contentvalues.put("phone_count", info.getPhone_count());
						contentvalues.put("im_price", info.getIm_price());
						contentvalues.put("phone_price", info.getPhone_price());
						contentvalues.put("may_bind", info.getMay_bind());
						contentvalues.put("description", info.getDescription());
						contentvalues.put("likes_count", info.getLikes_count());
						contentvalues.put("has_liked", info.isHas_liked() ? 1 : 0);
						contentvalues.put("service_level", info.getService_level());
						contentvalues.put("level_enum", info.getLevel_enum());
						contentvalues.put("service_level_enum", info.getService_level_enum());
						contentvalues.put("level", info.getLevel());
						contentvalues.put("service_type", info.getService_type());
						contentvalues.put("services_status", convertList2Json(info.getServices_status()));

						// Every row matching all three keys gets the new values, so duplicates are
						// updated together.
						sqlitedatabase
								.update(TableName, contentvalues, " id = ? and easemob_account = ? and patient_id = ? ", new String[] { String.valueOf(info.getId()), info.getEasemob_account(), patient_id });
						if (cursor != null && !cursor.isClosed())
							cursor.close();

					} else {
						if (cursor != null) {
							cursor.close();
						}

						// A new row takes its chat state from the ExpertInfo and uses the same
						// positional column order as insertExpert.
						sqlitedatabase.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { info.getId(), patient_id, info.getEasemob_account(), info.getName(), info.getRole(), info.getTitle(), info.getHospital(), info.getDepartment(),
										info.getSpeciality(), info.getSignature(), info.getAvatar_url(), info.getIm_count(), info.getPhone_count(), info.getIm_price(), info.getPhone_price(),
										info.getMay_bind(), info.getDescription(), info.getLikes_count(), info.isHas_liked() ? 1 : 0, info.getUnread(), info.getFail(), info.getLastmessage(),
										info.getService_level(), info.getLevel_enum(), info.getService_level_enum(), info.getLevel(), info.getLast_time(), info.getService_type(),
										convertList2Json(info.getServices_status()) });

					}

				}

			}

		}

	}

	/**
	 * Writes only the like count and the liked flag, to the rows with this id under patient_id. A
	 * null info or an id of zero or less is ignored, and a missing database makes this a no-op.
	 */
	public synchronized static void updateExpertLike(ExpertInfo info, String patient_id, Context context) {

		if (info != null && info.getId() > 0) {
			SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
			if (sqlitedatabase != null) {
				ContentValues cv = new ContentValues();
				cv.put("likes_count", info.getLikes_count());
				cv.put("has_liked", info.isHas_liked() ? 1 : 0);
				sqlitedatabase.update(TableName, cv, " id=? and patient_id = ? ", new String[] { String.valueOf(info.getId()), patient_id });
			}
		}
	}

	/**
	 * Stores the latest chat state (unread, fail, lastmessage, last_time and service_type) on the
	 * rows with this id under patient_id. A null info or an id of zero or less is ignored.
	 */
	public synchronized static void updateExpertLastMessage(String patient_id, ExpertInfo info, Context context) {
		if (info != null && info.getId() > 0) {
			SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);
			// Any service_type other than "service", including null, is changed to "consult" on
			// the caller's own object before saving. The caller sees this change even when no
			// database is available.
			if (!"service".equals(info.getService_type())) {
				info.setService_type("consult");
			}

			if (sqlitedatabase != null) {
				ContentValues cv = new ContentValues();
				cv.put("unread", info.getUnread());
				cv.put("fail", info.getFail());
				cv.put("lastmessage", info.getLastmessage());
				cv.put("last_time", info.getLast_time());
				cv.put("service_type", info.getService_type());
				sqlitedatabase.update(TableName, cv, " id=? and patient_id = ? ", new String[] { String.valueOf(info.getId()), patient_id });
			}
		}
	}

	/**
	 * Sets unread to 0 on every row of this patient with this easemob_account; no other column
	 * changes.
	 */
	public synchronized static void clearUnread(String patient_id, String easemob_account, Context context) {

		SQLiteDatabase sqlitedatabase = DBHelperUtil.getDatabase(context);

		ContentValues cv = new ContentValues();
		cv.put("unread", 0);
		sqlitedatabase.update(TableName, cv, " patient_id = ? and easemob_account = ? ", new String[] { patient_id, easemob_account });
	}

	/**
	 * 将 json 反序列化为列表
	 * 
	 * @param jsonServices
	 * @return
	 */
	private static List<ServiceInfo> convertJson2List(String jsonServices) {
		// Returns null, not an empty list, for null input, so a NULL services_status column reads
		// back as a null list.
		List<ServiceInfo> list = null;
		Gson gson = new Gson();
		if (jsonServices != null) {
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// ServiceInfo objects instead of generic maps.
			list = gson.fromJson(jsonServices, new TypeToken<List<ServiceInfo>>() {
			}.getType());
		}
		return list;
	}

	/**
	 * 将 list 序列化 为字符串
	 * 
	 * @param serviceInfos
	 * @return
	 */
	private static String convertList2Json(List<ServiceInfo> serviceInfos) {
		// A null list gives null, which both the INSERT and ContentValues paths store as SQL NULL,
		// and convertJson2List reads it back as null. An empty list instead becomes the text "[]"
		// and reads back as an empty list.
		Gson gson = new Gson();
		String json = null;
		if (serviceInfos != null) {
			json = gson.toJson(serviceInfos);
		}

		return json;
	}

	/**
	 * Only the boundary at version 25 matters here. An oldVersion of 24 or lower drops the table
	 * and rebuilds it empty, losing every stored expert and its chat state, while 25 or higher
	 * leaves the table alone. newVersion is not consulted.
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if(oldVersion < 25){
			// The drop is needed because create uses IF NOT EXISTS; without it the old table and
			// its columns would stay as they were.
			db.execSQL("drop table if exists "+TableName);
			create(db);
		}
		
	}
}
