/*
 * One entry inside a CatelogInfo group, carrying medicine_type, form and name; it has no id, so
 * entries are told apart only by these strings.
 */
package com.garlalin.bean;

/**
 * 药品目录的子项
 */
public class CatelogSubInfo {

	private String medicine_type;
	private String form;
	private String name;

	public String getMedicine_type() {
		return medicine_type;
	}

	public void setMedicine_type(String medicine_type) {
		this.medicine_type = medicine_type;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
