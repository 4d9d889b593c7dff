/*
 * Holds a shop category's cat_id and cat_name; Gson fills them by field name, so the names must
 * match the JSON keys.
 */
package com.garlalin.bean;

/**
 * 商城分类，由 Gson 从 data[] 解析
 */
public class CategoryInfo {

	private int cat_id;
	private String cat_name;

	public int getCat_id() {
		return cat_id;
	}

	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
}
