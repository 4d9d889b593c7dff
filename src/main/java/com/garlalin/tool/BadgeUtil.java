/*
 * Stores the unread count in the shared client preferences; nothing is sent to a launcher.
 */
package com.garlalin.tool;

import android.content.Context;

import com.garlalin.config.ConstSysConfig;

/**
 * 应用图标角标（未读消息数）。No launcher here shows a badge, so the count is only kept, in the
 * "androidClient" preferences under "badge_count".
 */
public class BadgeUtil {

	private static final String KEY_BADGE_COUNT = "badge_count";

	public static void setBadgeCount(Context context, int count) {
		// Negative counts are stored as 0, so -3 becomes 0. commit writes synchronously.
		context.getSharedPreferences(ConstSysConfig.SYS_CUST_CLIENT, Context.MODE_PRIVATE).edit()
				.putInt(KEY_BADGE_COUNT, Math.max(0, count)).commit();
	}

	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}
