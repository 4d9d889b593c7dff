// Stand-in for the Umeng statistics SDK: nothing is sent. The activity-duration setting and the
// page and session starts and ends are taken and kept in static fields for a test to read.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static boolean activityDurationTrack = true;
	private static final List<String> calls = new ArrayList<String>();

	public static void openActivityDurationTrack(boolean open) {
		activityDurationTrack = open;
	}

	public static synchronized void onPageStart(String pageName) {
		calls.add("pageStart " + pageName);
	}

	public static synchronized void onPageEnd(String pageName) {
		calls.add("pageEnd " + pageName);
	}

	public static synchronized void onResume(Context context) {
		calls.add("resume");
	}

	public static synchronized void onPause(Context context) {
		calls.add("pause");
	}

	public static boolean isActivityDurationTrack() {
		return activityDurationTrack;
	}

	/** "pageStart <page>", "pageEnd <page>", "resume", "pause", in the order they came. */
	public static synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}
}
