/*
 * Holds one row of blood-pressure data: a date string with two readings, one for morning and one
 * for day. Either reading may be null until it is set.
 */
package com.garlalin.bean;

public class BloodPressureTableInfo {
	private String date;
	private BloodPressureInfo morning;
	private BloodPressureInfo day;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public BloodPressureInfo getMorning() {
		return morning;
	}

	public void setMorning(BloodPressureInfo morning) {
		this.morning = morning;
	}

	public BloodPressureInfo getDay() {
		return day;
	}

	public void setDay(BloodPressureInfo day) {
		this.day = day;
	}
}
