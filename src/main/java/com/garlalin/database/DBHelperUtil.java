/*
 * Opens the app's single SQLite file through SQLiteOpenHelper and hands out its writable
 * connection. The first getWritableDatabase call runs onCreate on a fresh install, or onUpgrade
 * when the stored version is below DB_VERSION. Both fan out to every table helper in the same
 * fixed list.
 */
package com.garlalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlalin.config.ConstSysConfig;

/**
 * The app's one SQLite database: each table helper creates and upgrades its own table here.
 */
public class DBHelperUtil extends SQLiteOpenHelper {

	/** 数据库版本 */
	private static final int DB_VERSION = 42;

	private static DBHelperUtil instance;
	private static Context appContext;

	private DBHelperUtil(Context context) {
		super(context, ConstSysConfig.dbName, null, DB_VERSION);
	}

	/** 每个应用（Application）一个数据库连接 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// Within one process the application context is a single object, so the helper is normally
		// built once. If a different context arrives, the old helper is closed first, so two
		// helpers never hold the file open.
		if (instance == null || appContext != context.getApplicationContext()) {
			if (instance != null) {
				instance.close();
			}
			appContext = context.getApplicationContext();
			instance = new DBHelperUtil(appContext);
		}
		// The helper caches the open database, so later calls return the same connection without
		// reopening it.
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file does not yet exist; a table helper missing from
		// this list would have no table on a fresh install.
		AdvertDBHelper.create(db);
		AlarmManageDB.create(db);
		CartInfoDBHelper.create(db);
		CaseDBHelper.create(db);
		ClinicDBHelper.create(db);
		CustomTypeDBHelper.create(db);
		DeviceDBHelper.create(db);
		ExpertDBHelper.create(db);
		MeasureAlarmManageDB.create(db);
		MedicationDB.create(db);
		MedicationSolutionDB.create(db);
		MonitorDBHelper.create(db);
		PaymentDBHelper.create(db);
		PedometerUserDBHelper.create(db);
		RegionDBHelper.create(db);
		SearchHistoryDBHelper.create(db);
		TipDBHelper.create(db);
		UserDBHelper.create(db);
		WeightInfoDB.create(db);
		WellnessMonitorsDBHelper.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each helper receives both versions and decides for itself what to change; raising
		// DB_VERSION is what makes this run on existing installs.
		AdvertDBHelper.upgrade(db, oldVersion, newVersion);
		AlarmManageDB.upgrade(db, oldVersion, newVersion);
		CartInfoDBHelper.upgrade(db, oldVersion, newVersion);
		CaseDBHelper.upgrade(db, oldVersion, newVersion);
		ClinicDBHelper.upgrade(db, oldVersion, newVersion);
		CustomTypeDBHelper.upgrade(db, oldVersion, newVersion);
		DeviceDBHelper.upgrade(db, oldVersion, newVersion);
		ExpertDBHelper.upgrade(db, oldVersion, newVersion);
		MeasureAlarmManageDB.upgrade(db, oldVersion, newVersion);
		MedicationDB.upgrade(db, oldVersion, newVersion);
		MedicationSolutionDB.upgrade(db, oldVersion, newVersion);
		MonitorDBHelper.upgrade(db, oldVersion, newVersion);
		PaymentDBHelper.upgrade(db, oldVersion, newVersion);
		PedometerUserDBHelper.upgrade(db, oldVersion, newVersion);
		RegionDBHelper.upgrade(db, oldVersion, newVersion);
		SearchHistoryDBHelper.upgrade(db, oldVersion, newVersion);
		TipDBHelper.upgrade(db, oldVersion, newVersion);
		UserDBHelper.upgrade(db, oldVersion, newVersion);
		WeightInfoDB.upgrade(db, oldVersion, newVersion);
		WellnessMonitorsDBHelper.upgrade(db, oldVersion, newVersion);
	}
}
