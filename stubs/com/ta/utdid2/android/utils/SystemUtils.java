// Stand-in for the utdid2 utility library: the Android version the device runs (e.g. "15").
package com.ta.utdid2.android.utils;

import android.os.Build;

public class SystemUtils {

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
