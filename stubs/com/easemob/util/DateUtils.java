// Stand-in for the easemob chat SDK: the time shown beside a chat message: "HH:mm" today,
// "昨天 HH:mm" yesterday, "M月d日 HH:mm" earlier this year, "yyyy年M月d日 HH:mm" before that.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String getTimestampString(Date date) {
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		String pattern;
		if (!time.before(today)) {
			pattern = "HH:mm";
		} else if (!time.before(yesterday)) {
			pattern = "昨天 HH:mm";
		} else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
