/*
 * Holds one stored reminder row; to act on a whole reminder, gather all rows sharing its clock_id.
 */
package com.garlalin.bean;

/**
 * 测量提醒闹钟的一行，来自 MeasureAlarmManageDB
 * alarmRepeat 为星期几（一周中的一天一行），同一 clock_id 的行组成一个提醒
 */
public class MeasureAlarmManageInfo {

	private int id;
	private int alarmState;
	/**
	 * Kept as text, with no parsing here.
	 */
	private String alarmTime;
	private int alarmRepeat;
	/**
	 * A string, so rows are grouped by string equality, not by number.
	 */
	private String clock_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAlarmState() {
		return alarmState;
	}

	public void setAlarmState(int alarmState) {
		this.alarmState = alarmState;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public int getAlarmRepeat() {
		return alarmRepeat;
	}

	public void setAlarmRepeat(int alarmRepeat) {
		this.alarmRepeat = alarmRepeat;
	}

	public String getClock_id() {
		return clock_id;
	}

	public void setClock_id(String clock_id) {
		this.clock_id = clock_id;
	}
}
