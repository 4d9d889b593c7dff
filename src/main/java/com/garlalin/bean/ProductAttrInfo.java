/*
 * Describes one product attribute with its selectable AttrInfo values in goods_attr, and carries
 * it between Android components as a Parcelable. ProductSpecificationInfo walks goods_attr to
 * total prices and to record selections. The parcel writer and the private Parcel constructor must
 * agree on field order and encoding.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductAttrInfo implements Parcelable {

	private int attr_id;
	private String attr_name;
	private String attr_group;
	private boolean is_linked;
	private boolean attr_type;
	private String datas;
	private List<AttrInfo> goods_attr;

	public ProductAttrInfo() {
	}

	public int getAttr_id() {
		return attr_id;
	}

	public void setAttr_id(int attr_id) {
		this.attr_id = attr_id;
	}

	public String getAttr_name() {
		return attr_name;
	}

	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}

	public String getAttr_group() {
		return attr_group;
	}

	public void setAttr_group(String attr_group) {
		this.attr_group = attr_group;
	}

	public boolean isIs_linked() {
		return is_linked;
	}

	public void setIs_linked(boolean is_linked) {
		this.is_linked = is_linked;
	}

	public boolean isAttr_type() {
		return attr_type;
	}

	public void setAttr_type(boolean attr_type) {
		this.attr_type = attr_type;
	}

	public List<AttrInfo> getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(List<AttrInfo> goods_attr) {
		this.goods_attr = goods_attr;
	}

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.attr_id);
		dest.writeString(this.attr_name);
		dest.writeString(this.attr_group);
		// Booleans are written as 4-byte ints here, not single bytes, and the constructor reads
		// them back with readInt, so both sides must change together.
		dest.writeInt((this.is_linked) ? 1 : 0);
		dest.writeInt((this.attr_type) ? 1 : 0);
		dest.writeString(this.datas);
		// writeList stores each element's type alongside it and writes a null list as a marker.
		// The constructor reads the list back with AttrInfo's class loader so the elements can be
		// re-created, and a null list reads back as null.
		dest.writeList(goods_attr);
	}

	public static final Parcelable.Creator<ProductAttrInfo> CREATOR = new Parcelable.Creator<ProductAttrInfo>() {
		@Override
		public ProductAttrInfo createFromParcel(Parcel in) {
			return new ProductAttrInfo(in);
		}

		@Override
		public ProductAttrInfo[] newArray(int size) {
			return new ProductAttrInfo[size];
		}
	};

	private ProductAttrInfo(Parcel in) {
		attr_id = in.readInt();
		attr_name = in.readString();
		attr_group = in.readString();
		is_linked = in.readInt() != 0;
		attr_type = in.readInt() != 0;
		datas = in.readString();
		goods_attr = in.readArrayList(AttrInfo.class.getClassLoader());
	}
}
