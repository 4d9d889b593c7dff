/*
 * Keeps a user profile in a local SQLite table and converts it to and from UserProfileInfo. create
 * and upgrade work on a database passed in by the caller and manage the schema. The other methods
 * get the database from DBHelperUtil and do nothing when it is null. insertUser empties the table
 * before adding its row, updateUser and getUser find rows by patient_id, and the three write
 * methods are synchronized on the class.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.UserProfileInfo;

public class UserDBHelper {
	/**
	 * Table name shared by every statement below, so schema, inserts, updates and queries all use
	 * the same table.
	 */
	private static String TableName = "UserTable";
	
	public static void create(SQLiteDatabase db) {
		// A null database makes create return without building anything.
		if(db == null){
			return;
		}
		// The column order here must match the positional values in insertUser, because that
		// INSERT names no columns.
		String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ "user_id INTEGER, "
				+ "patient_id VARCHAR, "
				+ "name VARCHAR, "
				+ "nickname VARCHAR, "
				+ "easemob_account VARCHAR, "
				+ "easemob_password VARCHAR, "
				+ "avatar_url VARCHAR, "
				+ "point INTEGER, "
				+ "is_unbindable INTEGER, "
				+ "yyid VARCHAR, "
				+ "status VARCHAR,"
				+"phone VARCHAR )";
		db.execSQL(sql);
		
	}
	
   public static synchronized void  delAll(Context context){
	   
	   SQLiteDatabase db =DBHelperUtil.getDatabase(context);
	   if(db != null){
		   // The always-true where clause "1=1" removes every row.
		   db.delete(TableName, "1=1", null);
	   }
   }
   public static synchronized void insertUser(UserProfileInfo user, Context context){
	   SQLiteDatabase db = DBHelperUtil.getDatabase(context);
	   if(db != null) {
		   // Clearing the table first means that, after this call, the table holds only the row
		   // inserted here.
		   db.delete(TableName, "1=1", null);
		   // The leading null lets AUTOINCREMENT assign id, and the twelve placeholders follow the
		   // CREATE column order from user_id to phone.
		   String sql = "INSERT INTO " + TableName + " VALUES("
					+ "null, ?,?,?,?,?,?,?,?,?,?,?,?)";
			
			db.execSQL(sql, new Object[]{
					user.getUser_id(),
					user.getPatient_id(),
					user.getName(),
					user.getNickname(),
					user.getEasemob_account(),
					user.getEasemob_password(),
					user.getAvatar_url(),
					user.getPoint(),
					user.isIs_unbindable()?1:0,
					user.getYyid(),
					user.getStatus(),
					user.getPhone()
			});
	   }
   
   }
   public static synchronized void updateUser(UserProfileInfo user, Context context){
	   
	   SQLiteDatabase db = DBHelperUtil.getDatabase(context);
	   if(db != null) {
		   
		   ContentValues values = new ContentValues();
		   
		   values.put("user_id", user.getUser_id());
		   values.put("patient_id", user.getPatient_id());
		   values.put("name", user.getName());
		   values.put("nickname", user.getNickname());
		   values.put("easemob_account", user.getEasemob_account());
		   values.put("easemob_password", user.getEasemob_password());
		   values.put("avatar_url", user.getAvatar_url());
		   values.put("point", user.getPoint());
		   values.put("is_unbindable", user.isIs_unbindable()?1:0);
		   values.put("yyid", user.getYyid());
		   values.put("status", user.getStatus());
		   values.put("phone", user.getPhone());
		   
		   // Rows are matched on patient_id, so if no row has that value nothing is written and no
		   // row is added.
		   db.update(TableName, values, "patient_id=? ", new String[]{user.getPatient_id()});
	   }
   
   }
   
   public static UserProfileInfo getUser(String patient_id, Context context){
	   Cursor cursor = null;
	   UserProfileInfo user = null;
	   SQLiteDatabase db = DBHelperUtil.getDatabase(context);
	   try{
		   if(db != null) {
			   
			   String sql = "SELECT * FROM " + TableName + 
					   " where patient_id = ? ";
			   
			   cursor = db.rawQuery(sql, new String[]{patient_id});
			   // Only the first matching row is read. The method returns null when the database is
			   // null, no row matches, or an exception is caught.
			   if(cursor.moveToNext()){
				   user = new UserProfileInfo();
				   user.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
				   user.setPatient_id(cursor.getString(cursor.getColumnIndex("patient_id")));
				   user.setName(cursor.getString(cursor.getColumnIndex("name")));
				   user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				   user.setEasemob_account(cursor.getString(cursor.getColumnIndex("easemob_account")));
				   user.setEasemob_password(cursor.getString(cursor.getColumnIndex("easemob_password")));
				   user.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
				   user.setPoint(cursor.getInt(cursor.getColumnIndex("point")));
				   user.setIs_unbindable(cursor.getInt(cursor.getColumnIndex("is_unbindable")) == 1 ? true : false);
				   user.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				   user.setYyid(cursor.getString(cursor.getColumnIndex("yyid")));
				   
				   
				   user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			   }
		   }
	   }catch(Exception e){
		   e.printStackTrace();
	   }finally{
		   // The finally block closes the cursor on both success and failure.
		   if(cursor != null && !cursor.isClosed()){
			   cursor.close();
		   }
	   }
	   return user;
   }
   
public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Below version 14 the table is dropped and rebuilt, so stored rows are lost. For example,
		// old version 20 skips this branch and only adds the phone column, and version 24 or later
		// changes nothing.
		if(oldVersion < 14) {
			String sql = "drop table if exists " + TableName;
			db.execSQL(sql);
			create(db);
		} else if(oldVersion < 24){
			db.execSQL(" ALTER TABLE " + TableName + " ADD COLUMN phone VARCHAR");
		}
		
		
		
	}
	   
}
