/*
 * Carries one visiting slot (weekday, duration, price, location and ci_type). Gson parses it, and
 * screens pass it to each other as a Parcelable. writeToParcel and the private Parcel constructor
 * work as a pair: they write and read the fields in the same fixed order. Android uses CREATOR to
 * rebuild instances from the parcel.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生出诊信息，随 ExpertInfo 由 Gson 解析，经 Intent 以 Parcelable 列表传递
 */
public class CallInfomation implements Parcelable {

	private String weekday;
	private String duration;
	private double price;
	private String location;
	private String ci_type;

	/**
	 * No-argument constructor used by Gson and by code that fills the fields through setters.
	 */
	public CallInfomation() {
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCi_type() {
		return ci_type;
	}

	public void setCi_type(String ci_type) {
		this.ci_type = ci_type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly; swapping two writeString calls
		// would silently swap those values on the receiving side.
		dest.writeString(weekday);
		dest.writeString(duration);
		dest.writeDouble(price);
		dest.writeString(location);
		dest.writeString(ci_type);
	}

	private CallInfomation(Parcel in) {
		weekday = in.readString();
		duration = in.readString();
		price = in.readDouble();
		location = in.readString();
		ci_type = in.readString();
	}

	public static final Parcelable.Creator<CallInfomation> CREATOR = new Parcelable.Creator<CallInfomation>() {
		@Override
		public CallInfomation createFromParcel(Parcel in) {
			return new CallInfomation(in);
		}

		@Override
		public CallInfomation[] newArray(int size) {
			return new CallInfomation[size];
		}
	};
}
