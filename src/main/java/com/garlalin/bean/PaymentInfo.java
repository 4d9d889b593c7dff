/*
 * Describes one payment method: id, code, name, description, sort order, configuration and fee
 * strings, two integer flags and an enabled switch. writeToParcel and the private Parcel
 * constructor must list all ten fields in one shared order, and CREATOR rebuilds the object.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式，来自 PaymentDBHelper 或由 Gson 解析，经 Intent 以 Parcelable 传递
 */
public class PaymentInfo implements Parcelable {

	private int pay_id;
	private String pay_code;
	private String pay_name;
	private String pay_desc;
	private int pay_order;
	private String pay_config;
	/**
	 * Held as a String, so any arithmetic on it needs parsing first.
	 */
	private String pay_fee;
	/**
	 * is_cod and is_online are ints rather than booleans and are parceled with writeInt, unlike
	 * enabled.
	 */
	private int is_cod;
	private int is_online;
	private boolean enabled;

	public int getPay_id() {
		return pay_id;
	}

	public void setPay_id(int pay_id) {
		this.pay_id = pay_id;
	}

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public String getPay_desc() {
		return pay_desc;
	}

	public void setPay_desc(String pay_desc) {
		this.pay_desc = pay_desc;
	}

	public int getPay_order() {
		return pay_order;
	}

	public void setPay_order(int pay_order) {
		this.pay_order = pay_order;
	}

	public String getPay_config() {
		return pay_config;
	}

	public void setPay_config(String pay_config) {
		this.pay_config = pay_config;
	}

	public String getPay_fee() {
		return pay_fee;
	}

	public void setPay_fee(String pay_fee) {
		this.pay_fee = pay_fee;
	}

	public int getIs_cod() {
		return is_cod;
	}

	public void setIs_cod(int is_cod) {
		this.is_cod = is_cod;
	}

	public int getIs_online() {
		return is_online;
	}

	public void setIs_online(int is_online) {
		this.is_online = is_online;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order must be mirrored in the Parcel constructor, or later fields are
		// read from the wrong position.
		dest.writeInt(pay_id);
		dest.writeString(pay_code);
		dest.writeString(pay_name);
		dest.writeString(pay_desc);
		dest.writeInt(pay_order);
		dest.writeString(pay_config);
		dest.writeString(pay_fee);
		dest.writeInt(is_cod);
		dest.writeInt(is_online);
		// enabled travels as one byte, 1 or 0, and any non-zero byte reads back as true.
		dest.writeByte((byte) (enabled ? 1 : 0));
	}

	public PaymentInfo() {
	}

	private PaymentInfo(Parcel in) {
		pay_id = in.readInt();
		pay_code = in.readString();
		pay_name = in.readString();
		pay_desc = in.readString();
		pay_order = in.readInt();
		pay_config = in.readString();
		pay_fee = in.readString();
		is_cod = in.readInt();
		is_online = in.readInt();
		enabled = in.readByte() != 0;
	}

	/**
	 * Android looks this field up by name to rebuild a PaymentInfo from a Parcel, so keep it
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
		@Override
		public PaymentInfo createFromParcel(Parcel in) {
			return new PaymentInfo(in);
		}

		@Override
		public PaymentInfo[] newArray(int size) {
			return new PaymentInfo[size];
		}
	};
}
