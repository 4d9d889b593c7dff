/*
 * Carries one coupon's bonus_id, bonus_name and detail_url. Gson parses it, and screens pass it to
 * each other as a Parcelable. writeToParcel and the private constructor must handle the three
 * fields in the same order, the int first and then the two strings, so that CREATOR rebuilds an
 * equal object.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券（红包），由 Gson 解析，经 Intent 以 Parcelable 传递
 */
public class CouponInfo implements Parcelable {

	private int bonus_id;
	private String bonus_name;
	private String detail_url;

	/**
	 * No-argument constructor that Gson and setter-based code use.
	 */
	public CouponInfo() {
	}

	public int getBonus_id() {
		return bonus_id;
	}

	public void setBonus_id(int bonus_id) {
		this.bonus_id = bonus_id;
	}

	public String getBonus_name() {
		return bonus_name;
	}

	public void setBonus_name(String bonus_name) {
		this.bonus_name = bonus_name;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bonus_id);
		dest.writeString(bonus_name);
		dest.writeString(detail_url);
	}

	private CouponInfo(Parcel in) {
		bonus_id = in.readInt();
		bonus_name = in.readString();
		detail_url = in.readString();
	}

	public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
		@Override
		public CouponInfo createFromParcel(Parcel in) {
			return new CouponInfo(in);
		}

		@Override
		public CouponInfo[] newArray(int size) {
			return new CouponInfo[size];
		}
	};
}
