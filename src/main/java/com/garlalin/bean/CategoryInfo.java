package com.garlalin.bean;

/**
 * 商城分类，由 Gson 从 data[] 解析
 */
public class CategoryInfo {

	private int cat_id;

	public int getCat_id() {
		return cat_id;
	}

	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}
}
