/*
 * Represents one stored blood pressure record with its readings, level, text fields, point value
 * and source code. Gson fills it, and it travels between screens as a Parcelable. writeToParcel
 * and the private Parcel constructor must handle all eleven fields in identical order and type. A
 * mismatch shifts every later value.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血压记录，由 Gson 解析，经 Intent 以 Parcelable 传递（source 1 为手动输入）
 */
public class BloodPressureInfoRecord implements Parcelable {

	private int id;
	private int sbp;
	private int dbp;
	private int level;
	private String acktype_i18n;
	private long timestamp;
	/**
	 * The numeric timestamp and the text time are independent fields; nothing in this class
	 * derives one from the other or keeps them in step.
	 */
	private String time;
	private String comment;
	private String suggestion;
	private int point;
	/**
	 * Stored as any int; apart from the value named in the class comment, its meaning lies with
	 * the code that reads it.
	 */
	private int source;

	public BloodPressureInfoRecord() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor; timestamp is the only long, so it
		// must be written with writeLong and read with readLong.
		dest.writeInt(id);
		dest.writeInt(sbp);
		dest.writeInt(dbp);
		dest.writeInt(level);
		dest.writeString(acktype_i18n);
		dest.writeLong(timestamp);
		dest.writeString(time);
		dest.writeString(comment);
		dest.writeString(suggestion);
		dest.writeInt(point);
		dest.writeInt(source);
	}

	/**
	 * Reads the eleven values in exactly the order they were written; strings written as null come
	 * back null.
	 */
	private BloodPressureInfoRecord(Parcel in) {
		id = in.readInt();
		sbp = in.readInt();
		dbp = in.readInt();
		level = in.readInt();
		acktype_i18n = in.readString();
		timestamp = in.readLong();
		time = in.readString();
		comment = in.readString();
		suggestion = in.readString();
		point = in.readInt();
		source = in.readInt();
	}

	/**
	 * Android finds this public static field by name to rebuild a record taken from an Intent.
	 */
	public static final Parcelable.Creator<BloodPressureInfoRecord> CREATOR = new Parcelable.Creator<BloodPressureInfoRecord>() {
		@Override
		public BloodPressureInfoRecord createFromParcel(Parcel in) {
			return new BloodPressureInfoRecord(in);
		}

		@Override
		public BloodPressureInfoRecord[] newArray(int size) {
			return new BloodPressureInfoRecord[size];
		}
	};
}
