/*
 * Pairs a start_time with one AHI average; Gson maps JSON keys to these fields by name, so
 * renaming a field breaks parsing.
 */
package com.garlalin.bean;

/**
 * 呼吸机 AHI 日均值，由 Gson 从 data[] 解析
 */
public class BreathAhiAvgInfo {

	private long start_time;
	private float ahi_avg;

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public float getAhi_avg() {
		return ahi_avg;
	}

	public void setAhi_avg(float ahi_avg) {
		this.ahi_avg = ahi_avg;
	}
}
