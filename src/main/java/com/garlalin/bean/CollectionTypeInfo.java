/*
 * Holds one favourites category: an id, an int type code and a display name, each filled by Gson
 * from the JSON key of the same name.
 */
package com.garlalin.bean;

/**
 * 收藏分类，由 Gson 从 data[] 解析
 */
public class CollectionTypeInfo {

	private int id;
	private int type;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
