// Stand-in for the utdid2 utility library: a string is empty when it is null or has no characters.
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
