/*
 * Reads facts about the installed app and the device from the platform: the version name and the
 * channel tag from the package manager, connectivity from ConnectivityManager and step-sensor
 * support from the system features. Each getter is stateless and falls back to "", null or false
 * instead of throwing when the information is missing.
 */
package com.garlalin.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

/**
 * 系统信息：版本名、渠道、网络状态、计步传感器
 */
public class SystemUtil {

	/**
	 * 渠道号在 AndroidManifest.xml 的 application meta-data 中的名字
	 */
	private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

	/**
	 * 当前软件版本名（PackageManager 中的 versionName），e.g. "2.3.0"; "" when it can't be read.
	 */
	public static String getSoftwareVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 渠道号：the application meta-data UMENG_CHANNEL, or null when the manifest has none.
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(CHANNEL_META_KEY) != null) {
				// meta.get is used rather than getString because a channel written as a number is
				// stored in the bundle as a number, and getString would miss it; String.valueOf
				// turns either kind into text.
				return String.valueOf(meta.get(CHANNEL_META_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, e.g. in flight mode.
		return info != null && info.isConnected();
	}

	/**
	 * 4.4 及以上且有计步传感器（step counter 与 step detector）
	 */
	public static boolean isKitkatWithStepSensor(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
				&& pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
	}
}
