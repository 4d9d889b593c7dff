/*
 * Holds one named service and whether it is enabled, and moves both through an Android Parcel: the
 * name as a string, then the flag as one byte. The private constructor that CREATOR calls reads
 * them back in that order.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生的一项服务及其开关（service 为 phone、booking、im），随 ExpertInfo.services_status 解析与传递
 */
public class ServiceInfo implements Parcelable {

	private String service;
	private boolean enable;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(service);
		dest.writeByte((byte) (enable ? 1 : 0));
	}

	public ServiceInfo() {
	}

	private ServiceInfo(Parcel in) {
		service = in.readString();
		// Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
		enable = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ServiceInfo> CREATOR = new Parcelable.Creator<ServiceInfo>() {
		@Override
		public ServiceInfo createFromParcel(Parcel in) {
			return new ServiceInfo(in);
		}

		@Override
		public ServiceInfo[] newArray(int size) {
			return new ServiceInfo[size];
		}
	};
}
