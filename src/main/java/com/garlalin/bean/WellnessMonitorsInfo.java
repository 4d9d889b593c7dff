/*
 * Plain holder for one health-monitoring item as it is read from and written to its table; it has
 * no logic, and name, slug and desc are stored as given.
 */
package com.garlalin.bean;

/**
 * 健康监测项目，存于 WellnessMonitorsDBHelper；open 为是否开启，editable 为是否可开关
 */
public class WellnessMonitorsInfo {

	private String name;
	private String slug;
	private String desc;
	/**
	 * The two flags are independent here: nothing in this class stops setOpen on an item whose
	 * editable is false.
	 */
	private boolean open;
	private boolean editable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
