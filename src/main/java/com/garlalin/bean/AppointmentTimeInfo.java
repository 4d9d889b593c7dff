/*
 * Describes a bookable time slot parsed by Gson, plus a local checked flag for the user's
 * selection. It implements Parcelable so a chosen slot can travel in an Intent. The writer and the
 * private Parcel constructor must list the six fields in the same order. The boolean is carried as
 * an int because of how Parcel is used here.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可预约时段，由 Gson 从 data[] 解析，经 Intent 以 Parcelable 传递（checked 为本地选中状态）
 */
public class AppointmentTimeInfo implements Parcelable {

	private int id;
	private String date;
	private String type;
	private double price;
	private int available_count;
	/**
	 * Gson leaves checked at its default false when the JSON has no such key; because it is
	 * parcelled too, the selection survives passing through an Intent.
	 */
	private boolean checked;

	public AppointmentTimeInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getAvailable_count() {
		return available_count;
	}

	public void setAvailable_count(int available_count) {
		this.available_count = available_count;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(date);
		dest.writeString(type);
		dest.writeDouble(price);
		dest.writeInt(available_count);
		// The flag is written as 1 or 0 and read back as non-zero, since the platform's
		// writeBoolean exists only on newer API levels.
		dest.writeInt(checked ? 1 : 0);
	}

	private AppointmentTimeInfo(Parcel in) {
		id = in.readInt();
		date = in.readString();
		type = in.readString();
		price = in.readDouble();
		available_count = in.readInt();
		checked = in.readInt() != 0;
	}

	public static final Parcelable.Creator<AppointmentTimeInfo> CREATOR = new Parcelable.Creator<AppointmentTimeInfo>() {
		@Override
		public AppointmentTimeInfo createFromParcel(Parcel in) {
			return new AppointmentTimeInfo(in);
		}

		@Override
		public AppointmentTimeInfo[] newArray(int size) {
			return new AppointmentTimeInfo[size];
		}
	};
}
