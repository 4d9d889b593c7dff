/*
 * Groups blood-pressure readings into four series, one each for the day, week, month and year
 * ranges, each a list of BloodPressureInfo. It only holds the lists as given: the setters keep the
 * caller's list object, and any series left unset reads as null.
 */
package com.garlalin.bean;

import java.util.List;

public class BloodPressureChartInfo {
	private List<BloodPressureInfo> day;
	private List<BloodPressureInfo>  week;
	private List<BloodPressureInfo>  month;
	private List<BloodPressureInfo>  year;

	public List<BloodPressureInfo> getDay() {
		return day;
	}

	public void setDay(List<BloodPressureInfo> day) {
		this.day = day;
	}

	public List<BloodPressureInfo> getWeek() {
		return week;
	}

	public void setWeek(List<BloodPressureInfo> week) {
		this.week = week;
	}

	public List<BloodPressureInfo> getMonth() {
		return month;
	}

	public void setMonth(List<BloodPressureInfo> month) {
		this.month = month;
	}

	public List<BloodPressureInfo> getYear() {
		return year;
	}

	public void setYear(List<BloodPressureInfo> year) {
		this.year = year;
	}
}
