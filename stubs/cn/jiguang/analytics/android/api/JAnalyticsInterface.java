// Stand-in for the JAnalytics statistics SDK: nothing is sent. Init, debug mode, page starts and
// ends and events are taken and kept in static fields for a test to read.
package cn.jiguang.analytics.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JAnalyticsInterface {

	private static boolean inited;
	private static boolean debugMode;
	private static final List<String> pages = new ArrayList<String>();
	private static final List<BrowseEvent> events = new ArrayList<BrowseEvent>();

	/**
	 * The context is ignored; the real SDK uses it to start collecting statistics.
	 */
	public static void init(Context context) {
		inited = true;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void onPageStart(Context context, String pageName) {
		pages.add("start " + pageName);
	}

	public static synchronized void onPageEnd(Context context, String pageName) {
		pages.add("end " + pageName);
	}

	public static synchronized void onEvent(Context context, BrowseEvent event) {
		events.add(event);
	}

	public static boolean isInited() {
		return inited;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/** "start <page>" and "end <page>", in the order they came. */
	public static synchronized List<String> getPages() {
		return new ArrayList<String>(pages);
	}

	public static synchronized List<BrowseEvent> getEvents() {
		return new ArrayList<BrowseEvent>(events);
	}
}
