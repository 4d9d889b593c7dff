/*
 * Holds one step record: step count, distance, calories and time, filled by Gson from the records
 * array.
 */
package com.garlalin.bean;

/**
 * 计步历史记录，由 Gson 从 myself/step_records 的 data.records[] 解析，timestamp 为秒
 */
public class PedometerHistory {

	private int steps;
	/**
	 * distance and calories are doubles, so they keep fractional values.
	 */
	private double distance;
	private double calories;
	/**
	 * Multiply by 1000 for millisecond time APIs.
	 */
	private long timestamp;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
