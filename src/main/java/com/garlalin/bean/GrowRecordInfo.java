/*
 * Holds one growth-value entry: a title, a time and an int change, filled by Gson with 0 for any
 * missing number.
 */
package com.garlalin.bean;

/**
 * 成长值记录，由 Gson 从 data[] 解析
 */
public class GrowRecordInfo {

	private String title;
	private long time;
	private int value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
