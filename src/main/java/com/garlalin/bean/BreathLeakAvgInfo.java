/*
 * Pairs a start_time with one leak average; the field names must equal the JSON keys, because Gson
 * matches them by name when parsing.
 */
package com.garlalin.bean;

/**
 * 呼吸机漏气量日均值，由 Gson 从 data[] 解析
 */
public class BreathLeakAvgInfo {

	private long start_time;
	private float leak_avg;

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public float getLeak_avg() {
		return leak_avg;
	}

	public void setLeak_avg(float leak_avg) {
		this.leak_avg = leak_avg;
	}
}
