// Stand-in for the JPush push SDK: nothing is sent or received. Calls are taken and kept in static
// fields (debug mode, init, alias, notification builders, resumed state) for a test to read. The
// ACTION_* and EXTRA_* names are the intent action and extra names a push receiver reads.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean debugMode;
	private static boolean inited;
	private static boolean resumed;
	private static String alias;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only sets a flag; the real SDK registers with its push service here.
	 */
	public static void init(Context context) {
		inited = true;
	}

	/** Keeps the alias; a callback is told it is set (code 0). */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			// The callback runs at once on the calling thread; the real SDK answers later, after
			// contacting its servers.
			callback.gotResult(0, newAlias, null);
		}
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static boolean isInited() {
		return inited;
	}

	public static boolean isResumed() {
		return resumed;
	}

	public static String getAlias() {
		return alias;
	}

	public static BasicPushNotificationBuilder getPushNotificationBuilder(Integer id) {
		return builders.get(id);
	}
}
