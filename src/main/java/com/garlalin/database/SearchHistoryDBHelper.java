/*
 * Keeps a per-"my" search history in a SQLite table, one row per keyword and type, with a hit
 * count and a last-used time. create and upgrade set up the schema. insertTip bumps or adds rows,
 * getSearchHistoryInfo reads them newest first, and delAll clears a my/type group. The two writers
 * are synchronized on the class, so insertTip's read-then-write cannot interleave with another
 * insert or delete.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.SearchHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDBHelper {

    private static String TableName = "SearchHistoryTable";
    public static final String FoodRecipes = "food_recipes";
    public static final String ExchangeFooD = "ExchangeFood";
    public static final String FOOD = "food";
    public static final String DOCTOR = "doctor";

    public static void create(SQLiteDatabase db) {
        if(db != null) {
            // Column order matters: the INSERT statements in insertTip pass positional values
            // without column names.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, my VARCHAR, key_word VARCHAR, frequency INTEGER, updated_at long,type VARCHAR )");

        }
    }

    /**
     * Versions below 18 drop the table and rebuild it. Versions 18 to 25 keep the table but delete
     * all rows and append type, which lands last and so matches create's layout. For example,
     * oldVersion 20 clears history and adds type, while 26 or above changes nothing.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 18){
            //1,先删除以前的表
            db.execSQL("drop table if exists "
                    + TableName);

            //2,再重新生成表
            create(db);
        }else if(oldVersion < 26){
            //清空数据并添加type列
            db.delete(TableName,null,null);
            db.execSQL(" ALTER TABLE "+TableName+" ADD COLUMN type VARCHAR");
        }
    }


    /**
     * Blank or whitespace-only keywords are ignored. A row matching my, keyword and type gets
     * frequency plus one and a fresh updated_at, so 3 becomes 4; otherwise a new row starts at 1.
     * In the match case the caller's object also receives the new frequency.
     */
    public static synchronized void insertTip(String my, SearchHistoryInfo searchHistoryInfo, Context context, String type) {
        if(searchHistoryInfo == null || searchHistoryInfo.getKeyWord() == null || "".equals(searchHistoryInfo.getKeyWord().trim())) {
            return;
        }
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if(db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TableName + " where my = ? and key_word = ? and type= ? ", new String[]{my, searchHistoryInfo.getKeyWord(),type});
            if(cursor != null && cursor.getCount() > 0) {
                SearchHistoryInfo tempInfo = null;
                if (cursor.moveToNext()) {
                    tempInfo = new SearchHistoryInfo();
                    tempInfo.setKeyWord(cursor.getString(cursor.getColumnIndex("key_word")));
                    tempInfo.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));
                    tempInfo.setUpdated_at(cursor.getLong(cursor.getColumnIndex("updated_at")));
                }
                if(tempInfo != null){
                    searchHistoryInfo.setFrequency(tempInfo.getFrequency() + 1);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("my", my);
                    contentValues.put("key_word", searchHistoryInfo.getKeyWord());
                    contentValues.put("frequency", searchHistoryInfo.getFrequency());
                    contentValues.put("updated_at", System.currentTimeMillis());
                    // type is not put in contentValues; the row keeps its type because the where
                    // clause selects on it.
                    db.update(TableName, contentValues, " my = ? and key_word = ? and type=? ", new String[]{my, searchHistoryInfo.getKeyWord(), type});
                }else{
                    db.execSQL("INSERT INTO " + TableName + " VALUES(null,?,?,?,?,?)", new Object[]{my, searchHistoryInfo.getKeyWord(), 1, System.currentTimeMillis(), type});
                }
            }else{
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                    // Nulling the cursor keeps the final check from closing it a second time.
                    cursor = null;
                }
                db.execSQL("INSERT INTO " + TableName + " VALUES(null,?,?,?,?,?)", new Object[]{my, searchHistoryInfo.getKeyWord(), 1, System.currentTimeMillis(), type});
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    public synchronized static void delAll(String my, Context context, String type) {
        try {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            // Any exception, including one from a null database, is printed and swallowed.
            db.delete(TableName, "my = ? and type=? ", new String[]{my,type});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when my is null, the database is unavailable or no cursor comes back. Otherwise
     * it returns a list, possibly empty. Each item gets only key_word, frequency and updated_at.
     */
    public static List<SearchHistoryInfo> getSearchHistoryInfo(String my, Context context, String type) {
        List<SearchHistoryInfo> searchHistoryInfoList = null;
        if(my != null) {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            if(db != null) {
                Cursor cursor = db.rawQuery("SELECT * FROM " + TableName + " where my = ? and type=?   order by updated_at desc ", new String[]{my, type});
                if(cursor != null) {
                    searchHistoryInfoList = new ArrayList<SearchHistoryInfo>();
                    while (cursor.moveToNext()) {
                        SearchHistoryInfo tempInfo = new SearchHistoryInfo();
                        tempInfo.setKeyWord(cursor.getString(cursor.getColumnIndex("key_word")));
                        tempInfo.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));
                        tempInfo.setUpdated_at(cursor.getLong(cursor.getColumnIndex("updated_at")));
                        searchHistoryInfoList.add(tempInfo);
                    }
                }
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }
        return searchHistoryInfoList;
    }
}
