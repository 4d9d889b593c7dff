/*
 * Holds login point data: today's points, a count of sequential login days and a DayPoint list.
 * Accessors store and return values unchanged, so nothing here keeps the day count equal to the
 * list size; each value reads exactly as it was set.
 */
package com.garlalin.bean;

import java.util.List;

public class LoginPoints {

	private int login_points_for_today;
	private int sequential_logined_days;
	private List<DayPoint> sequential_logined_points;

	public int getLogin_points_for_today() {
		return login_points_for_today;
	}

	public void setLogin_points_for_today(int login_points_for_today) {
		this.login_points_for_today = login_points_for_today;
	}

	public int getSequential_logined_days() {
		return sequential_logined_days;
	}

	public void setSequential_logined_days(int sequential_logined_days) {
		this.sequential_logined_days = sequential_logined_days;
	}

	public List<DayPoint> getSequential_logined_points() {
		return sequential_logined_points;
	}

	public void setSequential_logined_points(List<DayPoint> sequential_logined_points) {
		this.sequential_logined_points = sequential_logined_points;
	}

}
