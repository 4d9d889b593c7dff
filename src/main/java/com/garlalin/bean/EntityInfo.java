/*
 * Holds a cuisine's id and name, filled by Gson from JSON keys of the same names.
 */
package com.garlalin.bean;

/**
 * 菜系，由 Gson 从 data[] 解析
 */
public class EntityInfo {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
