/*
 * Carries one project entry as three strings: a display name, a target URL and a logo URL. Each is
 * null until set, and the class has only plain getters and setters.
 */
package com.garlalin.bean;

/**
 * 我的项目，由 Gson 从 data[] 解析
 */
public class ProjectInfo {

	private String name;
	private String url;
	private String logo_url;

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

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
}
