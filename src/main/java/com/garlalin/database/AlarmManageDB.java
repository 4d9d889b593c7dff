/*
 * Keeps drug reminder records in one SQLite table and turns each row into an AlarmManageInfo bean,
 * or into a RemindContentInfo for the per-drug summary. The create method builds the table on a
 * database the caller passes in. Every other method gets its database from
 * DBHelperUtil.getDatabase(context) and, if that returns null, skips its work and returns its
 * default result. Writes are static synchronized, so they run one at a time on the class lock;
 * reads are not synchronized and may run alongside them. Reads map cursor columns by name and
 * close the cursor in a finally block.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.AlarmManageInfo;
import com.garlalin.bean.RemindContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so callers use it without creating an instance; the id column is the
 * key for single-row delete and update, and alarmDrugID groups rows that belong to the same drug.
 */
public class AlarmManageDB {
    //用药管理提示表
    private static String TableName = "alarmmanage";

    /**
     * Uses IF NOT EXISTS, so calling it on a database that already has the table leaves the
     * existing rows and columns unchanged; a null database is ignored.
     */
    public static void create(SQLiteDatabase db) {
        if (null != db) {
            // The column order here sets the meaning of the positional INSERT in both add methods:
            // after id come drug id, name, dosage, unit, alarm state, succeed state, start_time,
            // alarmTime and alarmRepeat, so reordering columns requires reordering those argument
            // arrays to match.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " alarmDrugID INTEGER, " +
                    "alarmDrugName VARCHAR, " +
                    "alarmDrugDosage INTEGER, " +
                    "alarmDrugUnit VARCHAR, " +
                    "alarmState INTEGER," +
                    "alarmSucceedState INTEGER," +
                    "start_time VARCHAR," +
                    "alarmTime VARCHAR," +
                    "alarmRepeat INTEGER " +
                    ")");
        }
    }

    /**
     * add 用药管理提示
     *
     * @param alarmManageInfo
     * @param context
     */
    public synchronized static void add(AlarmManageInfo alarmManageInfo, Context context) {
        // Inserts one row and lets the table assign its id; the id already held by the bean is not
        // written, so the new row's key generally differs from it.
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            // Passing null for the first column makes SQLite fill the AUTOINCREMENT id, e.g. the
            // next value after the largest id used so far; the nine values are bound to the nine
            // placeholders in array order, and an SQL error from execSQL is not caught here.
            database.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            alarmManageInfo.getAlarmDrugID(),
                            alarmManageInfo.getAlarmDrugName(),
                            alarmManageInfo.getAlarmDrugDosage(),
                            alarmManageInfo.getAlarmDrugUnit(),
                            alarmManageInfo.getAlarmState(),
                            alarmManageInfo.getAlarmSucceedState(),
                            alarmManageInfo.getStart_time(),
                            alarmManageInfo.getAlarmTime(),
                            alarmManageInfo.getAlarmRepeat()
                    });
        }
    }

    /**
     * add 用药管理提示
     *
     * @param listAlarmManageInfo
     * @param context
     */
    public synchronized static void add(List<AlarmManageInfo> listAlarmManageInfo, Context context) {
        // Inserts the list one row at a time with no enclosing transaction, so if row 3 of 5
        // fails, rows 1 and 2 remain stored and the exception leaves the method.
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            // An empty list runs no statements; a null list would fail at size().
            for (int i = 0; i < listAlarmManageInfo.size(); i++) {
                AlarmManageInfo alarmManageInfo = listAlarmManageInfo.get(i);
                database.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                alarmManageInfo.getAlarmDrugID(),
                                alarmManageInfo.getAlarmDrugName(),
                                alarmManageInfo.getAlarmDrugDosage(),
                                alarmManageInfo.getAlarmDrugUnit(),
                                alarmManageInfo.getAlarmState(),
                                alarmManageInfo.getAlarmSucceedState(),
                                alarmManageInfo.getStart_time(),
                                alarmManageInfo.getAlarmTime(),
                                alarmManageInfo.getAlarmRepeat()
                        });
            }
        }
    }

    /**
     * delete 用药管理提示
     *
     * @param context
     * @param alarmManageInfo
     */
    public synchronized static void delete(Context context, AlarmManageInfo alarmManageInfo) {
        // Removes the row whose id matches the bean's id; if no row has that id, nothing is
        // deleted and no error is raised.
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            // The id is turned into a string so it can be bound as the selection argument for the
            // placeholder.
            database.delete(TableName, "id = ?", new String[]{String.valueOf(alarmManageInfo.getId())});
        }
    }

    /**
     * Deletes each bean's row in list order, one statement per element, with no transaction around
     * the loop.
     */
    public synchronized static void delete(List<AlarmManageInfo> listAlarmManageInfo, Context context) {
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            for (AlarmManageInfo alarmManageInfo : listAlarmManageInfo) {
                // Duplicate ids in the list are harmless: the second delete for an id matches no
                // rows.
                database.delete(TableName, "id = ?", new String[]{String.valueOf(alarmManageInfo.getId())});
            }
        }
    }

    /**
     * delete 用药管理提示
     *
     * @param context
     * @param id
     */
    public synchronized static void delete(Context context, int id) {
        // Same as the bean overload but takes the row id directly, for callers that only hold the
        // key.
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            database.delete(TableName, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Removes every reminder row for one drug, e.g. drug_id 5 deletes all rows whose alarmDrugID
     * is 5, however many there are.
     */
    public synchronized static void deleteDrug(Context context, int drug_id) {
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            database.delete(TableName, "alarmDrugID = ?", new String[]{String.valueOf(drug_id)});
        }
    }

    /**
     * update 用药管理提示
     *
     * @param alarmManageInfo
     * @param context
     */
    public synchronized static void update(AlarmManageInfo alarmManageInfo, Context context) {
        // Rewrites every non-id column of the row selected by the bean's id with the bean's
        // current values, so fields left unset on the bean overwrite stored values.
        ContentValues cv = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            cv = new ContentValues();
            cv.put("alarmDrugID", alarmManageInfo.getAlarmDrugID());
            cv.put("alarmDrugName", alarmManageInfo.getAlarmDrugName());
            cv.put("alarmDrugDosage", alarmManageInfo.getAlarmDrugDosage());
            cv.put("alarmDrugUnit", alarmManageInfo.getAlarmDrugUnit());
            cv.put("alarmState", alarmManageInfo.getAlarmState());
            cv.put("alarmSucceedState", alarmManageInfo.getAlarmSucceedState());
            cv.put("start_time", alarmManageInfo.getStart_time());
            cv.put("alarmTime", alarmManageInfo.getAlarmTime());
            cv.put("alarmRepeat", alarmManageInfo.getAlarmRepeat());
            // The id only selects the row and is not in the ContentValues, so it is never changed;
            // if no row has that id, the update affects nothing.
            database.update(TableName, cv, "id=?", new String[]{String.valueOf(alarmManageInfo.getId())});
        }
    }

    /**
     * update 用药管理提示
     */
    public synchronized static void update(List<AlarmManageInfo> listAlarmManageInfo, Context context) {
        // Applies the full-row update to each bean in turn, one statement per element.
        ContentValues cv = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            for (AlarmManageInfo alarmManageInfo : listAlarmManageInfo) {
                // A fresh ContentValues per element keeps one bean's values from carrying over
                // into the next row's update.
                cv = new ContentValues();
                cv.put("alarmDrugID", alarmManageInfo.getAlarmDrugID());
                cv.put("alarmDrugName", alarmManageInfo.getAlarmDrugName());
                cv.put("alarmDrugDosage", alarmManageInfo.getAlarmDrugDosage());
                cv.put("alarmDrugUnit", alarmManageInfo.getAlarmDrugUnit());
                cv.put("alarmState", alarmManageInfo.getAlarmState());
                cv.put("alarmSucceedState", alarmManageInfo.getAlarmSucceedState());
                cv.put("start_time", alarmManageInfo.getStart_time());
                cv.put("alarmTime", alarmManageInfo.getAlarmTime());
                cv.put("alarmRepeat", alarmManageInfo.getAlarmRepeat());
                database.update(TableName, cv, "id=?", new String[]{String.valueOf(alarmManageInfo.getId())});
            }
        }
    }

    /**
     * update 用药管理提示
     *
     * @param id
     * @param alarmSucceedState
     * @param context
     */
    public synchronized static void update(int id, int alarmSucceedState, Context context) {
        // Changes only alarmSucceedState for one row and leaves all other columns as they were,
        // unlike the bean-based updates.
        ContentValues cv = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            cv = new ContentValues();
            cv.put("alarmSucceedState", alarmSucceedState);
            database.update(TableName, cv, "id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 根据DBID查询 用药管理提示
     *
     * @param context
     * @param DBID
     */
    public static AlarmManageInfo query(Context context, int DBID) {
        // Stays null when the database is unavailable, no row matches or the query throws, so
        // callers must check for null.
        AlarmManageInfo alarmManageInfo = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            Cursor cursor = null;
            try {
                // The int is appended to the SQL text, e.g. DBID 7 gives a clause of id =7;
                // because id is the primary key, at most one row can match.
                cursor = database.rawQuery("SELECT * FROM " + TableName + " where id =" + DBID, null);
                // moveToNext on a new cursor moves to the first row, so this reads only that row
                // if one exists.
                if (cursor.moveToNext()) {
                    alarmManageInfo = new AlarmManageInfo();
                    alarmManageInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    alarmManageInfo.setAlarmDrugID(cursor.getInt(cursor.getColumnIndex("alarmDrugID")));
                    alarmManageInfo.setAlarmDrugName(cursor.getString(cursor.getColumnIndex("alarmDrugName")));
                    alarmManageInfo.setAlarmDrugDosage(cursor.getInt(cursor.getColumnIndex("alarmDrugDosage")));
                    alarmManageInfo.setAlarmDrugUnit(cursor.getString(cursor.getColumnIndex("alarmDrugUnit")));
                    alarmManageInfo.setAlarmState(cursor.getInt(cursor.getColumnIndex("alarmState")));
                    alarmManageInfo.setAlarmSucceedState(cursor.getInt(cursor.getColumnIndex("alarmSucceedState")));
                    alarmManageInfo.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                    alarmManageInfo.setAlarmTime(cursor.getString(cursor.getColumnIndex("alarmTime")));
                    alarmManageInfo.setAlarmRepeat(cursor.getInt(cursor.getColumnIndex("alarmRepeat")));
                }
            } catch (Exception e) {
                // Any exception during the read is printed and swallowed, so a failure returns
                // null instead of propagating.
                e.printStackTrace();
            } finally {
                // The finally closes the cursor on success and on failure; the null check covers a
                // rawQuery that threw before assigning it.
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
        // Returns a fully built bean or null, never a partly filled one, because the bean is
        // created only after a row is found.
        return alarmManageInfo;
    }

    /**
     * 查询 用药管理提示
     *
     * @param context
     */
    public static List<AlarmManageInfo> query(Context context) {
        // Returns null when the database is unavailable, but an empty list when the table has no
        // rows, so callers must handle both.
        List<AlarmManageInfo> listAlarmManageInfo = null;
        AlarmManageInfo alarmManageInfo = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + TableName, null);
                // The list is created only after rawQuery succeeds, so a failure in the query
                // itself also leaves the result null.
                listAlarmManageInfo = new ArrayList<AlarmManageInfo>();
                // Rows come back in SQLite's default order for the table, as no ORDER BY is given.
                while (cursor.moveToNext()) {
                    alarmManageInfo = new AlarmManageInfo();
                    alarmManageInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    alarmManageInfo.setAlarmDrugID(cursor.getInt(cursor.getColumnIndex("alarmDrugID")));
                    alarmManageInfo.setAlarmDrugName(cursor.getString(cursor.getColumnIndex("alarmDrugName")));
                    alarmManageInfo.setAlarmDrugDosage(cursor.getInt(cursor.getColumnIndex("alarmDrugDosage")));
                    alarmManageInfo.setAlarmDrugUnit(cursor.getString(cursor.getColumnIndex("alarmDrugUnit")));
                    alarmManageInfo.setAlarmState(cursor.getInt(cursor.getColumnIndex("alarmState")));
                    alarmManageInfo.setAlarmSucceedState(cursor.getInt(cursor.getColumnIndex("alarmSucceedState")));
                    alarmManageInfo.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                    alarmManageInfo.setAlarmTime(cursor.getString(cursor.getColumnIndex("alarmTime")));
                    alarmManageInfo.setAlarmRepeat(cursor.getInt(cursor.getColumnIndex("alarmRepeat")));
                    listAlarmManageInfo.add(alarmManageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
        // If an exception occurs partway through the loop, the rows read before it are still
        // returned.
        return listAlarmManageInfo;
    }

    /**
     * 按药品ID分组 查询药品ID和名称
     */
    public static List<RemindContentInfo> queryGroupByName(Context context) {
        // Returns one entry per distinct alarmDrugID, for example rows for drugs 5, 5 and 8 give
        // two entries.
        List<RemindContentInfo> listRemindContentInfo = null;
        RemindContentInfo remindContentInfo = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            Cursor cursor = null;
            try {
                // Selects alarmDrugName with GROUP BY alarmDrugID and no aggregate, so SQLite
                // takes the name from one of the group's rows; if rows for the same drug hold
                // different names, which one is returned is not fixed.
                String sql = "SELECT alarmDrugID,alarmDrugName FROM " + TableName + " group by alarmDrugID";
                cursor = database.rawQuery(sql, null);
                // As in query(context), a null database or a failing rawQuery gives null rather
                // than an empty list.
                listRemindContentInfo = new ArrayList<RemindContentInfo>();
                while (cursor.moveToNext()) {
                    remindContentInfo = new RemindContentInfo();
                    remindContentInfo.setDrug_id(cursor.getInt(cursor.getColumnIndex("alarmDrugID")));
                    remindContentInfo.setDrug_name(cursor.getString(cursor.getColumnIndex("alarmDrugName")));
                    listRemindContentInfo.add(remindContentInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
        return listRemindContentInfo;
    }

    /**
     * 查询 用药管理提示
     *
     * @param context
     */
    public static List<AlarmManageInfo> queryTodayList(Context context, int weekDay) {
        // Starts as an empty list, so unlike query(context) this method never returns null, even
        // when the database is unavailable or the query fails.
        List<AlarmManageInfo> listAlarmManageInfo = new ArrayList<AlarmManageInfo>();
        AlarmManageInfo alarmManageInfo = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            Cursor cursor = null;
            try {
                // Matches alarmRepeat exactly against weekDay, e.g. weekDay 3 returns only rows
                // storing 3.
                cursor = database.rawQuery("SELECT * FROM " + TableName + " where alarmRepeat = " + weekDay, null);
                while (cursor.moveToNext()) {
                    alarmManageInfo = new AlarmManageInfo();
                    alarmManageInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    alarmManageInfo.setAlarmDrugID(cursor.getInt(cursor.getColumnIndex("alarmDrugID")));
                    alarmManageInfo.setAlarmDrugName(cursor.getString(cursor.getColumnIndex("alarmDrugName")));
                    alarmManageInfo.setAlarmDrugDosage(cursor.getInt(cursor.getColumnIndex("alarmDrugDosage")));
                    alarmManageInfo.setAlarmDrugUnit(cursor.getString(cursor.getColumnIndex("alarmDrugUnit")));
                    alarmManageInfo.setAlarmState(cursor.getInt(cursor.getColumnIndex("alarmState")));
                    alarmManageInfo.setAlarmSucceedState(cursor.getInt(cursor.getColumnIndex("alarmSucceedState")));
                    alarmManageInfo.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                    alarmManageInfo.setAlarmTime(cursor.getString(cursor.getColumnIndex("alarmTime")));
                    alarmManageInfo.setAlarmRepeat(cursor.getInt(cursor.getColumnIndex("alarmRepeat")));
                    listAlarmManageInfo.add(alarmManageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
        // An empty list means either no matching rows or a failed read, as both paths return the
        // same value.
        return listAlarmManageInfo;
    }


    /**
     * 查询 用药管理提示
     *
     * @param context
     */
    public static List<AlarmManageInfo> queryDrugList(Context context, int alarmDrugID) {
        // Starts empty for the same reason as queryTodayList, so callers can iterate without a
        // null check.
        List<AlarmManageInfo> listAlarmManageInfo = new ArrayList<AlarmManageInfo>();
        AlarmManageInfo alarmManageInfo = null;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            Cursor cursor = null;
            try {
                // Returns every reminder row for one drug; the id is appended as a number, so e.g.
                // 5 matches rows whose alarmDrugID is 5.
                cursor = database.rawQuery("SELECT * FROM " + TableName + " where alarmDrugID = " + alarmDrugID, null);
                while (cursor.moveToNext()) {
                    alarmManageInfo = new AlarmManageInfo();
                    alarmManageInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    alarmManageInfo.setAlarmDrugID(cursor.getInt(cursor.getColumnIndex("alarmDrugID")));
                    alarmManageInfo.setAlarmDrugName(cursor.getString(cursor.getColumnIndex("alarmDrugName")));
                    alarmManageInfo.setAlarmDrugDosage(cursor.getInt(cursor.getColumnIndex("alarmDrugDosage")));
                    alarmManageInfo.setAlarmDrugUnit(cursor.getString(cursor.getColumnIndex("alarmDrugUnit")));
                    alarmManageInfo.setAlarmState(cursor.getInt(cursor.getColumnIndex("alarmState")));
                    alarmManageInfo.setAlarmSucceedState(cursor.getInt(cursor.getColumnIndex("alarmSucceedState")));
                    alarmManageInfo.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                    alarmManageInfo.setAlarmTime(cursor.getString(cursor.getColumnIndex("alarmTime")));
                    alarmManageInfo.setAlarmRepeat(cursor.getInt(cursor.getColumnIndex("alarmRepeat")));
                    listAlarmManageInfo.add(alarmManageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
        return listAlarmManageInfo;
    }

    /**
     * Counts all rows in the table and returns 0 when the database is unavailable, when the query
     * fails or when the table is empty.
     */
    public static int getCount(Context context) {
        int nResult = 0;
        SQLiteDatabase database = DBHelperUtil.getDatabase(context);
        if (null != database) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT count(*) FROM " + TableName, null);
                // count(*) always yields exactly one row, so moveToFirst succeeds whenever the
                // query ran, and column 0 holds the count.
                if (cursor.moveToFirst()) nResult = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
        return nResult;
    }

    /**
     * Receives the old and new schema versions; its body is empty, so the table is left unchanged
     * for any version pair.
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
