// Stand-in for the JPush push SDK: the look of push notifications (icon, flags, defaults), kept as
// given; no notification is built from it, nothing is pushed.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	/**
	 * The context is ignored, unlike the real builder.
	 */
	public BasicPushNotificationBuilder(Context context) {
	}
}
