/*
 * Holds a health file section's name and target, both kept as plain strings with no parsing here.
 */
package com.garlalin.bean;

/**
 * 健康档案栏目，由 Gson 从 data[] 解析（字段名即服务端的键）
 */
public class HealthTitleInfo {

	private String name;
	private String target;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
