/*
 * Holds one point of the glucose curve: value, level and timestamp, each filled by Gson from the
 * key of the same name, with 0 for any missing key.
 */
package com.garlalin.bean;

/**
 * 血糖曲线上的一点，由 Gson 从 data[] 解析
 */
public class GlucoseChartItem {

	private double value;
	private int level;
	private long timestamp;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
