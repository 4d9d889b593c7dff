/*
 * Holds one lipid record and formats its time for display; it travels through a Bundle by Java
 * serialization, and all its fields are primitives or strings.
 */
package com.garlalin.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 血脂记录，由 Gson 从 blood_fats 的 data 解析，经 Bundle 以 Serializable 传递
 * level 0 偏低、1 正常、2 偏高，source 0 为设备上传，timestamp 为秒
 */
public class LipidRecord implements Serializable {

	/**
	 * Fixed so serialized forms stay readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private double hdlc;
	private int level;
	private int source;
	private String comment;
	private long timestamp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getHdlc() {
		return hdlc;
	}

	public void setHdlc(double hdlc) {
		this.hdlc = hdlc;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 按 sdf 格式化测量时间（timestamp 为秒）
	 */
	public String getTimeStamp(SimpleDateFormat sdf) {
		// Multiplying by 1000 turns seconds into the milliseconds Date expects; the text follows
		// sdf's pattern and time zone.
		return sdf.format(new Date(timestamp * 1000L));
	}
}
