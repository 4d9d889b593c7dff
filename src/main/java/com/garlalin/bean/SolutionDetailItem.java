/*
 * Holds one detail row of three strings and carries them through an Android Parcel in the order
 * title, value, surfix. The private constructor reads them back in the same order, and CREATOR is
 * the factory Android uses to rebuild rows.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服药方案或用药记录的一行明细：title、value 与单位 surfix
 */
public class SolutionDetailItem implements Parcelable {

	private String title;
	private String value;
	private String surfix;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSurfix() {
		return surfix;
	}

	public void setSurfix(String surfix) {
		this.surfix = surfix;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All three are strings, so reordering either side would still run but swap the values;
		// for example, the unit string would land in value.
		dest.writeString(title);
		dest.writeString(value);
		dest.writeString(surfix);
	}

	public SolutionDetailItem() {
	}

	private SolutionDetailItem(Parcel in) {
		title = in.readString();
		value = in.readString();
		surfix = in.readString();
	}

	public static final Parcelable.Creator<SolutionDetailItem> CREATOR = new Parcelable.Creator<SolutionDetailItem>() {
		@Override
		public SolutionDetailItem createFromParcel(Parcel in) {
			return new SolutionDetailItem(in);
		}

		@Override
		public SolutionDetailItem[] newArray(int size) {
			return new SolutionDetailItem[size];
		}
	};
}
