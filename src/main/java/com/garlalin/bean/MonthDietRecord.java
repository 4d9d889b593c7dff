/*
 * Pairs a month_day text label with an int calorie figure through plain accessors that do no
 * validation.
 */
package com.garlalin.bean;

public class MonthDietRecord {
	private String month_day;
	private int calory;

	public String getMonth_day() {
		return month_day;
	}

	public void setMonth_day(String month_day) {
		this.month_day = month_day;
	}

	public int getCalory() {
		return calory;
	}

	public void setCalory(int calory) {
		this.calory = calory;
	}

}
