/*
 * Stores shopping-cart items in a local SQLite table keyed by goods id and user id, and maps rows
 * to and from ShoppingCarInfo beans. create and upgrade build the schema on a SQLiteDatabase
 * passed in, while the read and write methods fetch their database through
 * DBHelperUtil.getDatabase from a Context. The writing methods are static synchronized, so they
 * serialize on the class object; the two readers are not synchronized. Booleans are stored as 1 or
 * 0 and read back as true only for 1.
 */
package com.garlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.ShoppingCarInfo;

import java.util.ArrayList;
import java.util.List;

public class CartInfoDBHelper {
	/**
	 * Every statement below builds its SQL by concatenating this string, so it must stay a valid
	 * bare table name.
	 */
	private static String TableName = "CartTable";

	/**
	 * IF NOT EXISTS makes repeat calls harmless, and a null database is ignored; the column order
	 * declared here is what the positional INSERT statements below depend on.
	 */
	public static void create(SQLiteDatabase database) {
		if (database != null) {
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TableName
							+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, goods_id INTEGER, user_id INTEGER , goods_sn VARCHAR, "
							+ "goods_name VARCHAR, market_price decimal(10,2) , goods_price decimal(10,2), goods_number INTEGER, "
							+ "goods_thumb VARCHAR, goods_detail INTEGER, goods_check INTEGER,  is_real INTEGER,"
							+ "goods_attr_id VARCHAR, goods_attr VARCHAR)");
		}
	}

	public static synchronized void delAllCart(Context context) {
		try {
			SQLiteDatabase db = DBHelperUtil.getDatabase(context);
			// The where clause 1=1 matches every row, so items of all users are removed; any
			// exception, including one from a null database, is printed and swallowed.
			db.delete(TableName, "1=1", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static synchronized void delCart(ShoppingCarInfo cart, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			// Removes every row matching both the item's goods id and user id, so duplicate rows
			// for that pair go together; unlike delAllCart, exceptions reach the caller.
			db.delete(TableName, "goods_id = ? and user_id = ? ",
					new String[] {String.valueOf(cart.getGoods_id()), String.valueOf(cart.getUser_id())});
		}

	}

	public static List<ShoppingCarInfo> getCartList(int user_id, Context context) {
		List<ShoppingCarInfo> list = null;
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		// The list is created before the query, so callers get an empty list rather than null when
		// nothing matches; if reading fails partway, rows read so far stay in it.
		list = new ArrayList<ShoppingCarInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + TableName + " where user_id = ?",
					new String[] { String.valueOf(user_id) });
			while (cursor.moveToNext()) {
				ShoppingCarInfo ifo = new ShoppingCarInfo();
				ifo.setGoods_id(cursor.getInt(cursor.getColumnIndex("goods_id")));
				ifo.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
				ifo.setGoods_sn(cursor.getString(cursor.getColumnIndex("goods_sn")));
				ifo.setGoods_name(cursor.getString(cursor.getColumnIndex("goods_name")));
				ifo.setMarket_price(cursor.getDouble(cursor.getColumnIndex("market_price")));
				ifo.setGoods_price(cursor.getDouble(cursor.getColumnIndex("goods_price")));
				ifo.setGoods_number(cursor.getInt(cursor.getColumnIndex("goods_number")));
				ifo.setGoods_thumb(cursor.getString(cursor.getColumnIndex("goods_thumb")));
				ifo.setGoods_detail(cursor.getString(cursor.getColumnIndex("goods_detail")));
				// Any stored value other than 1, including 0, reads as false.
				ifo.setIs_real(cursor.getInt(cursor.getColumnIndex("is_real")) == 1 ? true : false);
				ifo.setGoods_check(cursor.getInt(cursor.getColumnIndex("goods_check")) == 1 ? true : false);
				ifo.setGoods_attr(cursor.getString(cursor.getColumnIndex("goods_attr")));
				ifo.setGoods_attr_id(cursor.getString(cursor.getColumnIndex("goods_attr_id")));
				list.add(ifo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return list;
	}

	public static ShoppingCarInfo getCart(int user_id, int goods_id, Context context) {
		ShoppingCarInfo cart = null;
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		Cursor cursor = null;
		// A blank bean is returned when no row matches, so callers cannot test the result for
		// null; if several rows match, each overwrites the fields and the last one read wins.
		cart = new ShoppingCarInfo();
		try {
			cursor = db.rawQuery("SELECT * FROM " + TableName + " where goods_id = ? and user_id = ?",
					new String[] {String.valueOf(goods_id), String.valueOf(user_id)});
			while (cursor.moveToNext()) {
				cart.setGoods_id(cursor.getInt(cursor.getColumnIndex("goods_id")));
				cart.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
				cart.setGoods_sn(cursor.getString(cursor.getColumnIndex("goods_sn")));
				cart.setGoods_name(cursor.getString(cursor.getColumnIndex("goods_name")));
				cart.setMarket_price(cursor.getDouble(cursor.getColumnIndex("market_price")));
				cart.setGoods_price(cursor.getDouble(cursor.getColumnIndex("goods_price")));
				cart.setGoods_number(cursor.getInt(cursor.getColumnIndex("goods_number")));
				cart.setGoods_thumb(cursor.getString(cursor.getColumnIndex("goods_thumb")));
				cart.setGoods_detail(cursor.getString(cursor.getColumnIndex("goods_detail")));
				cart.setIs_real(cursor.getInt(cursor.getColumnIndex("is_real")) == 1 ? true : false);
				cart.setGoods_check(cursor.getInt(cursor.getColumnIndex("goods_check")) == 1 ? true : false);
				cart.setGoods_attr(cursor.getString(cursor.getColumnIndex("goods_attr")));
				cart.setGoods_attr_id(cursor.getString(cursor.getColumnIndex("goods_attr_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return cart;
	}

	public static synchronized void insertAllCart(List<ShoppingCarInfo> list, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			ShoppingCarInfo cart = null;
			// Only items whose check flag is set are written, so every row from this path has
			// goods_check 1; no existing-row check is made, unlike insertCart.
			for (int i = 0; i < list.size(); i++) {
				cart = list.get(i);
				if (cart.isGoods_check()) {
					// The leading null lets AUTOINCREMENT assign id, and the thirteen placeholders
					// follow create's column order, ending with goods_attr_id then goods_attr.
					db.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
							cart.getGoods_id(), cart.getUser_id(), cart.getGoods_sn(), cart.getGoods_name(),
							cart.getMarket_price(), cart.getGoods_price(), cart.getGoods_number(),
							cart.getGoods_thumb(), cart.getGoods_detail(), cart.isGoods_check() ? 1 : 0,
							cart.isIs_real() ? 1 : 0, cart.getGoods_attr_id(), cart.getGoods_attr() });
				}
			}
		}
	}

	/**
	 * Inserts the item only if no row exists yet for its goods and user.
	 */
	public static synchronized void insertCart(ShoppingCarInfo cart, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT goods_id FROM " + TableName + " where goods_id = ? and user_id = ? ",
						new String[] { String.valueOf(cart.getGoods_id()), String.valueOf(cart.getUser_id()) });
				// With a match the call writes nothing, so quantity and price in the existing row
				// stay as they were; errors from the query or the insert are printed and
				// swallowed.
				if (cursor.getCount() <= 0) {
					db.execSQL("INSERT INTO " + TableName + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
							cart.getGoods_id(), cart.getUser_id(), cart.getGoods_sn(), cart.getGoods_name(),
							cart.getMarket_price(), cart.getGoods_price(), cart.getGoods_number(),
							cart.getGoods_thumb(), cart.getGoods_detail(), cart.isGoods_check() ? 1 : 0,
							cart.isIs_real() ? 1 : 0, cart.getGoods_attr_id(), cart.getGoods_attr() });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		}
	}

	public static synchronized void updateCart(ShoppingCarInfo info, Context context) {
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			ContentValues v = new ContentValues();
			v.put("goods_id", info.getGoods_id());
			v.put("user_id", info.getUser_id());
			v.put("goods_sn", info.getGoods_sn());
			v.put("goods_name", info.getGoods_name());
			v.put("market_price", info.getMarket_price());
			v.put("goods_price", info.getGoods_price());
			v.put("goods_number", info.getGoods_number());
			v.put("goods_thumb", info.getGoods_thumb());
			v.put("goods_detail", info.getGoods_detail());
			v.put("goods_check", info.isGoods_check() ? 1 : 0);
			v.put("is_real", info.isIs_real() ? 1 : 0);
			v.put("goods_attr_id", info.getGoods_attr_id());
			v.put("goods_attr", info.getGoods_attr());

			// Every column is rewritten from the bean and rows are matched by the goods id and
			// user id it carries, so no row is created when none matches.
			db.update(TableName, v, "goods_id=? and user_id=?",
					new String[]{String.valueOf(info.getGoods_id()), String.valueOf(info.getUser_id())});
		}
	}

	public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// A database at version 17 or older loses all stored cart rows: the table is dropped and
		// rebuilt with the current schema.
		if (oldVersion <= 17) {
			database.execSQL("drop table if exists " + TableName);
			create(database);
		}
	}

}
