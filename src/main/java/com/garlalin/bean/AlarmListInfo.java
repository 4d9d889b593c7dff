/*
 * Groups the reminders that share one clock id into a single list entry with a time, repeat text
 * and state. It is passed between screens as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the four fields in the same order, and CREATOR exposes that constructor
 * to Android.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测量提醒列表的一项（同一 clock_id 的提醒合为一项），经 Intent 以 Parcelable 传递
 */
public class AlarmListInfo implements Parcelable {

	private String clockId;
	private String alarmTime;
	private String alarmRepeat;
	/**
	 * alarmState is stored as a plain int; this class gives its values no meaning and accepts any
	 * number.
	 */
	private int alarmState;

	public AlarmListInfo() {
	}

	public String getClockId() {
		return clockId;
	}

	public void setClockId(String clockId) {
		this.clockId = clockId;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getAlarmRepeat() {
		return alarmRepeat;
	}

	public void setAlarmRepeat(String alarmRepeat) {
		this.alarmRepeat = alarmRepeat;
	}

	public int getAlarmState() {
		return alarmState;
	}

	public void setAlarmState(int alarmState) {
		this.alarmState = alarmState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Three strings and then an int; the Parcel constructor must read them back in exactly
		// this order and with these types.
		dest.writeString(clockId);
		dest.writeString(alarmTime);
		dest.writeString(alarmRepeat);
		dest.writeInt(alarmState);
	}

	/**
	 * Mirrors the write order; a null string written earlier comes back as null.
	 */
	private AlarmListInfo(Parcel in) {
		clockId = in.readString();
		alarmTime = in.readString();
		alarmRepeat = in.readString();
		alarmState = in.readInt();
	}

	/**
	 * Android locates this field by name when it unparcels an AlarmListInfo from an Intent.
	 */
	public static final Parcelable.Creator<AlarmListInfo> CREATOR = new Parcelable.Creator<AlarmListInfo>() {
		@Override
		public AlarmListInfo createFromParcel(Parcel in) {
			return new AlarmListInfo(in);
		}

		@Override
		public AlarmListInfo[] newArray(int size) {
			return new AlarmListInfo[size];
		}
	};
}
