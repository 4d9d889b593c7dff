/*
 * Pairs a disease name with the url to open for it; Gson fills both by field name.
 */
package com.garlalin.bean;

/**
 * 饮食指导的病种，由 Gson 从 data[] 解析，点击打开 url
 */
public class DiseaseInfo {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
