/*
 * One group of search results: type names the group, total holds the count reported for it, and
 * items holds the Search entries actually returned.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 搜索结果的一组（type 为分组键），由 Gson 解析
 */
public class DoctorSearchInfo {

	private String type;
	private int total;
	private List<Search> items;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Search> getItems() {
		return items;
	}

	public void setItems(List<Search> items) {
		this.items = items;
	}
}
