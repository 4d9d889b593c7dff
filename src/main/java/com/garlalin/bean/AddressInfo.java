/*
 * Carries one delivery address between screens and to and from the server. Gson fills and
 * serialises the fields by their names, and Parcelable lets the object travel in an Intent.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order
 * and with the same types, and CREATOR connects the Parcel constructor to Android. Each region
 * level has both a numeric id and a display name.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址，由 Gson 解析和提交，经 Intent 以 Parcelable 传递
 */
public class AddressInfo implements Parcelable {

	/**
	 * Gson matches these field names to JSON keys by default, so renaming a field changes which
	 * key it reads and writes.
	 */
	private int address_id;
	private int user_id;
	private String consignee;
	private String mobile;
	private String zipcode;
	/**
	 * province, city and district each pair an int id with a separate name field. Nothing here
	 * keeps an id and its name consistent, so setters must be called in pairs.
	 */
	private int province;
	private String province_name;
	private int city;
	private String city_name;
	private int district;
	private String district_name;
	private String address;
	private String best_time;

	/**
	 * The public no-argument constructor serves Gson and ordinary callers; the private Parcel
	 * constructor is reached only through CREATOR.
	 */
	public AddressInfo() {
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getDistrict() {
		return district;
	}

	public void setDistrict(int district) {
		this.district = district;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBest_time() {
		return best_time;
	}

	public void setBest_time(String best_time) {
		this.best_time = best_time;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the written values are file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in the Parcel constructor field for field and type
		// for type. Adding a field to only one side shifts every later read and garbles the
		// object.
		dest.writeInt(address_id);
		dest.writeInt(user_id);
		dest.writeString(consignee);
		dest.writeString(mobile);
		dest.writeString(zipcode);
		dest.writeInt(province);
		dest.writeString(province_name);
		dest.writeInt(city);
		dest.writeString(city_name);
		dest.writeInt(district);
		dest.writeString(district_name);
		dest.writeString(address);
		dest.writeString(best_time);
	}

	/**
	 * Mirrors writeToParcel exactly; readString returns null where writeString wrote null, so
	 * absent strings survive the round trip.
	 */
	private AddressInfo(Parcel in) {
		address_id = in.readInt();
		user_id = in.readInt();
		consignee = in.readString();
		mobile = in.readString();
		zipcode = in.readString();
		province = in.readInt();
		province_name = in.readString();
		city = in.readInt();
		city_name = in.readString();
		district = in.readInt();
		district_name = in.readString();
		address = in.readString();
		best_time = in.readString();
	}

	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel;
	 * newArray supports reading typed arrays.
	 */
	public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
		@Override
		public AddressInfo createFromParcel(Parcel in) {
			return new AddressInfo(in);
		}

		@Override
		public AddressInfo[] newArray(int size) {
			return new AddressInfo[size];
		}
	};
}
