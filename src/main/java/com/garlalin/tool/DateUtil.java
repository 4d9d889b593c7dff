/*
 * Builds local-time day boundaries, formatted date strings, ages and alarm moments on
 * java.util.Calendar. Most methods start from dayStart, which snaps the current moment to midnight
 * and shifts it by whole days. They then format the result, read one of its fields, or turn it
 * into epoch milliseconds or seconds. Each format call creates its own SimpleDateFormat, so no
 * formatter state is shared between calls.
 */
package com.garlalin.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。All times are local time. Names ending in InMillis give milliseconds; getTimesmorning,
 * getTimesMonthnight and getIntervalDate give seconds, as their callers compare them with second
 * stamps. The String-returning forms that take a long take seconds, like the server's stamps;
 * the stamp2* forms take milliseconds.
 */
public class DateUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday 1 through
	 * Saturday 7.
	 */
	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Today at 00:00:00.000 plus the given number of days.
	 */
	private static Calendar dayStart(int dayOffset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The days are added after the time is zeroed, so Calendar carries across month and year
		// ends, e.g. an offset of 1 on a month's last day gives the 1st of the next month.
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		return c;
	}

	/**
	 * 今天零点（毫秒）
	 */
	public static long getTimesmorningInMillis() {
		return dayStart(0).getTimeInMillis();
	}

	/**
	 * 今天结束，即明天零点（毫秒）
	 */
	public static long getTimesnightInMillis() {
		// Same value as getNextmorning: the end of today is taken to be tomorrow's first instant.
		return dayStart(1).getTimeInMillis();
	}

	/**
	 * 明天零点（毫秒）
	 */
	public static long getNextmorning() {
		return dayStart(1).getTimeInMillis();
	}

	/**
	 * 今天早上 8 点（毫秒）
	 */
	public static long getMornigEightInMillis() {
		Calendar c = dayStart(0);
		c.set(Calendar.HOUR_OF_DAY, 8);
		return c.getTimeInMillis();
	}

	/**
	 * 今天零点（秒）
	 */
	public static long getTimesmorning() {
		return dayStart(0).getTimeInMillis() / 1000;
	}

	/**
	 * 本月结束，即下月 1 日零点（秒）
	 */
	public static long getTimesMonthnight() {
		Calendar c = dayStart(0);
		// Snapping to the 1st before adding a month gives midnight on the 1st of the following
		// month, whatever today's day number is.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * 今天是几号（1-31）
	 */
	public static int getTodayDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 今天，如 "2016年03月05日"
	 */
	public static String getChineseYearMonthDay() {
		return format("yyyy年MM月dd日", new Date());
	}

	/**
	 * 距今天 offset 天的日期，如 "2016年03月04日"（offset -1）
	 */
	public static String getNearTime(int offset) {
		return format("yyyy年MM月dd日", dayStart(offset).getTime());
	}

	/**
	 * 距今天 offset 天的那天是几号，如 "4"
	 */
	public static String getNearDay(int offset) {
		return String.valueOf(dayStart(offset).get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 距今天 offset 天的日期，如 "2016-03-04"
	 */
	public static String getNearDayTime(int offset) {
		return format("yyyy-MM-dd", dayStart(offset).getTime());
	}

	/**
	 * 今天，如 "2016-03-05"
	 */
	public static String getYearMonthDay() {
		return format("yyyy-MM-dd", new Date());
	}

	/**
	 * 秒级时间戳的日期，如 "2016-03-05"
	 */
	public static String getYearMonthDay(long seconds) {
		return format("yyyy-MM-dd", new Date(seconds * 1000L));
	}

	/**
	 * 秒级时间戳是星期几，如 "星期六"
	 */
	public static String getWeek(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000L);
		// Example: a stamp on a Saturday has DAY_OF_WEEK 7, which is index 6.
		return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 现在，如 "03-05 08:30"
	 */
	public static String getMonthDayHourMinute() {
		return format("MM-dd HH:mm", new Date());
	}

	/**
	 * 秒级时间戳，如 "03-05 08:30"
	 */
	public static String getMonthDayHourMinute(long seconds) {
		return format("MM-dd HH:mm", new Date(seconds * 1000L));
	}

	/**
	 * 毫秒时间戳，如 "2016年03月05日"
	 */
	public static String stamp2CnYMD(long millis) {
		return format("yyyy年MM月dd日", new Date(millis));
	}

	/**
	 * 毫秒时间戳，如 "2016-03-05 08:30"
	 */
	public static String stamp2DayTime(long millis) {
		return format("yyyy-MM-dd HH:mm", new Date(millis));
	}

	/**
	 * "yyyy-MM-dd" 的前一天零点；an unparsable date counts from today.
	 */
	public static Date getSpecifiedDayBefore(String specifiedDay) {
		return specifiedDayPlus(specifiedDay, -1);
	}

	/**
	 * "yyyy-MM-dd" 的后一天零点；an unparsable date counts from today.
	 */
	public static Date getSpecifiedDayAfter(String specifiedDay) {
		return specifiedDayPlus(specifiedDay, 1);
	}

	private static Date specifiedDayPlus(String specifiedDay, int days) {
		// Starting from today's midnight means an unparsable or null input leaves today as the
		// base, so the result becomes yesterday or tomorrow.
		Calendar c = dayStart(0);
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay));
		} catch (ParseException e) {
		} catch (NullPointerException e) {
		}
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * The start (00:00) of the day that lies days away from date, in seconds; -1 gives
	 * yesterday's start.
	 */
	public static long getIntervalDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		// Example: a date at 15:30 with days -1 gives the previous day at 00:00, divided by 1000
		// into seconds.
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * 由生日 "yyyy-MM-dd" 算周岁：full years up to today, one less when this year's birthday is
	 * still to come. An unparsable birthday gives 0.
	 */
	public static int tansToAge(String birthday) {
		if (birthday == null) {
			return 0;
		}
		Date birth;
		try {
			// DateFormat.parse(String) reads only a leading date, so text after a valid date is
			// accepted as well.
			birth = new SimpleDateFormat("yyyy-MM-dd").parse(birthday.trim());
		} catch (ParseException e) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar b = Calendar.getInstance();
		b.setTime(birth);
		// A birthday later than now gives 0 rather than a negative age.
		if (b.after(now)) {
			return 0;
		}
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// Example: someone born on the 10th of a month, asked on the 5th of that month in a later
		// year, has not had this year's birthday yet, so the year difference drops by one.
		if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * 闹钟下一次响铃时间（毫秒）。type 3 is a weekly alarm: week is the weekday, "1" Monday to
	 * "7" Sunday, and the result is the next such weekday at time "HH:mm" (today if that moment
	 * is still ahead, otherwise a week on). Any other type, or a week outside 1-7, gives the next
	 * "HH:mm" from now. An unparsable time counts as 00:00.
	 */
	public static long getNextAlarmTime(int type, String week, String time) {
		int hour = 0;
		int minute = 0;
		if (time != null) {
			// "8:30" splits into hour 8 and minute 30, and a bare "8" gives 08:00. If either part
			// fails to parse, both are reset to 0.
			String[] parts = time.trim().split(":");
			try {
				hour = Integer.parseInt(parts[0].trim());
				if (parts.length > 1) {
					minute = Integer.parseInt(parts[1].trim());
				}
			} catch (NumberFormatException e) {
				hour = 0;
				minute = 0;
			}
		}
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		// c now holds today at the requested time; the branches below only move it forward by
		// whole days.
		c.set(Calendar.MILLISECOND, 0);

		int weekDay = 0;
		try {
			// A null or non-numeric week becomes 0, which lies outside 1-7 and so takes the daily
			// branch.
			weekDay = week == null ? 0 : Integer.parseInt(week.trim());
		} catch (NumberFormatException e) {
			weekDay = 0;
		}
		if (type == 3 && weekDay >= 1 && weekDay <= 7) {
			// Calendar: Sunday 1 ... Saturday 7; here: Monday 1 ... Sunday 7
			int target = weekDay == 7 ? Calendar.SUNDAY : weekDay + 1;
			// Example: a Monday alarm (target 2) asked on a Wednesday (4) gives diff -2. That
			// wraps to 5, which lands on the next Monday.
			int diff = target - c.get(Calendar.DAY_OF_WEEK);
			if (diff < 0) {
				diff += 7;
			}
			c.add(Calendar.DAY_OF_MONTH, diff);
			// On the target weekday, a time at or before now moves a whole week ahead, so the
			// weekly result is always later than now.
			if (c.getTimeInMillis() <= now) {
				c.add(Calendar.DAY_OF_MONTH, 7);
			}
		} else if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}
}
