/*
 * Holds a total point count and a list of TypePoint entries, exposed through accessors that store
 * and return values unchanged.
 */
package com.garlalin.bean;

import java.util.List;

public class HomePoint {

	private int total_point;
	private List<TypePoint> point_task;

	public int getTotal_point() {
		return total_point;
	}

	public void setTotal_point(int total_point) {
		this.total_point = total_point;
	}

	public List<TypePoint> getPoint_task() {
		return point_task;
	}

	public void setPoint_task(List<TypePoint> point_task) {
		this.point_task = point_task;
	}

}
