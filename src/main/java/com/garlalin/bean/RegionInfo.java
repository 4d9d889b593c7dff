/*
 * Holds one region record: its own id, a parent id, a name, a type number and an agency id, all
 * mutable through setters. It writes these five values to an Android Parcel in one fixed order and
 * reads them back the same way. CREATOR rebuilds instances from a Parcel for the framework.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 省市区，来自 RegionDBHelper 或由 Gson 解析，经 Intent 以 Parcelable 传递
 */
public class RegionInfo implements Parcelable {

	private int region_id;
	private int parent_id;
	private String region_name;
	private int region_type;
	private int agency_id;

	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public int getRegion_type() {
		return region_type;
	}

	public void setRegion_type(int region_type) {
		this.region_type = region_type;
	}

	public int getAgency_id() {
		return agency_id;
	}

	public void setAgency_id(int agency_id) {
		this.agency_id = agency_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Four ints and one string go out in a fixed order, and the reader must mirror it.
		// Swapping region_type and agency_id on one side only would still compile and run, but it
		// would exchange their values.
		dest.writeInt(region_id);
		dest.writeInt(parent_id);
		dest.writeString(region_name);
		dest.writeInt(region_type);
		dest.writeInt(agency_id);
	}

	public RegionInfo() {
	}

	private RegionInfo(Parcel in) {
		region_id = in.readInt();
		parent_id = in.readInt();
		// region_name may come back null if it was null when written.
		region_name = in.readString();
		region_type = in.readInt();
		agency_id = in.readInt();
	}

	public static final Parcelable.Creator<RegionInfo> CREATOR = new Parcelable.Creator<RegionInfo>() {
		@Override
		public RegionInfo createFromParcel(Parcel in) {
			return new RegionInfo(in);
		}

		@Override
		public RegionInfo[] newArray(int size) {
			return new RegionInfo[size];
		}
	};
}
