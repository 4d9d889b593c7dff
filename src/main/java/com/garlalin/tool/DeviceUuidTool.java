/*
 * Keeps one device id per install. The first DeviceUuidTool constructed reads the id from
 * SharedPreferences, or writes a new one there, and caches it in a static field. getDeviceUuid
 * returns that field, so a constructor must run before the getter yields a value.
 */
package com.garlalin.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlalin.config.ConstSysConfig;

import java.util.UUID;

/**
 * 设备唯一标识：a random UUID made on the first start and kept in the "androidClient"
 * preferences under ConstSysConfig.KEY_DEVICE_ID, so it stays the same across starts until the
 * app's data is cleared. Constructing the tool loads or makes it.
 */
public class DeviceUuidTool {

	/**
	 * volatile lets the unlocked null check see a value that another thread published completely.
	 */
	private static volatile String uuid;

	public DeviceUuidTool(Context context) {
		if (uuid == null) {
			synchronized (DeviceUuidTool.class) {
				if (uuid == null) {
					SharedPreferences prefs = context.getSharedPreferences(
							ConstSysConfig.SYS_CUST_CLIENT, Context.MODE_PRIVATE);
					String id = prefs.getString(ConstSysConfig.KEY_DEVICE_ID, null);
					if (id == null) {
						id = UUID.randomUUID().toString();
						// commit writes synchronously, so the id is stored before the constructor
						// returns.
						prefs.edit().putString(ConstSysConfig.KEY_DEVICE_ID, id).commit();
					}
					uuid = id;
				}
			}
		}
	}

	/**
	 * The device id, or null before the tool has been constructed.
	 */
	public static String getDeviceUuid() {
		return uuid;
	}
}
