/*
 * Holds one glucose record and turns its seconds-based timestamp into display text and a chart x
 * value. getTimeStamp formats the moment with the caller's SimpleDateFormat; initChartValue
 * overwrites hour from the same moment, so call it before reading getHour for the chart.
 */
package com.garlalin.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 血糖记录，由 Gson 从 data[] 解析，经 Bundle 以 Serializable 传递
 * type 为测量时段（0 空腹 … 7 凌晨），confirmed 0 为未确认，source 0 为设备上传
 */
public class GlucoseRecord implements Serializable {

	/**
	 * Fixed so records serialized into a Bundle still read back when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private double value;
	private int level;
	private int type;
	private int source;
	private int confirmed;
	private String comment;
	private String suggestion;
	private long timestamp;
	/**
	 * Hour of day as a fraction; set by Gson and replaced by initChartValue when timestamp is
	 * positive.
	 */
	private double hour;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(int confirmed) {
		this.confirmed = confirmed;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getHour() {
		return hour;
	}

	public void setHour(double hour) {
		this.hour = hour;
	}

	/**
	 * 按 sdf 格式化测量时间（timestamp 为秒）
	 */
	public String getTimeStamp(SimpleDateFormat sdf) {
		// Multiplied by 1000 because Date takes milliseconds.
		return sdf.format(new Date(timestamp * 1000L));
	}

	/**
	 * 曲线的 x 值：测量时刻在一天中的小时数（如 7:30 为 7.5），按 sdf 的时区计算。
	 * 没有 timestamp 时保留服务端给的 hour。
	 */
	public void initChartValue(SimpleDateFormat sdf) {
		if (timestamp > 0) {
			Calendar calendar = Calendar.getInstance(sdf.getTimeZone());
			calendar.setTimeInMillis(timestamp * 1000L);
			// Dividing by 60.0 keeps the fraction: 7:45 gives 7 + 45/60.0 = 7.75, whereas integer
			// division would give 7. Seconds are ignored, so 7:45:59 also gives 7.75.
			hour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;
		}
	}
}
