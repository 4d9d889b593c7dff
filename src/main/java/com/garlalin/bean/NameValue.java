/*
 * Carries a label and an integer so the pair can be put into an Intent extra and rebuilt on the
 * other side through CREATOR.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 名称与数值（如餐次与其热量），经 Intent 以 Parcelable 传递
 */
public class NameValue implements Parcelable {

	private String name;
	private int value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(value);
	}

	public NameValue() {
	}

	private NameValue(Parcel in) {
		name = in.readString();
		value = in.readInt();
	}

	/**
	 * Android finds this field by the name CREATOR when it unparcels; newArray supplies typed
	 * arrays.
	 */
	public static final Parcelable.Creator<NameValue> CREATOR = new Parcelable.Creator<NameValue>() {
		@Override
		public NameValue createFromParcel(Parcel in) {
			return new NameValue(in);
		}

		@Override
		public NameValue[] newArray(int size) {
			return new NameValue[size];
		}
	};
}
