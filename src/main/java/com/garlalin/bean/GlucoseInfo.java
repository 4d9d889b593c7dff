/*
 * Holds the latest glucose reading; because it is stored as Gson JSON, a renamed field would read
 * as 0 or null from entries already saved.
 */
package com.garlalin.bean;

/**
 * 最近一次血糖测量，Gson 序列化后存入 MonitorDBHelper
 */
public class GlucoseInfo {

	private double value;
	private int level;
	private String acktype;
	/**
	 * Kept as a separate string beside acktype; nothing here keeps the two in step.
	 */
	private String acktype_i18n;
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

	public String getAcktype() {
		return acktype;
	}

	public void setAcktype(String acktype) {
		this.acktype = acktype;
	}

	public String getAcktype_i18n() {
		return acktype_i18n;
	}

	public void setAcktype_i18n(String acktype_i18n) {
		this.acktype_i18n = acktype_i18n;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
