/*
 * Groups CatelogSubInfo items under one name; Gson builds the nested items list from a JSON array
 * of objects with matching keys.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 药品目录分组，由 Gson 从 data[] 解析
 */
public class CatelogInfo {

	private String name;
	private List<CatelogSubInfo> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CatelogSubInfo> getItems() {
		return items;
	}

	public void setItems(List<CatelogSubInfo> items) {
		this.items = items;
	}
}
