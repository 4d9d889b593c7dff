/*
 * Holds one day's record: a date string, whether the day was achieved, and its point count, with
 * direct accessors and no checks.
 */
package com.garlalin.bean;

public class DayPoint {
	
	private String date;
	private boolean has_achieved;
	private int points;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isHas_achieved() {
		return has_achieved;
	}
	public void setHas_achieved(boolean has_achieved) {
		this.has_achieved = has_achieved;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}

	

}
