/*
 * Holds one selectable goods attribute: its ID, display value, price and whether it is selected.
 * It can be passed between Android components through Parcelable.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttrInfo implements Parcelable {
	private boolean is_select;
	private int goods_attr_id;
	private String attr_value;
	private double attr_price;

	public AttrInfo() {
		super();
	}

	public boolean isIs_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

	public int getGoods_attr_id() {
		return goods_attr_id;
	}

	public void setGoods_attr_id(int goods_attr_id) {
		this.goods_attr_id = goods_attr_id;
	}

	public String getAttr_value() {
		return attr_value;
	}

	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}

	public double getAttr_price() {
		return attr_price;
	}

	public void setAttr_price(double attr_price) {
		this.attr_price = attr_price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The selection flag travels as an int, 1 for selected and 0 otherwise, ahead of the ID,
		// value and price.
		dest.writeInt(is_select?1:0);
		dest.writeInt(goods_attr_id);
		dest.writeString(attr_value);
		dest.writeDouble(attr_price);
	}

	public static final Creator<AttrInfo> CREATOR = new Creator<AttrInfo>() {

		@Override
		public AttrInfo[] newArray(int size) {
			return new AttrInfo[size];

		}

		@Override
		public AttrInfo createFromParcel(Parcel in) {
			return new AttrInfo(in);
		}
	};

	private AttrInfo(Parcel source) {
		// Any non-zero int reads back as selected. The remaining fields are read in the order
		// writeToParcel wrote them: flag, ID, value, price.
		is_select=source.readInt()==0?false:true;
		goods_attr_id = source.readInt();
		attr_value = source.readString();
		attr_price = source.readDouble();
	}
}
