/*
 * Holds one expert forum entry: title, type, cover image address and doctor name, all kept as
 * strings with no conversion or check.
 */
package com.garlalin.bean;

/**
 * 专家论坛条目
 */
public class ForumSummaryInfo {

	private String title;
	/**
	 * type is a free string; no values are checked here.
	 */
	private String type;
	private String cover_thumb;
	private String doctor_name;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCover_thumb() {
		return cover_thumb;
	}

	public void setCover_thumb(String cover_thumb) {
		this.cover_thumb = cover_thumb;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
}
