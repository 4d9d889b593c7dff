/*
 * Holds one order summary from the order list, with its line items as OrderGoodsInfo objects. When
 * Gson writes it out as a request body, every non-static, non-transient field goes into the JSON,
 * and null fields are dropped by default. A field added here is therefore also sent to the server.
 * Parceling runs through writeToParcel and the private Parcel constructor, which must keep the
 * same field order, and CREATOR rebuilds the object on the receiving side.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单列表里的一个订单，由 Gson 解析，也作确认/取消/支付请求体由 Gson 序列化，经 Intent 以 Parcelable 传递
 * add_time 为秒，source 为 "lease" 时是租赁订单
 */
public class OrderListInfo implements Parcelable {

	private int order_id;
	private String order_sn;
	private int user_id;
	/**
	 * An int here; while it stays an int, keep writeInt and readInt, since a long would need
	 * writeLong and readLong on both sides.
	 */
	private int add_time;
	private int integral;
	private boolean is_virtual;
	private double order_amount;
	private int order_status;
	private int pay_status;
	private int shipping_status;
	private int synthetical_status;
	private String order_status_text;
	private boolean is_comment;
	private String source;
	private int lease_day;
	private int surplus_lease_day;
	private String bonus_url;
	private List<OrderGoodsInfo> goods;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getAdd_time() {
		return add_time;
	}

	public void setAdd_time(int add_time) {
		this.add_time = add_time;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public boolean isIs_virtual() {
		return is_virtual;
	}

	public void setIs_virtual(boolean is_virtual) {
		this.is_virtual = is_virtual;
	}

	public double getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getShipping_status() {
		return shipping_status;
	}

	public void setShipping_status(int shipping_status) {
		this.shipping_status = shipping_status;
	}

	public int getSynthetical_status() {
		return synthetical_status;
	}

	public void setSynthetical_status(int synthetical_status) {
		this.synthetical_status = synthetical_status;
	}

	public String getOrder_status_text() {
		return order_status_text;
	}

	public void setOrder_status_text(String order_status_text) {
		this.order_status_text = order_status_text;
	}

	public boolean is_comment() {
		return is_comment;
	}

	public void setIs_comment(boolean is_comment) {
		this.is_comment = is_comment;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getLease_day() {
		return lease_day;
	}

	public void setLease_day(int lease_day) {
		this.lease_day = lease_day;
	}

	public int getSurplus_lease_day() {
		return surplus_lease_day;
	}

	public void setSurplus_lease_day(int surplus_lease_day) {
		this.surplus_lease_day = surplus_lease_day;
	}

	public String getBonus_url() {
		return bonus_url;
	}

	public void setBonus_url(String bonus_url) {
		this.bonus_url = bonus_url;
	}

	public List<OrderGoodsInfo> getGoods() {
		return goods;
	}

	public void setGoods(List<OrderGoodsInfo> goods) {
		this.goods = goods;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the fields in a fixed order that the Parcel constructor repeats read for read; a
		// field added or moved on one side only shifts every later read.
		dest.writeInt(order_id);
		dest.writeString(order_sn);
		dest.writeInt(user_id);
		dest.writeInt(add_time);
		dest.writeInt(integral);
		// Booleans go out as one byte, 1 or 0.
		dest.writeByte((byte) (is_virtual ? 1 : 0));
		dest.writeDouble(order_amount);
		dest.writeInt(order_status);
		dest.writeInt(pay_status);
		dest.writeInt(shipping_status);
		dest.writeInt(synthetical_status);
		dest.writeString(order_status_text);
		dest.writeByte((byte) (is_comment ? 1 : 0));
		dest.writeString(source);
		dest.writeInt(lease_day);
		dest.writeInt(surplus_lease_day);
		dest.writeString(bonus_url);
		// writeList passes each OrderGoodsInfo through Parcel.writeValue, which records the class
		// name and then that object's own writeToParcel output; a null list is written as length
		// -1.
		dest.writeList(goods);
	}

	public OrderListInfo() {
	}

	/**
	 * The annotation covers the raw ArrayList that readArrayList returns; its elements are
	 * OrderGoodsInfo only because writeList put them there.
	 */
	@SuppressWarnings("unchecked")
	private OrderListInfo(Parcel in) {
		order_id = in.readInt();
		order_sn = in.readString();
		user_id = in.readInt();
		add_time = in.readInt();
		integral = in.readInt();
		is_virtual = in.readByte() != 0;
		order_amount = in.readDouble();
		order_status = in.readInt();
		pay_status = in.readInt();
		shipping_status = in.readInt();
		synthetical_status = in.readInt();
		order_status_text = in.readString();
		is_comment = in.readByte() != 0;
		source = in.readString();
		lease_day = in.readInt();
		surplus_lease_day = in.readInt();
		bonus_url = in.readString();
		// The class loader lets Parcel find OrderGoodsInfo by the recorded class name. A list
		// written as null comes back null, and the result is an ArrayList whatever List type was
		// written.
		goods = in.readArrayList(OrderListInfo.class.getClassLoader());
	}

	/**
	 * Gson skips static fields, so CREATOR never ends up in a request body; Android looks it up by
	 * this exact name.
	 */
	public static final Parcelable.Creator<OrderListInfo> CREATOR = new Parcelable.Creator<OrderListInfo>() {
		@Override
		public OrderListInfo createFromParcel(Parcel in) {
			return new OrderListInfo(in);
		}

		@Override
		public OrderListInfo[] newArray(int size) {
			return new OrderListInfo[size];
		}
	};
}
