/*
 * Wraps android.util.Log; String.valueOf turns a null message into "null" before it is logged.
 */
package com.garlalin.log;

/**
 * 日志工具：经 android.util.Log 输出。D、E 为调试和错误日志的开关，调用处先判断再输出。
 */
public class Log {
	/**
	 * These methods never read the flags; only callers that check them skip logging.
	 */
	public static boolean D = true;
	public static boolean E = true;

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
