/*
 * Holds one ScheduleInfo for each of four ranges (day, week, month and year), in the same layout
 * as the chart series. It is plain storage with no logic, and an unset range reads as null.
 */
package com.garlalin.bean;

public class BloodPressureInfoSchedule {
	private ScheduleInfo day;
	private ScheduleInfo week;
	private ScheduleInfo month;
	private ScheduleInfo year;

	public ScheduleInfo getDay() {
		return day;
	}

	public void setDay(ScheduleInfo day) {
		this.day = day;
	}

	public ScheduleInfo getWeek() {
		return week;
	}

	public void setWeek(ScheduleInfo week) {
		this.week = week;
	}

	public ScheduleInfo getMonth() {
		return month;
	}

	public void setMonth(ScheduleInfo month) {
		this.month = month;
	}

	public ScheduleInfo getYear() {
		return year;
	}

	public void setYear(ScheduleInfo year) {
		this.year = year;
	}
}
