/*
 * Keeps patient case records in a SQLite table, each with text content, a timestamp and up to six
 * images stored as comma-joined strings. insertCase flattens an image list into the img_1 to img_6
 * columns through convertImgToString, and getCases reads one page of a patient's cases newest
 * first, rebuilding images with convertStringToImg. The two converters must agree on the
 * four-field order: local file, local thumb, thumb url, full url.
 */
package com.garlalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.bean.CaseImgInfo;
import com.garlalin.bean.CaseInfo;

import java.util.ArrayList;
import java.util.List;

public class CaseDBHelper {

	private static String TableName = "CaseTable";

	public static void create(SQLiteDatabase database) {
		if (database != null) {
			database.execSQL("CREATE TABLE IF NOT EXISTS " +TableName
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id VARCHAR, content VARCHAR, img_1 VARCHAR, "
					+"img_2 VARCHAR,img_3 VARCHAR, img_4 VARCHAR,img_5 VARCHAR, img_6 VARCHAR, timestamp long  )");
		}

	}
	

	public static ArrayList<CaseInfo> getCases(String pid,int page,int page_size,Context context) {
		// Pages are numbered from 1: page 2 with page_size 10 gives start 10 and end 20, so the
		// query skips 10 rows and returns up to the next 10.
		int start=(page-1)*page_size;
		int end=page*page_size;
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		ArrayList<CaseInfo> infos=null;
		// With no database the method returns null rather than an empty list.
		if (db != null) {
			infos=new ArrayList<CaseInfo>();
			Cursor cursor = null;
			try {
				// LIMIT takes an offset and a row count
				cursor = db.rawQuery("SELECT * FROM " + TableName+ " where patient_id = ?  order by timestamp desc LIMIT ?,? "
						, new String[] { pid,String.valueOf(start),String.valueOf(end - start) });
				while (cursor.moveToNext()) {
					CaseInfo info=new CaseInfo();
					List<CaseImgInfo> img_infos=new ArrayList<CaseImgInfo>();
					info.setContent(cursor.getString(cursor.getColumnIndex("content")));
					info.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					// A null column means the slot was empty at insert time, so the image list
					// holds only filled slots, in slot order.
					String str_img_1=cursor.getString(cursor.getColumnIndex("img_1"));
					if (str_img_1!=null) {
						CaseImgInfo img_info_1=convertStringToImg(str_img_1);
						img_infos.add(img_info_1);
					}
					String str_img_2=cursor.getString(cursor.getColumnIndex("img_2"));
					if (str_img_2!=null) {
						CaseImgInfo img_info_2=convertStringToImg(str_img_2);
						img_infos.add(img_info_2);
					}
					String str_img_3=cursor.getString(cursor.getColumnIndex("img_3"));
					if (str_img_3!=null) {
						CaseImgInfo img_info_3=convertStringToImg(str_img_3);
						img_infos.add(img_info_3);
					}
					String str_img_4=cursor.getString(cursor.getColumnIndex("img_4"));
					if (str_img_4!=null) {
						CaseImgInfo img_info_4=convertStringToImg(str_img_4);
						img_infos.add(img_info_4);
					}
					String str_img_5=cursor.getString(cursor.getColumnIndex("img_5"));
					if (str_img_5!=null) {
						CaseImgInfo img_info_5=convertStringToImg(str_img_5);
						img_infos.add(img_info_5);
					}
					String str_img_6=cursor.getString(cursor.getColumnIndex("img_6"));
					if (str_img_6!=null) {
						CaseImgInfo img_info_6=convertStringToImg(str_img_6);
						img_infos.add(img_info_6);
					}
					info.setAnamnesis_images(img_infos);
					infos.add(info);
				}
			} catch (Exception e) {
				// A failure stops reading but keeps the cases already added to the list.
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return infos;

	}

	public static synchronized void insertCase(String patient_id,CaseInfo info,Context context) {
		List<CaseImgInfo> imgs = info.getAnamnesis_images();
		SQLiteDatabase db = DBHelperUtil.getDatabase(context);
		if (db != null) {
			// Images past the sixth are not stored; missing slots are written as null, which
			// getCases then skips.
			db.execSQL("INSERT INTO " +TableName+ " VALUES(null, ?,?,?,?,?,?,?,?,?)",
					new Object[] { patient_id, info.getContent(),
						imgs.size()>0?convertImgToString(imgs.get(0)):null,
						imgs.size()>1?convertImgToString(imgs.get(1)):null,
						imgs.size()>2?convertImgToString(imgs.get(2)):null,
						imgs.size()>3?convertImgToString(imgs.get(3)):null,
						imgs.size()>4?convertImgToString(imgs.get(4)):null,
						imgs.size()>5?convertImgToString(imgs.get(5)):null,
						info.getTimestamp() });
		}

	}
	

	public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Versions before 7 only gain the table; existing rows are not dropped here, and IF NOT
		// EXISTS leaves an existing table alone.
		if (oldVersion < 7) {
			create(database);
		}
	}

	/**
	 * Parses "local_file,local_thumb,thumb_url,full_url" back into an image.
	 */
	public static CaseImgInfo convertStringToImg(String str) {
		CaseImgInfo info = null;
		if (str != null) {
			info = new CaseImgInfo();
			// split drops trailing empty strings, so the string written for an image with only a
			// local file, "a.jpg,,,", yields one element and the later fields stay unset; blank
			// fields are skipped as well.
			String[] array = str.split(",");
			if (array.length > 0 && array[0] != null && !"".equals(array[0].trim())) {
				info.setLocal_file(array[0]);
			}
			if (array.length > 1 && array[1] != null && !"".equals(array[1].trim())) {
				info.setLocal_thumb(array[1]);
			}
			if (array.length > 2 && array[2] != null && !"".equals(array[2].trim())) {
				info.setThumb_url(array[2]);
			}
			if (array.length > 3 && array[3] != null && !"".equals(array[3].trim())) {
				info.setFull_url(array[3]);
			}
		}
		return info;
	}

	public static String convertImgToString(CaseImgInfo info) {
		// A non-null image always yields three commas, keeping each field at its position; a null
		// field leaves its slot empty, so local file a.jpg with full url f gives "a.jpg,,,f". A
		// null image yields null.
		String str = null;
		if (info != null) {
			if (info.getLocal_file() != null) {
				str = info.getLocal_file() + ",";
			} else {
				str = ",";
			}
			if (info.getLocal_thumb() != null) {
				str = str + info.getLocal_thumb() + ",";
			} else {
				str = str + ",";
			}

			if (info.getThumb_url() != null) {
				str = str + info.getThumb_url() + ",";
			} else {
				str = str + ",";
			}
			if (info.getFull_url() != null) {
				str = str + info.getFull_url();
			}
		}
		return str;
	}
}
