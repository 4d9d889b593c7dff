/*
 * Stores daily pedometer records per patient in a SQLite table and works out distance and calories
 * from step counts. Each write first looks for the patient's row for "today." It checks sport_date
 * against two ranges: the millisecond bounds from DateUtil, and the same bounds cut to their first
 * ten characters. If a row is found it is updated in place; otherwise a new row is inserted.
 * updateUser() turns the device's cumulative current_value into step increments, then derives
 * distance from height and calories from distance and weight, rounding both through shared
 * US-locale DecimalFormats. The read methods return today's row or the rows not yet uploaded, and
 * deleteList() and upgrade() handle removal and schema migration.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PedometerUserDBHelper {
    /**
     * The column order in the CREATE statement below is relied on by the positional INSERTs in
     * initStep() and updateUser().
     */
    private static String TableName = "PedometerUserTable";

    public static void create(SQLiteDatabase db) {
        if (db != null) {
            // Twelve columns in total; id is autoincremented, so the inserts pass null for it.
            String sql = "CREATE TABLE IF NOT EXISTS " + TableName
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id VARCHAR, height VARCHAR, weight VARCHAR, "
                    + "target_footsteps VARCHAR, pedometer_switch VARCHAR,  "
                    + "current_step INTEGER, " + "sport_date long,  is_upload INTEGER,  distance DOUBLE,  calories DOUBLE, current_value INTEGER  )";

            db.execSQL(sql);
        }
    }

    /**
     * 删除所有计步器信息
     *
     * @param context
     */
    public synchronized static void delAll(Context context) {
        try {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            // The "1=1" clause matches every row. Failures, including a null database, are printed
            // and swallowed.
            db.delete(TableName, "1=1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取未上传的计步记录
     *
     * @param patient_id
     * @param context
     * @return
     */
    public static List<PedometerUserProfileInfo> getAllNoUpload(String patient_id, Context context, long sport_date) {
        Cursor cursor = null;
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        List<PedometerUserProfileInfo> dataList = new ArrayList<PedometerUserProfileInfo>();
        try {
            // Returns only rows still marked not uploaded and strictly older than the given
            // sport_date cutoff; a row whose sport_date equals the cutoff is left out.
            String sql = "SELECT * FROM " + TableName + " where patient_id = ? and is_upload = 0 and sport_date < ?";
            // Both arguments are bound as strings; a null patient_id cannot be bound and fails
            // into the catch, which then returns an empty list.
            cursor = db.rawQuery(sql, new String[]{patient_id, String.valueOf(sport_date)});
            while (cursor.moveToNext()) {
                PedometerUserProfileInfo data = new PedometerUserProfileInfo();
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setPatient_id(cursor.getString(cursor.getColumnIndex("patient_id")));
                data.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                data.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                data.setTarget_footsteps(cursor.getString(cursor.getColumnIndex("target_footsteps")));
                data.setPedometer_switch(cursor.getInt(cursor.getColumnIndex("pedometer_switch")) == 1);
                data.setCurrent_setp(cursor.getInt(cursor.getColumnIndex("current_step")));
                data.setCurrent_value(cursor.getInt(cursor.getColumnIndex("current_value")));
                data.setSport_date(cursor.getLong(cursor.getColumnIndex("sport_date")));
                data.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")) == 1);
                data.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
                data.setCalories(cursor.getDouble(cursor.getColumnIndex("calories")));
                dataList.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return dataList;

    }

    /**
     * 获取当前用户当天的一条计步器信息
     *
     * @param patient_id
     * @param context
     * @return
     */
    public static PedometerUserProfileInfo getUserCurrentDayRecord(String patient_id, Context context) {
        Cursor cursor = null;
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        PedometerUserProfileInfo userInfo = null;

        // Today's window comes from DateUtil: start is inclusive and end is exclusive in the query
        // below.
        String start_time = String.valueOf(DateUtil.getTimesmorningInMillis());
        String end_time = String.valueOf(DateUtil.getTimesnightInMillis());
        try {
            String sql = "SELECT * FROM " + TableName + " where patient_id = ? and ((sport_date >= ? and sport_date < ?) or (sport_date >= ? and sport_date < ?)) ";
            // Five parameters: patient_id, the full start and end values, and then the same two
            // values cut to at most ten characters. A row matches if its sport_date falls in
            // either range, so rows stored in either length are found.
            cursor = db.rawQuery(sql, new String[]{patient_id, start_time, end_time, start_time.substring(0, Math.min(10, start_time.length())), end_time.substring(0, Math.min(10, end_time.length()))});
            while (cursor.moveToNext()) {
                userInfo = new PedometerUserProfileInfo();
                userInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                userInfo.setPatient_id(cursor.getString(cursor.getColumnIndex("patient_id")));
                userInfo.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                userInfo.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                userInfo.setTarget_footsteps(cursor.getString(cursor.getColumnIndex("target_footsteps")));
                userInfo.setPedometer_switch(cursor.getInt(cursor.getColumnIndex("pedometer_switch")) == 1);
                userInfo.setCurrent_setp(cursor.getInt(cursor.getColumnIndex("current_step")));
                userInfo.setCurrent_value(cursor.getInt(cursor.getColumnIndex("current_value")));
                long sport_date = cursor.getLong(cursor.getColumnIndex("sport_date"));
                // Values below this threshold are replaced only in the returned object, with
                // DateUtil's morning-eight time; the stored row is unchanged.
                if (sport_date < 9999999999L) {
                    sport_date = DateUtil.getMornigEightInMillis();
                }
                userInfo.setSport_date(sport_date);
                userInfo.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")) == 1);
                userInfo.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
                userInfo.setCalories(cursor.getDouble(cursor.getColumnIndex("calories")));
                // Only the first matching row is used; if there is none, userInfo stays null and
                // null is returned.
                break;
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return userInfo;

    }

    /**
     * 获取当前日期的统计记录
     *
     * @param patient_id
     * @param context
     * @return
     */
    public static double getCurrentDayRecord(String patient_id, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        double calories = 0;
        Cursor cursor = null;

        String start_time = String.valueOf(DateUtil.getTimesmorningInMillis());
        String end_time = String.valueOf(DateUtil.getTimesnightInMillis());
        try {
            // Uses the same two-range match as the other methods but selects only calories, and it
            // has no catch, so query errors reach the caller after the finally block closes the
            // cursor.
            String sql = "SELECT calories FROM " + TableName + " where patient_id = ?  and ((sport_date >= ? and sport_date < ?) or (sport_date >= ? and sport_date < ?)) ";
            cursor = db.rawQuery(sql, new String[]{patient_id, start_time, end_time, start_time.substring(0, Math.min(10, start_time.length())), end_time.substring(0, Math.min(10, end_time.length()))});
            // With no row for today, calories stays 0, so the caller cannot tell "no record" apart
            // from "zero calories".
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                calories = cursor.getDouble(cursor.getColumnIndex("calories"));
            }

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return calories;
    }

    /**
     * 初始化修改计步记录
     *
     * @param userProfileInfo
     * @param context
     */
    public synchronized static void initStep(PedometerUserProfileInfo userProfileInfo, Context context) {
        if (userProfileInfo != null) {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            String start_time = String.valueOf(DateUtil.getTimesmorningInMillis());
            String end_time = String.valueOf(DateUtil.getTimesnightInMillis());
            if (db != null) {
                // id 0 means "no row today"; autoincrement ids start at 1, so a found row always
                // has id > 0.
                int id = 0;
                long sport_date = 0;
                Cursor cursor = null;
                try {
                    String sql = "SELECT * FROM " + TableName + " where patient_id = ? and  ((sport_date >= ? and sport_date < ?) or (sport_date >= ? and sport_date < ?)) ";
                    cursor = db.rawQuery(sql, new String[]{userProfileInfo.getPatient_id(), start_time, end_time, start_time.substring(0, Math.min(10, start_time.length())), end_time.substring(0, Math.min(10, end_time.length()))});
                    if (cursor.moveToNext()) {
                        id = cursor.getInt(cursor.getColumnIndex("id"));
                        sport_date = cursor.getLong(cursor.getColumnIndex("sport_date"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }

                // An existing row keeps its step, distance and calorie totals; only the device
                // value and the switch are refreshed, and sport_date is rewritten only when its
                // stored value is below the threshold.
                if (id > 0) {
                    ContentValues values = new ContentValues();
                    values.put("current_value", userProfileInfo.getCurrent_value());
                    values.put("pedometer_switch", userProfileInfo.isPedometer_switch());
                    if (sport_date < 9999999999L) {
                        values.put("sport_date", DateUtil.getMornigEightInMillis());
                    }
                    db.update(TableName, values, "id=? ", new String[]{String.valueOf(id)});
                } else {
                    // The leading null lets SQLite assign id. current_step, distance and calories
                    // start at 0, and current_value is stored so that later updateUser() calls can
                    // take increments from it.
                    String sql = "INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, new Object[]{
                            userProfileInfo.getPatient_id(),
                            userProfileInfo.getHeight(),
                            userProfileInfo.getWeight(),
                            userProfileInfo.getTarget_footsteps(),
                            userProfileInfo.isPedometer_switch(),
                            0,
                            userProfileInfo.getSport_date(),
                            userProfileInfo.isIs_upload(),
                            0,
                            0,
                            userProfileInfo.getCurrent_value()
                    });
                }
            }
        }
    }

    /**
     * 更新或新插入计步记录
     *
     * @param userProfileInfo
     * @param context
     */
    public synchronized static void updateUser(PedometerUserProfileInfo userProfileInfo, Context context) {
        if (userProfileInfo != null) {
            SQLiteDatabase db = DBHelperUtil.getDatabase(context);
            String start_time = String.valueOf(DateUtil.getTimesmorningInMillis());
            String end_time = String.valueOf(DateUtil.getTimesnightInMillis());
            if (db != null) {
                int id = 0;
                // These default to 0 when no row exists; they then act as the stored baseline for
                // the step calculation below.
                int current_step = 0;
                int current_value = 0;
                Cursor cursor = null;
                try {
                    String sql = "SELECT * FROM " + TableName + " where patient_id = ? and  ((sport_date >= ? and sport_date < ?) or (sport_date >= ? and sport_date < ?)) ";
                    cursor = db.rawQuery(sql, new String[]{userProfileInfo.getPatient_id(), start_time, end_time, start_time.substring(0, Math.min(10, start_time.length())), end_time.substring(0, Math.min(10, end_time.length()))});
                    // Same lookup as initStep(); only the first matching row's id and counters are
                    // used.
                    if (cursor.moveToNext()) {
                        id = cursor.getInt(cursor.getColumnIndex("id"));
                        current_step = cursor.getInt(cursor.getColumnIndex("current_step"));
                        current_value = cursor.getInt(cursor.getColumnIndex("current_value"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }

                // The update overwrites the profile fields, sport_date and is_upload with the
                // incoming values, but current_step is merged rather than overwritten.
                if (id > 0) {
                    ContentValues values = new ContentValues();
                    values.put("patient_id", userProfileInfo.getPatient_id());
                    values.put("height", userProfileInfo.getHeight());
                    values.put("weight", userProfileInfo.getWeight());
                    values.put("target_footsteps", userProfileInfo.getTarget_footsteps());
                    values.put("pedometer_switch", userProfileInfo.isPedometer_switch() ? 1 : 0);
                    // Example: stored current_value 500 and current_step 300, incoming
                    // current_value 800; the increment 300 gives current_step 600. If the incoming
                    // value is 0 or not larger than the stored one, the else branch runs instead.
                    if (userProfileInfo.getCurrent_value() > 0 && (userProfileInfo.getCurrent_value() - current_value > 0)) {
                        //传入的 current_value 是本次从设备获取的当天运动值，库中的 current_value 是上次记录的值。
                        //这样每次只需要累加增量即可；库中尚无设备值时不累加。
                        if (current_value != 0) {
                            current_step += userProfileInfo.getCurrent_value() - current_value;
                        }
                    } else {
                        // Without a usable device increment, the incoming current_step replaces
                        // the stored one only if it is larger, so the step count never goes down
                        // on this path.
                        if (userProfileInfo.getCurrent_setp() - current_step > 0) {
                            current_step = userProfileInfo.getCurrent_setp();
                        }
                    }
                    values.put("current_step", current_step);
                    // The incoming device value is always saved as the new baseline, even when it
                    // is lower than the stored one, so the next increment is measured from it.
                    values.put("current_value", userProfileInfo.getCurrent_value());
                    values.put("sport_date", userProfileInfo.getSport_date());
                    values.put("is_upload", userProfileInfo.isIs_upload() ? 1 : 0);
                    // distance() returns km as float; formatting with "#.##" and parsing back
                    // rounds it to at most two decimals. A height that is not numeric throws
                    // NumberFormatException out of this method.
                    double distance = Double.valueOf(getTwoFormat().format(distance(current_step, userProfileInfo)));
                    // Calories are computed from the already rounded distance, then rounded to one
                    // decimal the same way.
                    double calories = Double.valueOf(getOneFormat().format(calories(distance, userProfileInfo)));
                    values.put("distance", distance);
                    values.put("calories", calories);
                    db.update(TableName, values, "id=? ", new String[]{String.valueOf(id)});
                } else {
                    String sql = "INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, new Object[]{
                            userProfileInfo.getPatient_id(),
                            userProfileInfo.getHeight(),
                            userProfileInfo.getWeight(),
                            userProfileInfo.getTarget_footsteps(),
                            userProfileInfo.isPedometer_switch(),
                            0,
                            userProfileInfo.getSport_date(),
                            userProfileInfo.isIs_upload(),
                            0,
                            0,
                            userProfileInfo.getCurrent_value()
                    });
                }
            }
        }
    }

    /**
     * 删除用户数据
     *
     * @param userProfileInfoLista
     * @param context
     */
    public synchronized static void deleteList(List<PedometerUserProfileInfo> userProfileInfoLista, Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if (db != null) {
            for (PedometerUserProfileInfo p : userProfileInfoLista) {
                // Deletes one row per list entry, matched by id; entries whose id is not in the
                // table delete nothing. A null list throws.
                db.delete(TableName, " id = ? ", new String[]{String.valueOf(p.getId())});
            }
        }
    }

    /**
     * Lazily created and cached for the life of the process, then reused by every updateUser()
     * call.
     */
    private static DecimalFormat toFormatOne;
    private static DecimalFormat toFormatTwo;

    private static DecimalFormat getOneFormat() {
        if (toFormatOne == null) {
            // Locale.US fixes the decimal separator to '.', which Double.valueOf needs when
            // parsing the formatted text back; a comma separator from another locale would make
            // the parse fail.
            toFormatOne = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        }
        return toFormatOne;
    }

    private static DecimalFormat getTwoFormat() {
        if (toFormatTwo == null) {
            toFormatTwo = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        }
        return toFormatTwo;
    }

    /**
     * 计算公里数
     *
     * @param step_count
     * @return
     */
    private static float distance(float step_count, PedometerUserProfileInfo userProfileInfo) {
        float distance = 0;
        int height_i = 0;
        double step_long;
        if (userProfileInfo != null) {
            // An empty height defaults to 175. A value with a decimal point is truncated toward
            // zero, for example "172.8" becomes 172. A null profile leaves height_i at 0, which
            // falls into the 25 cm branch.
            if (StringUtils.isEmpty(userProfileInfo.getHeight())) {
                height_i = 175;
            } else if (userProfileInfo.getHeight().contains(".")) {
                double height = Double.valueOf(userProfileInfo.getHeight());
                height_i = (int) height;
            } else {
                height_i = Integer.valueOf(userProfileInfo.getHeight());
            }
        }
        // Step length in centimetres. Example: height 180 gives (180 − 155.911) / 0.262 ≈ 91.94;
        // heights below 170 use fixed bands of 40, 35, 30 or 25.
        if (height_i >= 170) {
            step_long = (height_i - 155.911) / 0.262;
        } else if (165 <= height_i && height_i < 170) {
            step_long = 40;
        } else if (160 <= height_i && height_i < 165) {
            step_long = 35;
        } else if (155 <= height_i && height_i < 160) {
            step_long = 30;
        } else {
            step_long = 25;
        }

        // Converts steps × cm to km by dividing by 100000. Example: 10000 steps at 91.94 cm gives
        // ≈ 9.19 km.
        distance = (float) (step_count * step_long) / 100000;
        return distance;
    }

    /**
     * 计算卡路里
     *
     * @param distance
     * @return
     */
    private static double calories(double distance, PedometerUserProfileInfo userProfileInfo) {
        int weight_i = 0;
        if (userProfileInfo != null) {
            // Weight follows the same parsing rules as height, with an empty value defaulting to
            // 65 and a null profile giving 0, which makes calories 0.
            if (StringUtils.isEmpty(userProfileInfo.getWeight())) {
                weight_i = 65;
            } else if (userProfileInfo.getWeight().contains(".")) {
                double weight = Double.valueOf(userProfileInfo.getWeight());
                weight_i = (int) weight;
            } else {
                weight_i = Integer.valueOf(userProfileInfo.getWeight());
            }
        }
        double calories;
        // Example: 65 × 9.19 × 1.036 ≈ 618.85, which updateUser() then rounds to 618.9.
        calories = weight_i * distance * 1.036;
        return calories;
    }

    /**
     * 数据库升级
     *
     * @param db
     * @param old_version
     * @param new_version
     */
    public static void upgrade(SQLiteDatabase db, int old_version, int new_version) {
        if (db != null) {
            // The branches form an else-if chain, so exactly one runs. Below 18 the table is
            // rebuilt and its data is lost; 18–22 adds four columns; 23–32 adds only
            // current_value; 33 and above change nothing.
            if (old_version < 18) {
                db.execSQL("drop table if exists " + TableName);
                create(db);
            } else if (old_version < 23) {
                // Added columns start as NULL on existing rows, and the cursor reads in this class
                // turn NULL numbers into 0.
                db.execSQL(" alter table " + TableName + " add column is_upload INTEGER ");
                db.execSQL(" alter table " + TableName + " add column distance DOUBLE ");
                db.execSQL(" alter table " + TableName + " add column calories DOUBLE ");
                db.execSQL(" alter table " + TableName + " add column current_value INTEGER ");
            } else if (old_version < 33) {
                // The default 0 gives existing rows a zero baseline, so updateUser()'s
                // current_value != 0 check skips accumulation until a real device value has been
                // stored.
                db.execSQL(" alter table " + TableName + " add column current_value INTEGER default 0 ");
            }
        }
    }
}
