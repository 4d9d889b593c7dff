package com.garlalin.bean;

/**
 * 积分历史，由 Gson 从 data[] 解析（与成长值记录同样的三项：说明、时间、增减值）
 */
public class IntegralInfo {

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
