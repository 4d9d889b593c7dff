/*
 * Pairs a start_time with one pressure average; Gson fills the fields by matching their names to
 * JSON keys, so keep them unchanged.
 */
package com.garlalin.bean;

/**
 * 呼吸机压力日均值，由 Gson 从 data[] 解析
 */
public class BreathPAvgInfo {

	private long start_time;
	private float p_avg;

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public float getP_avg() {
		return p_avg;
	}

	public void setP_avg(float p_avg) {
		this.p_avg = p_avg;
	}
}
