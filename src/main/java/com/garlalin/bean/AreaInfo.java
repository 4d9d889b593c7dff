/*
 * Holds an area id and name parsed by Gson and made Parcelable so a chosen area can be passed
 * through an Intent. writeToParcel and the private Parcel constructor handle the two fields in the
 * same order.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地区，由 Gson 从 data[] 解析，经 Intent 以 Parcelable 传递
 */
public class AreaInfo implements Parcelable {

	private int id;
	private String name;

	public AreaInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int comes first, then the string; the Parcel constructor reads them in that same
		// order.
		dest.writeInt(id);
		dest.writeString(name);
	}

	private AreaInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	public static final Parcelable.Creator<AreaInfo> CREATOR = new Parcelable.Creator<AreaInfo>() {
		@Override
		public AreaInfo createFromParcel(Parcel in) {
			return new AreaInfo(in);
		}

		@Override
		public AreaInfo[] newArray(int size) {
			return new AreaInfo[size];
		}
	};
}
