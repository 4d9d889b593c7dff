/*
 * Carries a single category name, taken by Gson from each item's "name" key.
 */
package com.garlalin.bean;

/**
 * 社区精华分类，由 Gson 从 data[] 解析
 */
public class EssentialEntryInfo {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
