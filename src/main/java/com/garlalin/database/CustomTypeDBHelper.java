/*
 * Stores a replaceable list of module key and name pairs in a SQLite table and reads them back as
 * ModuleInfo beans. insertCustomType swaps in the whole list at once, and getCustomTypeList
 * returns every stored row without requesting any ordering.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomTypeDBHelper {

	/**
	 * All SQL here uses this string as the table name, and upgrade drops the table by it.
	 */
	private static String TableName = "CustomTypeDBHelper";
	
	public static void create(SQLiteDatabase database){
		if (database != null) {
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TableName
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, module_key VARCHAR, module_name VARCHAR)");
		}
	}
	
	public static List<ModuleInfo> getCustomTypeList(Context context){
		List<ModuleInfo> typeInfos = null;
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		// Returns null when no database is available, otherwise a list that may be empty.
		if(db != null){
			Cursor cursor = db.rawQuery("SELECT * FROM " + TableName, null);
			if (cursor != null) {
				typeInfos = new ArrayList<ModuleInfo>();
				while (cursor.moveToNext()) {
					ModuleInfo typeInfo = new ModuleInfo();
					typeInfo.setModule_key(cursor.getString(cursor.getColumnIndex("module_key")));
					typeInfo.setModule_name(cursor.getString(cursor.getColumnIndex("module_name")));
					typeInfos.add(typeInfo);
				}
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}
			
		return typeInfos;
	}
	
	public synchronized static void insertCustomType(Context context, List<ModuleInfo> list){
		// A null or empty list leaves the stored types untouched instead of clearing them.
		if (list == null || list.size() <= 0) return;
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			// Old rows are deleted first so the table ends up holding just the given list,
			// inserted in list order.
			db.delete(TableName, null, null);
			for(int i = 0; i < list.size(); i++){
				ContentValues values = new ContentValues();
				values.put("module_key", list.get(i).getModule_key());
				values.put("module_name", list.get(i).getModule_name());
				db.insert(TableName, null, values);
			}
		}
	}
	
	private synchronized static void deleteAll(Context context){
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			db.delete(TableName, null, null);
		}
	}
	
	public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion){
		// Versions before 39 drop and recreate the table, discarding the stored types.
		if (oldVersion < 39) {
			database.execSQL("drop table if exists " + TableName);
			create(database);
		}
	}
}
