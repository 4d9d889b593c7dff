/*
 * Holds one category's id, catalog name and catalog_img value; Gson fills them by matching JSON
 * keys to these field names, so the names must not change.
 */
package com.garlalin.bean;

/**
 * 食材/食谱分类，由 Gson 从 data[] 解析
 */
public class CatagorySumInfo {

	private int id;
	private String catalog;
	private String catalog_img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getCatalog_img() {
		return catalog_img;
	}

	public void setCatalog_img(String catalog_img) {
		this.catalog_img = catalog_img;
	}
}
