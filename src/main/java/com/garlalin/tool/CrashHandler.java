/*
 * Logs uncaught exceptions and then hands them to the handler that was in place before. Use is
 * getInstance() followed by init once at startup, after which every thread without its own handler
 * reports here.
 */
package com.garlalin.tool;

import android.content.Context;

import com.garlalin.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理：logs the crash with its stack trace, then passes it on to the handler
 * that was in place before init (the system's), which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/**
	 * A single eager instance, so every init call sees the same remembered previous handler.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Installs this handler as the default one, remembering the previous default. A second call
	 * changes nothing.
	 */
	public void init(Context context) {
		// Without this check, a second init would store this object as the previous handler, and
		// uncaughtException would then call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		// The full stack trace is written into a string so it goes out as a single log entry.
		ex.printStackTrace(new PrintWriter(writer));
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + "\n" + writer.toString());
		// If there was no earlier handler, the exception is only logged and this code does not end
		// the process.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
