/*
 * Pairs an option's displayed title with its value string; Gson fills both from each options[]
 * element.
 */
package com.garlalin.bean;

/**
 * 选项（标题和取值），由 Gson 从 options[] 解析
 */
public class AnswerInfo {

	private String title;
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
