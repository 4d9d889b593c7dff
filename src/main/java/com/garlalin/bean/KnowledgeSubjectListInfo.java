package com.garlalin.bean;

/**
 * 知识专题列表项，由 Gson 从 data[] 解析
 */
public class KnowledgeSubjectListInfo {

	private int id;
	private String title;
	private String thumburl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
}
