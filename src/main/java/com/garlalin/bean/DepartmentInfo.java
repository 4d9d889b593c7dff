/*
 * Holds a department's id and name, filled by Gson from JSON keys with the same names.
 */
package com.garlalin.bean;

/**
 * 科室，由 Gson 从 data[] 解析
 */
public class DepartmentInfo {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
