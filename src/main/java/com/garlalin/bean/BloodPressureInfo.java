/*
 * Keeps the latest blood pressure reading, which is serialised by Gson and stored. Because Gson
 * writes and reads the fields by name, renaming a field makes stored records unreadable into it.
 */
package com.garlalin.bean;

/**
 * 最近一次血压测量，Gson 序列化后存入 MonitorDBHelper
 */
public class BloodPressureInfo {

	private int sbp;
	private int dbp;
	private int level;
	private String acktype_i18n;
	/**
	 * A long keeps large epoch-style numbers intact through the Gson round trip, where an int
	 * would truncate them.
	 */
	private long timestamp;

	public int getSbp() {
		return sbp;
	}

	public void setSbp(int sbp) {
		this.sbp = sbp;
	}

	public int getDbp() {
		return dbp;
	}

	public void setDbp(int dbp) {
		this.dbp = dbp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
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
