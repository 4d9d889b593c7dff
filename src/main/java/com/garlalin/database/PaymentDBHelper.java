/*
 * Manages a local SQLite table of payment methods, giving static helpers to create, seed, read,
 * replace and upgrade it. create() builds the table and then immediately calls initPaymentDB(), so
 * every fresh or rebuilt table starts with the same three fixed rows. getPaymentList() reads every
 * row back into PaymentInfo beans, and delAllPayment() plus insertPayment() let callers replace
 * the contents. The write methods are static synchronized, so they hold the class lock and do not
 * run at the same time; getPaymentList() does not take that lock.
 */
package com.garlalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public class PaymentDBHelper {
    /**表名*/
    private static String TableName="PaymentTable";

    /**
     * 创建表
     * @param db
     */
    public static void create(SQLiteDatabase db){
        if(db != null){
            // pay_id is the primary key, so inserting two rows with the same id fails with a
            // constraint error. Flags such as is_cod, is_online and enabled are stored as INTEGER
            // 0/1.
            String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "(pay_id INTEGER PRIMARY KEY , pay_code VARCHAR" +
                    ", pay_name VARCHAR, pay_desc VARCHAR, pay_order INTEGER, pay_config VARCHAR , pay_fee VARCHAR" +
                    ", is_cod INTEGER, is_online INTEGER, enabled INTEGER )";
            // IF NOT EXISTS makes a second call on an existing table a no-op for the schema, but
            // the seeding call below still runs and resets the rows.
            db.execSQL(sql);

            //初始化数据
            initPaymentDB(db);
        }
    }

    /**
     *  获取支付方式列表
     * @param context
     * @return
     */
    public static List<PaymentInfo> getPaymentList(Context context){
        Cursor cursor = null;
        // The database comes from DBHelperUtil and is not null-checked here; a null handle makes
        // rawQuery throw, the catch below swallows it, and an empty list is returned.
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        List<PaymentInfo> payList = new ArrayList<PaymentInfo>();
        try{
            // There is no ORDER BY, so rows come back in whatever order SQLite returns them, not
            // sorted by pay_order.
            String sql = "SELECT * FROM "+TableName;
            cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()){
                PaymentInfo payment = new PaymentInfo();
                payment.setPay_id(cursor.getInt(cursor.getColumnIndex("pay_id")));
                payment.setPay_code(cursor.getString(cursor.getColumnIndex("pay_code")));
                payment.setPay_name(cursor.getString(cursor.getColumnIndex("pay_name")));
                payment.setPay_desc(cursor.getString(cursor.getColumnIndex("pay_desc")));
                payment.setPay_order(cursor.getInt(cursor.getColumnIndex("pay_order")));
                payment.setPay_config(cursor.getString(cursor.getColumnIndex("pay_config")));
                payment.setPay_fee(cursor.getString(cursor.getColumnIndex("pay_fee")));
                payment.setIs_cod(cursor.getInt(cursor.getColumnIndex("is_cod")));
                payment.setIs_online(cursor.getInt(cursor.getColumnIndex("is_online")));
                // enabled is true only when the stored value is exactly 1; any other integer,
                // including 0, maps to false.
                payment.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
                payList.add(payment);
            }

        } catch (Exception e) {
            // Any failure while reading, such as a missing column that makes getColumnIndex return
            // -1, stops the loop; the rows already added are still returned.
            e.printStackTrace();
        } finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }

        // Never null: on an empty table or an error the caller gets an empty list.
        return payList;
    }

    /**删除所有payment信息*/
    public static synchronized void delAllPayment(Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if(db != null){
            // Passing null as the where clause deletes every row in the table.
            db.delete(TableName, null, null);
        }
    }
    /**增加payment信息*/
    public static synchronized void insertPayment(List<PaymentInfo> payList,Context context) {
        SQLiteDatabase db = DBHelperUtil.getDatabase(context);
        if(db != null){
            for (int i=0;i<payList.size();i++){
                PaymentInfo payment = payList.get(i);
                String sql = "INSERT INTO "+TableName+" VALUES(?,?,?,?,?,?,?,?,?,?)";
                // Values bind positionally, so the array order must match the column order in
                // create(): id, code, name, desc, order, config, fee, is_cod, is_online, enabled.
                // A duplicate pay_id throws out of this method, and rows inserted before it stay
                // in the table.
                db.execSQL(sql, new Object[]{
                        payment.getPay_id(),
                        payment.getPay_code(),
                        payment.getPay_name(),
                        payment.getPay_desc(),
                        payment.getPay_order(),
                        payment.getPay_config(),
                        payment.getPay_fee(),
                        payment.getIs_cod(),
                        payment.getIs_online(),
                        payment.isEnabled()?1:0
                });
            }
        }
    }

    public static void upgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        // Any database older than version 26 loses its payment rows; create() rebuilds the table
        // and reseeds the three defaults.
        if(oldVersion < 26){
            db.execSQL("drop table if exists "+TableName);
            create(db);
        }
    }

    /**初始化支付方式表*/
    public static synchronized void initPaymentDB(SQLiteDatabase db){
        if(db != null){
            // Clears existing rows first, so repeated calls leave exactly the seeded set instead
            // of hitting primary-key conflicts.
            db.execSQL("delete from "+TableName+" where 1=1");
            List<PaymentInfo> payList = new ArrayList<PaymentInfo>();
                PaymentInfo payment = new PaymentInfo();
                // All three seeded methods are disabled, online, not cash-on-delivery, fee "0" and
                // order 0; the ids used are 1, 3 and 4.
                payment.setPay_id(1);
                payment.setIs_cod(0);
                payment.setEnabled(false);
                payment.setPay_code("alipay");
                payment.setIs_online(1);
                payment.setPay_config("");
                payment.setPay_desc("");
                payment.setPay_fee("0");
                payment.setPay_name("支付宝");
                payment.setPay_order(0);
            payList.add(payment);

            payment = new PaymentInfo();
            payment.setPay_id(3);
            payment.setIs_cod(0);
            payment.setEnabled(false);
            payment.setPay_code("syl");
            payment.setIs_online(1);
            payment.setPay_config("");
            payment.setPay_desc("");
            payment.setPay_fee("0");
            payment.setPay_name("银联支付");
            payment.setPay_order(0);
            payList.add(payment);

            payment = new PaymentInfo();
            payment.setPay_id(4);
            payment.setIs_cod(0);
            payment.setEnabled(false);
            payment.setPay_code("wechatpay");
            payment.setIs_online(1);
            payment.setPay_config("");
            payment.setPay_desc("");
            payment.setPay_fee("0");
            payment.setPay_name("微信支付");
            payment.setPay_order(0);
            payList.add(payment);


            // Same positional insert as insertPayment(), done on the db handle passed in rather
            // than one taken from a Context, so it works while the table is still being created.
            for (int i=0;i<payList.size();i++){
                payment = payList.get(i);
                String sql = "INSERT INTO "+TableName+" VALUES(?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(sql, new Object[]{
                        payment.getPay_id(),
                        payment.getPay_code(),
                        payment.getPay_name(),
                        payment.getPay_desc(),
                        payment.getPay_order(),
                        payment.getPay_config(),
                        payment.getPay_fee(),
                        payment.getIs_cod(),
                        payment.getIs_online(),
                        payment.isEnabled()?1:0
                });
            }
        }
    }
}
