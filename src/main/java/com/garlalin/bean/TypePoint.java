/*
 * Plain holder for one point task's type, point, rate and max_point, filled by Gson by field name,
 * so a renamed field is left at its default 0 or null.
 */
package com.garlalin.bean;

/**
 * 积分任务（type 为 login、invite_friends_register、step_counter），由 Gson 随 HomePoint.point_task 解析
 */
public class TypePoint {

	private String type;
	private int point;
	private float rate;
	private int max_point;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getMax_point() {
		return max_point;
	}

	public void setMax_point(int max_point) {
		this.max_point = max_point;
	}
}
